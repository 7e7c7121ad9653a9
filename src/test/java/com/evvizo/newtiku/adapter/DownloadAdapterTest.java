package com.evvizo.newtiku.adapter;

import static com.evvizo.newtiku.TestSupport.*;
import static com.evvizo.newtiku.downloader.service.DownServiceTest.*;
import static com.evvizo.newtiku.fragment.HomePageFragmentTest.host;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.downloader.db.DownloadDao;
import com.evvizo.newtiku.downloader.model.VideoInfo;
import com.evvizo.newtiku.downloader.service.DownService;
import com.evvizo.newtiku.fragment.LoadedFragment;
import com.evvizo.newtiku.fragment.LoaderFragment;
import com.evvizo.newtiku.service.LocalVideoReadByStreamService;
import com.evvizo.newtiku.widget.TxVideo.SuperPlayerLiveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.Socket;
import java.util.Map;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadAdapterTest {

    @BeforeClass
    public static void server() {
        startServer();
    }

    @Before
    public void empty() {
        clearDownloads();
    }

    @After
    public void seed() {
        StandInServer.reset();
    }

    /** The "已下载" list of the downloads tab. */
    public static ListView finishedList(FragmentActivity downloads) {
        ((ViewPager) downloads.findViewById(R.id.viewpager2)).setCurrentItem(1);
        idle();
        LoaderFragment loader = (LoaderFragment) downloads.getSupportFragmentManager().findFragmentById(android.R.id.content);
        for (Fragment page : loader.getChildFragmentManager().getFragments()) {
            if (page instanceof LoadedFragment) {
                return page.getView().findViewById(R.id.listview);
            }
        }
        throw new AssertionError("no finished list");
    }

    @Test
    public void aFinishedDownloadPlaysOfflineThroughTheLocalProxy() throws Exception {
        logIn();
        VideoInfo record = record("v1001", "高清", 30);
        record.setFileName("1.1 会计的概念与目标(高清).mp4");
        command(null, DownService.ACTION_START, record);
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        waitFor("the download", () -> dao.queryFinishedVideos(PHONE, "1").size() == 1);

        ListView finished = finishedList(host(LoaderFragment.class, null));
        waitFor("the finished row", () -> finished.getChildCount() == 1);
        assertTrue(screen((android.app.Activity) finished.getContext()).contains("[1.1 会计的概念与目标(高清).mp4]"));
        finished.getChildAt(0).performClick();
        Intent play = nextIntent(SuperPlayerLiveActivity.class);
        assertEquals(record.getFileName(), play.getStringExtra("playTitle"));
        Map<?, ?> qualities = (Map<?, ?>) play.getSerializableExtra("playmap");
        assertEquals(1, qualities.size());
        String local = (String) qualities.get("高清");
        assertTrue(local, local.startsWith("http://127.0.0.1:8888/?VideoInfo="));

        // the player starts the proxy and reads that address
        ServiceController<LocalVideoReadByStreamService> proxy = Robolectric.buildService(LocalVideoReadByStreamService.class).create();
        waitFor("the proxy", () -> {
            try (Socket ignored = new Socket("127.0.0.1", 8888)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        assertArrayEquals(fetch(record.getFileUrl()), fetch(local));
        proxy.destroy();
    }
}
