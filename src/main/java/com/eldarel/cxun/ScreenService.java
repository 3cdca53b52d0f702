/*
 * Service that MainActivity runs while its UI is hidden. Creating it zeroes the shared message
 * counter and clears the launcher badge. Two helpers ask ActivityManager whether an activity is
 * the root, baseActivity, of a running task. isRunActivity scans up to 80 tasks, while
 * isForeground looks only at the most recent. onBind throws, so the service can only be used
 * through startService and stopService. On newer Android versions getRunningTasks returns only the
 * caller's own tasks.
 */
package com.eldarel.cxun;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ScreenService extends Service{

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs only when a new instance is created, not on each startService call, so the badge is
        // cleared once per service start.
        Num.num =0;
        ShortcutBadger.applyCount(getApplicationContext(), Num.num);
    }


    //判断指定Activity是否在运行中的任务里
    private boolean isRunActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        // A null component means no activity matches the class, and the result stays false.
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(80);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }


    //是否栈顶
    public boolean isForeground(Class<?> activity) {
        Intent intent = new Intent(this,activity);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // The first entry is the most recent task, so this tests that task's root activity,
            // not the activity on top of it.
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
