/*
 * Follows an app update that starts from the "my" tab (index 4). After
 * StandInServer.setVersion(13, 10), the update dialog's accept starts DownLoadService with an
 * apkUrl ending in newtiku-13.apk. The test replays that intent into a built service, which shows
 * a foreground progress notification and writes newtiku.apk in the download dir. It then starts an
 * ACTION_VIEW install intent through the file provider, and the finished file must be as long as
 * the server's Content-Length.
 */
package com.evvizo.newtiku.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.activity.CreateFragmentActivity;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.until.FileCacheDirs;

import java.io.File;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest extends TestSupport {

    @Test
    public void anAcceptedUpdateIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer.setVersion(13, 10);
        logIn();
        MainActivity my = mainTab(4);
        click(my, R.id.update);
        ((AlertDialog) waitForDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting only starts the service, so its intent is taken from the shadow application
        // and replayed into a service built by Robolectric.
        Intent start = shadowOf(app).getNextStartedService();
        String apkUrl = start.getStringExtra("apkUrl");
        assertTrue(apkUrl, apkUrl.endsWith("files/apk/newtiku-13.apk"));

        // The file rate is set before the service is built, so it applies to this download.
        StandInServer.setFileRate(150_000);
        DownLoadService service = Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1).get();
        waitFor("the progress notification", () -> shadowOf(service).getLastForegroundNotification() != null);
        Notification progress = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.downing), progress.extras.getString(Notification.EXTRA_TEXT));
        // A maximum of 100 means progress is reported in steps out of 100.
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        File apk = new File(FileCacheDirs.getDownloadDir(app), "newtiku.apk");
        waitFor("the download under way", () -> apk.length() > 0);
        // The service must not stop itself while the file is still being written.
        assertFalse(shadowOf(service).isStoppedBySelf());

        Intent install = nextIntentWithAction(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.evvizo.newtiku.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Equal lengths show the whole file was written before the installer was started.
        assertEquals(new URL(apkUrl).openConnection().getContentLengthLong(), apk.length());
    }

    private static Intent nextIntentWithAction(String action) {
        // A one-slot array lets the lambda hand back the matched intent. Each poll consumes one
        // started activity, so any that do not match are discarded.
        final Intent[] started = new Intent[1];
        waitFor("the install screen", () -> {
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null && action.equals(started[0].getAction());
        });
        return started[0];
    }
}
