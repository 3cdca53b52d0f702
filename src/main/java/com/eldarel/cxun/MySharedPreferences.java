/*
 * Static helpers over the private preferences file "date". They store a user ID and a timestamp,
 * both as strings. Writes use apply, so they reach disk asynchronously.
 */
package com.eldarel.cxun;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreferences {
    //获得SharedPreferences实例
    public static SharedPreferences share(Context context){
        return context.getSharedPreferences("date", Context.MODE_PRIVATE);
    }
    //获取UserID
    public static String getUserId(Context context){
        return share(context).getString("userid",null);
    }

    //写入用户UserID
    public static void setUserId(String userId,Context context){
        SharedPreferences.Editor editor= share(context).edit();
        editor.putString("userid",userId);
        editor.apply();
    }

    //获取时间戳
    public static String getTimeStamp(Context context){
        // Callers parse this with Long.parseLong, so setTimeStamp should be given a decimal
        // millisecond count; "0" is returned when nothing is stored.
        return share(context).getString("Timestamp","0");
    }

    //写入用户 时间戳
    public static void setTimeStamp(String timestamp,Context context){
        SharedPreferences.Editor editor= share(context).edit();
        editor.putString("Timestamp",timestamp);
        editor.apply();
    }

}
