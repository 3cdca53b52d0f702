/*
 * Hosts the Cordova web app and, in the background, asks a server whether a newer version exists.
 * onCreate loads the start page, starts ScreenService and spawns a worker thread. The thread reads
 * the reply and hands it to checkData on the UI thread. checkData compares the reply's version
 * with the installed one and offers UpdateManager's dialog at most once per three days. Lifecycle
 * callbacks stop ScreenService while the activity is visible and start it when hidden. Two back
 * presses close together move the task behind others.
 */
package com.eldarel.cxun;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    /**
     * Holds the most recently created instance, assigned in onCreate; nothing shown here resets
     * it.
     */
    public static MainActivity instanceMain=null;
    private Context context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceMain=this;

        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            // When this extra is true, the task is sent behind others right after creation, yet
            // the page below still loads.
            boolean cdvStartInBackground = extras.getBoolean("cdvStartInBackground", false);
            if(cdvStartInBackground)
            {
                moveTaskToBack(true);
            }
        }
        loadUrl(launchUrl);

        // Because onStart follows onCreate, this service is stopped again as soon as the activity
        // becomes visible.
        Intent startIntent = new Intent(MainActivity.this, ScreenService.class);
        startService(startIntent);

        //获取服务器版本号
        getUrlVersionData();

    }

    private void getUrlVersionData(){
        // Lines are appended without separators, so a reply of "1.2.0" then "#notes" becomes
        // "1.2.0#notes". Any failure is only printed, and then no update check happens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //请求网络数据要放在Thread里面
                HttpURLConnection conn = null;
                try {
                    URL url = new URL("https://updates.example/check/version.php");
                    conn = (HttpURLConnection)url.openConnection();
                    conn.connect();

                    InputStream stream = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    StringBuilder builder = new StringBuilder();
                    String line = null;

                    while ((line = reader.readLine())!= null)
                    {
                        builder.append(line);
                    }
                    reader.close();
                    checkData(builder.toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if(conn != null){
                        conn.disconnect();
                    }
                }

            }
        }).start();
    }

    private void checkData(final String data){
        // Runs on the UI thread because the update path ends in a dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, "1.2.0#notes" splits into "1.2.0" and "notes". A body with no "#",
                // such as an error page or an empty reply, names no version and is ignored.
                if(data.indexOf("#") < 0){
                    return;
                }
                String urlVersion =data.substring(0,data.indexOf("#"));
                String urlContent = data.substring(data.indexOf("#")+1);
                String versionName = getVersionName();


                // If the installed version name can't be read it is null, equals returns false,
                // and the update branch runs.
                if(urlVersion.equals(versionName)){
                    Log.e("TAG1","版本:已经是最新的了");
                }else {

                    // With nothing stored the timestamp is "0", so the first check always passes
                    // the gap test. The gap is in milliseconds, divided down to whole seconds;
                    // 259200 seconds is three days. Example: stored 1,000,000 and now 260,000,000
                    // gives 259,000 seconds, so no dialog.
                    String timestamp = MySharedPreferences.getTimeStamp(MainActivity.this);
                    long lastTimestamp = Long.parseLong(timestamp);

                    long nowTimestamp = nowTimeStamp();

                    if(((nowTimestamp - lastTimestamp)/1000) > 259200){
                        Log.e("TAG1","第一次启动更新 或者取消更新时间已经大于259200秒");
                        showUpdate(urlContent);
                    }
                }

            }
        });
    }

    public void showUpdate(String urlContent) {
        // Without external storage there is nowhere to download to, so nothing is offered.
        File cacheDir = getExternalCacheDir();
        if(cacheDir == null){
            return;
        }
        // The download folder handed to UpdateManager, together with the reply text after the "#".
        String path = cacheDir.toString()+"/path/";
        UpdateManager updateManager = new UpdateManager(MainActivity.this);
        updateManager.showNoticeDialog(path, urlContent);
    }

    /** 获取应用版本号 */
    private String getVersionName(){
        // Stays null if the package manager can't find this package.
        String versionName = null;
        // 获取packagemanager的实例
        PackageManager packageManager = this.getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(this.getPackageName(),0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    // 获取当前时间戳（毫秒）
    private long nowTimeStamp(){
        return System.currentTimeMillis();
    }


    @Override
    public void onStart(){
        super.onStart();
        // With onStop below, this keeps ScreenService running only while the activity is hidden.
        Intent stopIntent = new Intent(MainActivity.this, ScreenService.class);
        stopService(stopIntent);
    }

    @Override
    public void onStop(){
        super.onStop();
        Intent startIntent = new Intent(MainActivity.this, ScreenService.class);
        startService(startIntent);
    }

    /**
     * Time in milliseconds of the last back press that showed the toast; 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;
    //点击两次返回键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both presses return true, so the default back handling never finishes the activity.
        // Example: presses at 10,000 and 11,500 ms are 1,500 apart, not over 2000, so the second
        // moves the task back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出 愤愤鱼..", Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
