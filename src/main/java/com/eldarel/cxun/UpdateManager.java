/*
 * Offers an available update in a dialog and, if the user accepts, downloads the APK on a worker
 * thread and hands it to the package installer. showNoticeDialog is the entry point: the negative
 * button only records the current time through MySharedPreferences, and the positive button calls
 * download with a target folder. download writes the file and then posts back to the main looper,
 * so startActivity runs on the UI thread.
 */
package com.eldarel.cxun;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Asks whether to update. "Later" stores the time for MainActivity's 3-day rule; "update" downloads
 * the APK into the given folder and opens the package installer on it.
 */
public class UpdateManager {
    /**
     * The APK is always fetched from this one fixed URL; the path passed in only chooses where it
     * is saved.
     */
    public static final String APK_URL = "https://updates.example/check/cxun.apk";
    private final Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void showNoticeDialog(final String path, String content) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(content)
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Milliseconds since the epoch, stored as a string; the next update check
                        // compares against this value before prompting again.
                        MySharedPreferences.setTimeStamp(String.valueOf(System.currentTimeMillis()), context);
                    }
                })
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(path);
                    }
                })
                .show();
    }

    /**
     * path is a folder, and the file inside it is always named cxun.apk, so a second download
     * overwrites the first.
     */
    private void download(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(path);
                // Creates any missing parent folders; the boolean result is ignored, so a folder
                // that already exists is fine.
                dir.mkdirs();
                final File apk = new File(dir, "cxun.apk");
                try (InputStream in = new URL(APK_URL).openStream();
                     OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at end of stream; only the n bytes actually read are
                    // written, because the last chunk is usually shorter than the 8192-byte
                    // buffer.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // If connecting, reading or writing fails, nothing is posted and the installer
                    // is not opened.
                    return;
                }
                // Starting the activity is handed to the main thread rather than done from this
                // worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                        // NEW_TASK is needed because context may not be an Activity, and starting
                        // an activity from any other context requires this flag.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }
        }).start();
    }
}
