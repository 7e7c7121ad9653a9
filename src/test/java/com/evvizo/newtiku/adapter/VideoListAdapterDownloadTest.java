/*
 * Walks from the course video list through the download confirmation and quality wheel to
 * DownService. It checks the ACTION_START intent and its record, runs the service until the file
 * is finished, then repeats the same choice. The second attempt must only show a toast and start
 * no service.
 */
package com.evvizo.newtiku.adapter;

import static com.evvizo.newtiku.downloader.service.DownServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.downloader.db.DownloadDao;
import com.evvizo.newtiku.downloader.model.VideoInfo;
import com.evvizo.newtiku.downloader.service.DownService;
import com.evvizo.newtiku.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoListAdapterDownloadTest extends TestSupport {

    @Before
    public void empty() {
        clearDownloads();
    }

    @Test
    public void aVideoDownloadsInTheChosenQualityOnceAndIsNotDownloadedTwice() {
        logIn();
        Activity course = firstClassVideos();
        ListView videos = course.findViewById(R.id.listView);
        waitFor("the videos", () -> videos.getChildCount() > 1);

        downloadInHd(videos);
        // The app only asks for the service here. Robolectric records the intent, and the test
        // then runs DownService with it by hand.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownService.ACTION_START, start.getAction());
        VideoInfo record = (VideoInfo) start.getSerializableExtra(DownService.EXTRA_VIDEO_INFO);
        assertEquals("1.1 会计的概念与目标(高清).mp4", record.getFileName());
        // v1001 with f30 matches what DownServiceTest.record builds for 高清 at definition 30.
        assertTrue(record.getFileUrl().endsWith("files/video/v1001_f30.mp4"));
        Robolectric.buildService(DownService.class, start).create().startCommand(0, 1);
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        waitFor("the download", () -> dao.queryFinishedVideos(PHONE, "1").size() == 1);
        // Clearing the recorded starts lets the final assertNull see only what the second attempt
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        downloadInHd(videos);
        waitForToast("该视频已下载");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** The first video's download: confirm, pick 高清 on the wheel, confirm. */
    private static void downloadInHd(ListView videos) {
        videos.getChildAt(0).findViewById(R.id.down).performClick();
        ((AlertDialog) waitForDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The quality dialog follows the confirmation, so the wait repeats until the latest dialog
        // holds the wheel.
        waitFor("the qualities", () -> waitForDialog().findViewById(R.id.wheel_view_wv) != null);
        AlertDialog qualities = (AlertDialog) waitForDialog();
        WheelView wheel = qualities.findViewById(R.id.wheel_view_wv);
        // Each wheel row is taken as 40 dp, so scrolling two rows moves from the first item to the
        // third. At density 1.5 that is 2 * 60 = 120 px.
        wheel.scrollTo(0, 2 * (int) (40 * wheel.getResources().getDisplayMetrics().density));
        assertEquals("高清", wheel.getSeletedItem());
        // idle() lets the click's work run before the caller reads the started service.
        qualities.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
