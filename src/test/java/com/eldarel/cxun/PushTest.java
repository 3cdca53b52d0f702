/*
 * Tests the push path. A broadcast carrying a message reaches the app's receiver, which raises the
 * badge count kept in Num.num and starts DialogActivity, while creating ScreenService resets both
 * count and badge. Before each test, a launcher receiver that declares the badge action is
 * installed. deliver sends a message and drains the main looper; badge reads the count from the
 * newest badge broadcast, or returns -1 if none was sent. Each test sets Num.num first because
 * that static field outlives a single test.
 */
package com.eldarel.cxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.alibaba.sdk.android.push.MessageReceiver;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installALauncherThatTakesBadges() {
        ComponentName launcher = new ComponentName("com.android.launcher", "com.android.launcher.BadgeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter(BADGE));
    }

    private void deliver(String title, String content) {
        // setPackage limits delivery to this app's own receivers; the three extras are the fields
        // a message carries.
        app.sendBroadcast(new Intent(MessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("messageId", "1").putExtra("title", title).putExtra("content", content));
        // Draining the looper runs the receiver and anything it posted before the assertions look
        // at the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int badge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Walks backwards so that the newest badge broadcast wins when several were sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (BADGE.equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    @Test
    public void aMessageCountsIntoTheBadgeAndIsShownByDialogActivity() {
        // Starting from 0, one message should give a badge of 1.
        Num.num = 0;
        deliver("通知", "今天有新内容");
        assertEquals(1, badge());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());

        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, started).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("通知", shadowOf(dialog).getTitle().toString());
        assertEquals("今天有新内容", shadowOf(dialog).getMessage().toString());
        // The dismiss listener runs through the looper, so the looper is idled before checking
        // that the activity is finishing.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBadgeStaysAtNineFromTheTenthMessage() {
        // Starting at 8, the ninth message sends a badge of 9; the tenth sends no further badge
        // broadcast, so the newest count stays 9 and exactly one badge broadcast exists.
        Num.num = 8;
        deliver("t", "9");
        deliver("t", "10");
        assertEquals(9, badge());
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> BADGE.equals(i.getAction())).count());
    }

    @Test
    public void creatingScreenServiceClearsTheCountAndBadge() {
        Num.num = 5;
        // setupService runs onCreate, which must set Num.num to 0 and broadcast a badge of 0.
        Robolectric.setupService(ScreenService.class);
        assertEquals(0, Num.num);
        assertEquals(0, badge());
    }
}
