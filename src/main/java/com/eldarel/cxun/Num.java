/*
 * Holds a process-wide counter, raised by MyMessageReceiver and zeroed by ScreenService.
 */
package com.eldarel.cxun;

public class Num {
    public static int num =0;
}
