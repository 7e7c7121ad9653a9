package com.evvizo.newtiku.adapter;

import static com.evvizo.newtiku.TestSupport.*;
import static com.evvizo.newtiku.fragment.HomePageFragmentTest.host;
import static com.evvizo.newtiku.fragment.HomePageFragmentTest.logIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.activity.LoginActivity;
import com.evvizo.newtiku.fragment.HomePageFragment;
import com.evvizo.newtiku.model.VideoInfo;
import com.evvizo.newtiku.network.ApiClient;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.widget.TxVideo.SuperPlayerLiveActivity;
import com.tencent.liteav.demo.play.SuperPlayerView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoListAdapterTest {

    @BeforeClass
    public static void server() {
        startServer();
    }

    @After
    public void seed() {
        StandInServer.reset();
    }

    /** The device the app runs on is on Wi-Fi. */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static Activity homeWithVideos() {
        Activity home = host(HomePageFragment.class, null);
        ListView videos = home.findViewById(R.id.listview);
        waitFor("the videos", () -> videos.getAdapter().getCount() == 6);
        return home;
    }

    @Test
    public void aTappedVideoIsCheckedRecordedAndPlayedInEveryQualityTheServerLists() {
        logIn();
        onWifi();
        Activity home = homeWithVideos();
        ((ListView) home.findViewById(R.id.listview)).getChildAt(0).performClick();
        SuperPlayerLiveActivity player = next(SuperPlayerLiveActivity.class);

        Map<?, ?> qualities = (Map<?, ?>) player.getIntent().getSerializableExtra("playmap");
        assertEquals(4, qualities.size());
        assertTrue(qualities.get("流畅").toString().endsWith("files/video/v1001_f10.mp4"));
        assertTrue(qualities.get("原画").toString().endsWith("files/video/v1001_f40.mp4"));
        VideoInfo history = (VideoInfo) PreferenceStore.getInstance().readObject(player, "VIDEO_HISTORY" + PHONE);
        assertEquals("1001", history.getAid());
        assertEquals(qualities, history.getUrlMap());
        waitFor("the history upload", () -> StandInServer.watched(PHONE).contains("1001"));

        SuperPlayerView view = player.findViewById(R.id.video_player_item_1);
        assertEquals(4, view.getModel().multiURLs.size());
        assertTrue(view.getPlayURL().endsWith("v1001_f20.mp4"));
        assertEquals(SuperPlayerView.PLAYSTATE_PLAY, view.getPlayState());
    }

    @Test
    public void aLoginOnAnotherDeviceLogsThisOneOutWhenItPlays() throws Exception {
        logIn();
        Activity home = homeWithVideos();
        HttpURLConnection other = (HttpURLConnection) new URL(ApiClient.BASE_URL + "sp_login.php").openConnection();
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            out.write(("username=" + PHONE + "&password=" + PASSWORD + "&udid=another-phone").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, other.getResponseCode());

        ((ListView) home.findViewById(R.id.listview)).getChildAt(0).performClick();
        waitForToast("账号在别处登录");
        assertEquals("0", PreferenceStore.getInstance().getString("login_id"));
        nextIntent(LoginActivity.class);
        assertTrue(home.isFinishing());
    }
}
