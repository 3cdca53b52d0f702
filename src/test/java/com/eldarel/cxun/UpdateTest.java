/*
 * End-to-end tests of the update check and download, run against a local HTTPS server that serves
 * files from a temporary folder. Each test writes check/version.php, whose body is a version and
 * release notes joined by '#', then launches MainActivity and waits for its worker threads.
 * launchAgainst returns the latest alert dialog, or null when none appeared. The server is started
 * before each test and stopped after it, so neither the server nor its folder carries over between
 * tests.
 */
package com.eldarel.cxun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import updates.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String NOTES = "修复了已知问题";
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private HttpsServer server;

    @Before
    public void startServer() throws Exception {
        // The server maps request paths onto this folder, so check/ holds both the version reply
        // and the APK.
        folder.newFolder("check");
        server = UpdateServer.start(folder.getRoot());
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, freeing its port for the next test's server.
        server.stop(0);
    }

    private AlertDialog launchAgainst(String versionFile) throws Exception {
        Files.write(new File(folder.getRoot(), "check/version.php").toPath(), versionFile.getBytes(StandardCharsets.UTF_8));
        // Cleared so that a dialog from an earlier launch is not taken for this launch's dialog.
        ShadowAlertDialog.reset();
        AppTest.launch(false);
        AppTest.awaitAppThreads();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void anotherVersionShowsTheNotesAndLaterPostponesThePrompt() throws Exception {
        // 2.0.0 differs from the app's 1.0.0, so the dialog shows the text after '#' as its
        // message.
        AlertDialog dialog = launchAgainst("2.0.0#" + NOTES);
        assertEquals(NOTES, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTest.awaitAppThreads();
        assertNotEquals("0", MySharedPreferences.getTimeStamp(dialog.getContext()));
        // Right after the negative button is pressed, a new launch shows no dialog even though the
        // version still differs.
        assertNull(launchAgainst("2.0.0#" + NOTES));

        // Four days is 4 * 24 * 3600 * 1000 = 345,600,000 ms, which is past the postponement, so
        // the next launch prompts again.
        long fourDaysAgo = System.currentTimeMillis() - 4 * 24 * 3600 * 1000L;
        MySharedPreferences.setTimeStamp(String.valueOf(fourDaysAgo), dialog.getContext());
        assertEquals(NOTES, shadowOf(launchAgainst("2.0.0#" + NOTES)).getMessage().toString());
    }

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        byte[] apk = "new version".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(folder.getRoot(), "check/cxun.apk").toPath(), apk);
        AlertDialog dialog = launchAgainst("2.0.0#notes");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivity activity = MainActivity.instanceMain;
        Intent installer = null;
        // Polls up to 100 times at 100 ms intervals, about 10 seconds, because the download thread
        // may start after awaitAppThreads has already scanned for threads.
        for (int i = 0; i < 100 && (installer = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            Thread.sleep(100);
            AppTest.awaitAppThreads();
        }
        // MainActivity passes the "path" folder under its external cache directory, and download
        // adds the fixed file name.
        File downloaded = new File(activity.getExternalCacheDir(), "path/cxun.apk");
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Uri.fromFile(downloaded), installer.getData());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void theManifestsOwnVersionShowsNoDialog() throws Exception {
        // 1.0.0 matches the app's own version, so no prompt appears.
        assertNull(launchAgainst("1.0.0#notes"));
    }

    @Test
    public void aBodyWithoutSeparatorShowsNoDialog() throws Exception {
        // A body without '#', such as a proxy's error page, is not treated as a version reply.
        assertNull(launchAgainst("<html>502 Bad Gateway</html>"));
    }
}
