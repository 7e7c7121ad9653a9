package com.evvizo.newtiku.adapter;

import static com.evvizo.newtiku.downloader.service.DownServiceTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.downloader.db.DownloadDao;
import com.evvizo.newtiku.downloader.model.VideoInfo;
import com.evvizo.newtiku.downloader.service.DownService;
import com.evvizo.newtiku.fragment.LoaderFragmentTest;
import com.evvizo.newtiku.service.LocalVideoReadByStreamService;
import com.evvizo.newtiku.service.LocalVideoReadByStreamServiceTest;
import com.evvizo.newtiku.widget.TxVideo.SuperPlayerLiveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadAdapterTest extends TestSupport {

    @Before
    public void empty() {
        clearDownloads();
    }

    @Test
    public void aFinishedDownloadPlaysOfflineThroughTheLocalProxy() throws Exception {
        logIn();
        VideoInfo record = record("v1001", "高清", 30);
        // The name is replaced so the row text and the playTitle extra can be matched exactly.
        record.setFileName("1.1 会计的概念与目标(高清).mp4");
        command(null, DownService.ACTION_START, record);
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        // One finished record for PHONE and "1" means the download has completed.
        waitFor("the download", () -> dao.queryFinishedVideos(PHONE, "1").size() == 1);

        MainActivity downloads = mainTab(2);
        // The downloads tab's second list, index 1, is the one holding finished rows.
        ListView finished = LoaderFragmentTest.downloadList(downloads, 1);
        waitFor("the finished row", () -> finished.getChildCount() == 1);
        assertTrue(screen(downloads).contains("[1.1 会计的概念与目标(高清).mp4]"));
        finished.getChildAt(0).performClick();
        Intent play = nextIntent(SuperPlayerLiveActivity.class);
        assertEquals(record.getFileName(), play.getStringExtra("playTitle"));
        Map<?, ?> qualities = (Map<?, ?>) play.getSerializableExtra("playmap");
        assertEquals(1, qualities.size());
        String local = (String) qualities.get("高清");
        // The address is passed as the assert message, so a mismatch prints it.
        assertTrue(local, local.startsWith("http://127.0.0.1:8888/?VideoInfo="));

        // the player starts the proxy and reads that address
        ServiceController<LocalVideoReadByStreamService> proxy = LocalVideoReadByStreamServiceTest.startProxy();
        // The file is kept XORed on disk (see DownServiceTest.onDisk), yet the proxy must return
        // the same bytes a direct fetch of the server's file gives.
        assertArrayEquals(fetch(record.getFileUrl()), fetch(local));
        proxy.destroy();
    }
}
