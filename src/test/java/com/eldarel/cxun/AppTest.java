/*
 * Robolectric tests for startup, back-key handling, preferences, the SQLite helper and
 * ScreenService's foreground check. launch and awaitAppThreads are shared helpers that UpdateTest
 * also calls. launch drives MainActivity through setup with the manifest's launcher intent, and
 * awaitAppThreads joins the app's worker threads and then drains the main looper so that their
 * posted work runs. loadedPage reads the last URL loaded by the WebView that MainActivity places
 * under view id 100.
 */
package com.eldarel.cxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /** Starts the app as the launcher does: the manifest's launcher intent, through create, start and resume. */
    static MainActivity launch(boolean inBackground) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This extra decides whether MainActivity moves its task to the back right after starting,
        // as the second test checks.
        intent.putExtra("cdvStartInBackground", inBackground);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Waits for the app's own background threads (the update check, a download), then runs what they posted. */
    static void awaitAppThreads() throws InterruptedException {
        // Threads are chosen by whether any stack frame is in the app's package, so runner and
        // library threads are not joined; threads that have already ended are not in the map.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread() && Arrays.stream(thread.getValue())
                    .anyMatch(frame -> frame.getClassName().startsWith("com.eldarel.cxun."))) {
                // The wait is capped at 10 seconds per thread so a stuck download cannot hang the
                // suite; once the cap passes, the test simply continues.
                thread.getKey().join(10000);
            }
        }
        // Runs the Runnables those threads posted to the main looper, such as showing the update
        // dialog or starting the installer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String loadedPage(MainActivity activity) {
        // getLastLoadedUrl returns the argument of the most recent loadUrl call on that WebView.
        return shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl();
    }

    @Test
    public void launchLoadsTheLaunchPageAndStartsScreenService() {
        MainActivity activity = launch(false);
        assertEquals("file:///android_asset/www/index.html", loadedPage(activity));
        // Only the first service the activity started is checked.
        assertEquals(ScreenService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void startInBackgroundMovesTheTaskBackAndStillLoads() {
        MainActivity activity = launch(true);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertEquals("file:///android_asset/www/index.html", loadedPage(activity));
    }

    @Test
    public void backPressedTwiceWithinTwoSecondsMovesTheTaskBack() {
        MainActivity activity = launch(false);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the toast and opens the two-second window; the second press
        // is sent at once, so it falls inside that window.
        activity.dispatchKeyEvent(back);
        assertEquals("再按一次退出 愤愤鱼..", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        activity.dispatchKeyEvent(back);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // Going back moves the task behind others but keeps the activity alive instead of
        // finishing it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void preferencesKeepUserIdAndTimeInFileDate() {
        Application app = RuntimeEnvironment.getApplication();
        // In a fresh test application nothing has been stored yet, and getTimeStamp reports "0" in
        // that case.
        assertEquals("0", MySharedPreferences.getTimeStamp(app));
        MySharedPreferences.setUserId("10000000000", app);
        MySharedPreferences.setTimeStamp("1700000000000", app);
        assertEquals("10000000000", MySharedPreferences.getUserId(app));
        // Reading the "date" file under key "Timestamp" directly pins the storage layout that the
        // update check relies on.
        assertEquals("1700000000000", app.getSharedPreferences("date", 0).getString("Timestamp", null));
    }

    @Test
    public void databaseHuancunHasTableBiao() {
        SQLiteDatabase db = new MysqliteOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The helper's database file is named huancun.
        assertTrue(db.getPath().endsWith("/huancun"));
        ContentValues row = new ContentValues();
        row.put("username", "10000000000");
        // insert returns the new row id, which is 1 for the first row of an empty table and -1 on
        // failure, so this also proves that the username column exists.
        assertEquals(1, db.insert("biao", null, row));
    }

    @Test
    public void isForegroundWhenTheNewestTaskIsRootedAtTheActivity() {
        ScreenService service = Robolectric.setupService(ScreenService.class);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Only one task is listed, so its baseActivity alone decides the result.
        task.baseActivity = new ComponentName(service, MainActivity.class);
        ShadowActivityManager tasks = shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE));
        tasks.setTasks(Collections.singletonList(task));
        assertTrue(service.isForeground(MainActivity.class));
        // The same task, rooted at another activity, now makes the check fail for MainActivity.
        task.baseActivity = new ComponentName(service, DialogActivity.class);
        tasks.setTasks(Collections.singletonList(task));
        assertFalse(service.isForeground(MainActivity.class));
    }
}
