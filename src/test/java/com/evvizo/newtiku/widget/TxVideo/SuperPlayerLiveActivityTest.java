/*
 * Tests of the video and live player activities. They cover saving the played time on pause and
 * resuming from it after recreation, the prompt off Wi-Fi and on mobile data, a downloaded file
 * played through the local proxy without touching the history, and the older landscape player.
 * Time passes only when the main looper idles. SuperPlayerView reads its progress from
 * TXVodPlayer, which adds the SystemClock.uptimeMillis elapsed since the last start, resume or
 * seek, and Robolectric advances that clock when the looper idles.
 */
package com.evvizo.newtiku.widget.TxVideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.model.VideoInfo;
import com.evvizo.newtiku.service.LocalVideoReadByStreamService;
import com.evvizo.newtiku.until.PreferenceStore;
import com.tencent.liteav.demo.play.SuperPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SuperPlayerLiveActivityTest extends TestSupport {

    private static void play(Duration time) {
        // idleFor moves the clock forward by the given time and runs tasks due on the main looper.
        // A playing view's progress grows by the same number of seconds.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static SuperPlayerView view(Activity player) {
        return player.findViewById(R.id.video_player_item_1);
    }

    /**
     * Starts SuperPlayerLiveActivity with a quality-to-URL map, a title and info "video", and
     * takes it through setup.
     */
    private static ActivityController<SuperPlayerLiveActivity> player(HashMap<String, String> playMap) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuperPlayerLiveActivity.class)
                .putExtra("playmap", playMap).putExtra("playTitle", "title").putExtra("info", "video");
        return Robolectric.buildActivity(SuperPlayerLiveActivity.class, intent).setup();
    }

    @Test
    public void thePlayedTimeIsSavedOnPauseAndTheRecreatedPlayerGoesOnFromIt() {
        logIn();
        onWifi();
        Activity home = mainTab(0);
        tap(home.findViewById(R.id.listview), 0);
        ActivityController<SuperPlayerLiveActivity> player = open(SuperPlayerLiveActivity.class);
        play(Duration.ofSeconds(95));
        // Pausing must save 95 seconds under VIDEO_HISTORY plus the phone number and send a
        // REFRESH broadcast.
        player.pause();
        VideoInfo history = (VideoInfo) PreferenceStore.getInstance().readObject(home, "VIDEO_HISTORY" + PHONE);
        assertEquals(95, history.getPlayTime());
        assertTrue(shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "REFRESH".equals(i.getAction())));

        // The recreated activity must resume from the saved 95. playWithModel seeks to any start
        // time above 0.
        player.resume().recreate();
        idle();
        SuperPlayerView view = view(player.get());
        assertEquals(95, view.getProgress());
        assertTrue(view.getPlayURL().endsWith("v1001_f20.mp4"));
        play(Duration.ofSeconds(5));
        // From 95, five seconds of idling gives 95 + 5 = 100.
        assertEquals(100, view.getProgress());
        // a switch of quality starts the stream again where it is, and its first frame comes again
        view.playWithModel(view.getModel(), 100, view.getMDuration());
        // The first-frame event is posted by playWithModel, so idle() delivers it. Progress must
        // still be 100 afterwards.
        idle();
        assertEquals(100, view.getProgress());
    }

    @Test
    public void offWifiItAsksFirstAndOnMobileDataItPausesAndAsksAgain() {
        logIn();
        HashMap<String, String> streams = new HashMap<>();
        streams.put("原画", "http://127.0.0.1/files/live/l503.flv");
        streams.put("标清", "http://127.0.0.1/files/live/l503_900.flv");
        SuperPlayerLiveActivity player = player(streams).get();
        SuperPlayerView view = view(player);
        // Off Wi-Fi, nothing plays until the dialog is answered.
        assertNull(view.getPlayURL());
        ((AlertDialog) waitForDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(view.getPlayURL().endsWith("l503.flv"));

        // A connectivity broadcast while off Wi-Fi makes the activity show the mobile-data prompt.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(screen(player), screen(player).contains("监测到你在使用数据流量，是否继续"));
        play(Duration.ofSeconds(10));
        // While the prompt is up, playback is paused. TXVodPlayer.pause froze the position, so 10
        // seconds later it is still 0.
        assertEquals(0, view.getProgress());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        play(Duration.ofSeconds(10));
        // Confirming resumes from 0, and 10 seconds give 10.
        assertEquals(10, view.getProgress());
    }

    @Test
    public void aDownloadedFilePlaysThroughTheLocalProxyAtOnceAndLeavesTheHistoryAlone() {
        logIn();
        // the history of a video played from a list
        HashMap<String, String> video = new HashMap<>();
        video.put("高清", "http://127.0.0.1/files/video/v1001_f30.mp4");
        VideoInfo history = new VideoInfo();
        history.setUrlMap(video);
        history.setPlayTime(40);
        PreferenceStore.getInstance().saveObject(RuntimeEnvironment.getApplication(), "VIDEO_HISTORY" + PHONE, history);
        HashMap<String, String> file = new HashMap<>();
        // A localhost URL on port 8888 naming the downloaded file, as the proxy serves it.
        file.put("高清", "http://127.0.0.1:8888/?VideoInfo=/downloads/1.1(高清).mp4");
        ActivityController<SuperPlayerLiveActivity> player = player(file);
        // Opening it starts LocalVideoReadByStreamService and plays the given URL at once, with no
        // Wi-Fi dialog.
        assertEquals(LocalVideoReadByStreamService.class.getName(),
                shadowOf(player.get()).getNextStartedService().getComponent().getClassName());
        assertEquals(file.get("高清"), view(player.get()).getPlayURL());
        play(Duration.ofSeconds(30));
        player.pause();
        // After 30 seconds of play and a pause, the history saved earlier still holds 40, so
        // playing the file did not overwrite it.
        assertEquals(40, ((VideoInfo) PreferenceStore.getInstance().readObject(player.get(), "VIDEO_HISTORY" + PHONE)).getPlayTime());
    }

    @Test
    public void theOlderPlayerOpensInLandscapeAndPlays() {
        HashMap<String, String> streams = new HashMap<>();
        streams.put("高清", "http://127.0.0.1/files/video/v1001_f30.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewLivePlayerActivity.class)
                .putExtra("playmap", streams).putExtra("playTitle", "1.1").putExtra("tag", "net").putExtra("info", "video");
        // No login or Wi-Fi setup comes first. Setup alone must request landscape and start the
        // stream.
        NewLivePlayerActivity player = Robolectric.buildActivity(NewLivePlayerActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(streams.get("高清"), view(player).getPlayURL());
        // PLAYSTATE_PLAY is set only when playWithModel got a model with at least one URL.
        assertEquals(SuperPlayerView.PLAYSTATE_PLAY, view(player).getPlayState());
    }
}
