/*
 * Taps videos in the home tab's list and follows what VideoListAdapter does next. When logged in,
 * it fetches the video's detail, saves and uploads a history record, and opens
 * SuperPlayerLiveActivity with every quality listed. After logout the video plays with no history
 * saved. A login on another phone logs this one out, and error answers show toasts. homeWithVideos
 * waits for the six videos the server lists.
 */
package com.evvizo.newtiku.adapter;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.activity.LoginActivity;
import com.evvizo.newtiku.activity.MainActivity;
import com.evvizo.newtiku.model.VideoInfo;
import com.evvizo.newtiku.until.PreferenceStore;
import com.evvizo.newtiku.widget.TxVideo.SuperPlayerLiveActivity;
import com.google.gson.Gson;
import com.tencent.liteav.demo.play.SuperPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoListAdapterTest extends TestSupport {

    private static Activity homeWithVideos() {
        Activity home = mainTab(0);
        ListView videos = home.findViewById(R.id.listview);
        // Counts adapter items rather than visible rows, so the six must all have been loaded.
        waitFor("the videos", () -> videos.getAdapter().getCount() == 6);
        return home;
    }

    @Test
    public void aTappedVideoIsCheckedRecordedAndPlayedInEveryQualityTheServerLists() {
        logIn();
        onWifi();
        Activity home = homeWithVideos();
        tap(home.findViewById(R.id.listview), 0);
        SuperPlayerLiveActivity player = next(SuperPlayerLiveActivity.class);

        Map<?, ?> qualities = (Map<?, ?>) player.getIntent().getSerializableExtra("playmap");
        assertEquals(4, qualities.size());
        assertTrue(qualities.get("流畅").toString().endsWith("files/video/v1001_f10.mp4"));
        assertTrue(qualities.get("原画").toString().endsWith("files/video/v1001_f40.mp4"));
        // History is stored per user under "VIDEO_HISTORY" plus the phone, and its quality map
        // must equal the one passed to the player.
        VideoInfo history = (VideoInfo) PreferenceStore.getInstance().readObject(player, "VIDEO_HISTORY" + PHONE);
        assertEquals("1001", history.getAid());
        assertEquals(qualities, history.getUrlMap());
        waitFor("the history upload", () -> StandInServer.watched(PHONE).contains("1001"));

        SuperPlayerView view = player.findViewById(R.id.video_player_item_1);
        assertEquals(4, view.getModel().multiURLs.size());
        // Of the four files, playback starts on f20, not on the f10 or f40 ones listed for 流畅 and
        // 原画.
        assertTrue(view.getPlayURL().endsWith("v1001_f20.mp4"));
        assertEquals(SuperPlayerView.PLAYSTATE_PLAY, view.getPlayState());
    }

    @Test
    public void afterLogoutAVideoPlaysAndNoHistoryIsSaved() {
        logIn();
        onWifi();
        MainActivity main = mainTab(4);
        click(main, R.id.login_out);
        // Logging out on tab 4 keeps the same MainActivity, so tab 0 is reopened in it.
        tab(main, 0);
        ListView videos = main.findViewById(R.id.listview);
        waitFor("the videos", () -> videos.getAdapter().getCount() == 6);
        tap(videos, 0);
        ActivityController<SuperPlayerLiveActivity> player = open(SuperPlayerLiveActivity.class);
        SuperPlayerView view = player.get().findViewById(R.id.video_player_item_1);
        assertEquals(SuperPlayerView.PLAYSTATE_PLAY, view.getPlayState());
        // The history read follows pause, so anything saved as the player pauses would already be
        // found.
        player.pause();
        assertNull(PreferenceStore.getInstance().readObject(player.get(), "VIDEO_HISTORY" + PHONE));
    }

    @Test
    public void aLoginOnAnotherDeviceLogsThisOneOutWhenItPlays() throws Exception {
        logIn();
        Activity home = homeWithVideos();
        // The video list was loaded before the other login, so the tap's request is the first to
        // meet it.
        logInOnAnotherPhone();

        tap(home.findViewById(R.id.listview), 0);
        waitForToast("账号在别处登录");
        // The logout is seen in three places: login_id goes back to "0", LoginActivity is started
        // and the home screen finishes.
        assertEquals("0", PreferenceStore.getInstance().getString("login_id"));
        nextIntent(LoginActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aTimeoutAfterAServerErrorIsStillShown() throws Exception {
        logIn();
        ListView videos = homeWithVideos().findViewById(R.id.listview);
        VideoListAdapter adapter = (VideoListAdapter) videos.getAdapter();
        // a video without a file: the server answers its detail with code 4100
        adapter.addVideos(Collections.singletonList(new Gson().fromJson("{\"title\":\"1.7\",\"videoid\":\"0\",\"bdate\":\"\"}", VideoInfo.class)));
        boolean[] answered = new boolean[1];
        // The flag turns true only once a getvideo.php request has finished, so the toast check
        // comes after the server's answer.
        NewVideo.getInstance().getRequestQueue().addRequestFinishedListener(r -> answered[0] |= r.getUrl().endsWith("getvideo.php"));
        tap(videos, 6);
        waitFor("the server's answer", () -> answered[0]);
        assertTrue(ShadowToast.showedToast("暂无点播"));
        // the next video's request times out
        Field listener = VideoListAdapter.class.getDeclaredField("volleyErrorListener");
        listener.setAccessible(true);
        ((Response.ErrorListener) listener.get(adapter)).onErrorResponse(new TimeoutError());
        // The timeout toast must still appear, right after the server-error toast above.
        waitForToast("网络连接失败，请稍后重试");
    }
}
