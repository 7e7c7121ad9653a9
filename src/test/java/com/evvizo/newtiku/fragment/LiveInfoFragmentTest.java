/*
 * Checks the live detail screen reached from the second page of the courses tab's video fragment.
 * The test server's five lives sit at list positions named by the row constants. The tests cover
 * playing an on-air live off wifi, refusing a finished live while playing its replay, a live with
 * no replay, a live parsed from JSON with no date, and a replay answer that arrives after the
 * fragment is removed. The player intent's playmap extra maps each quality label to its URL.
 */
package com.evvizo.newtiku.fragment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.evvizo.newtiku.NewVideo;
import com.evvizo.newtiku.R;
import com.evvizo.newtiku.TestSupport;
import com.evvizo.newtiku.activity.LiveInfoActivity;
import com.evvizo.newtiku.model.VideoInfo;
import com.evvizo.newtiku.widget.TxVideo.SuperPlayerLiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LiveInfoFragmentTest extends TestSupport {

    /** My lives, newest first: 502 and 501 to come, 503 on now, 504 ended with a replay, 505 ended without. */
    private static final int ON_NOW = 2;
    private static final int ENDED = 3;
    private static final int ENDED_NO_REPLAY = 4;

    private static Activity openLive(int row) {
        logIn();
        VideoFragment videos = (VideoFragment) shownTab(mainTab(3));
        ListView list = videos.fragments.get(1).getView().findViewById(R.id.listView);
        // 5 + 1 is the five lives plus one more adapter row beyond them.
        waitFor("my lives", () -> list.getAdapter().getCount() == 5 + 1);
        tap(list, row);
        return next(LiveInfoActivity.class);
    }

    @Test
    public void aLiveOnNowAsksOffWifiThenPlaysItsFlvStreams() {
        Activity live = openLive(ON_NOW);
        assertTrue(screen(live), screen(live).contains("[会计要素答疑直播（直播中）]"));
        click(live, R.id.live);
        // No onWifi() call precedes this, so the screen asks before playing; the positive button
        // is the answer that goes on to the player.
        AlertDialog dialog = (AlertDialog) waitForDialog();
        assertTrue(screen(live).contains("当前不是wifi状态，是否继续播放"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Map<?, ?> streams = (Map<?, ?>) nextIntent(SuperPlayerLiveActivity.class).getSerializableExtra("playmap");
        // The live stream comes in three qualities: original, standard and smooth. Each is an flv
        // path keyed by its label, with the bitrate in the file name for the lower two.
        assertEquals(3, streams.size());
        assertTrue(streams.get("原画").toString().endsWith("files/live/l503.flv"));
        assertTrue(streams.get("标清").toString().endsWith("files/live/l503_900.flv"));
        assertTrue(streams.get("流畅").toString().endsWith("files/live/l503_550.flv"));
    }

    @Test
    public void anEndedLiveIsNotWatchedLiveButItsReplayPlays() {
        onWifi();
        Activity live = openLive(ENDED);
        click(live, R.id.live);
        // A finished live answers the live button with the 直播已结束 (live ended) toast and starts
        // nothing; the history button is the way to its replay.
        assertEquals("直播已结束", ShadowToast.getTextOfLatestToast());
        click(live, R.id.history);
        Intent player = nextIntent(SuperPlayerLiveActivity.class);
        Map<?, ?> replay = (Map<?, ?>) player.getSerializableExtra("playmap");
        assertEquals(4, replay.size());
        assertTrue(replay.get("高清").toString().endsWith("files/video/v5040_f30.mp4"));
    }

    @Test
    public void aLiveWithoutReplayHasNothingToPlay() {
        Activity live = openLive(ENDED_NO_REPLAY);
        click(live, R.id.history);
        // idle() lets pending work run after the toast, so a late start of the player would still
        // be caught by the null check below.
        waitForToast("暂无点播");
        idle();
        assertNull(org.robolectric.Shadows.shadowOf(live.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aLiveWithoutADateStillPlaysItsReplay() {
        logIn();
        onWifi();
        // The JSON holds only a title and a video id, so Gson leaves every other VideoInfo field,
        // the date included, at its default.
        VideoInfo live = new Gson().fromJson("{\"title\":\"会计基本假设精讲\",\"videoid\":\"v5040\"}", VideoInfo.class);
        Activity page = host(LiveInfoFragment.class, LiveInfoFragment.newInstance(live, "live").getArguments());
        click(page, R.id.history);
        assertEquals(4, ((Map<?, ?>) nextIntent(SuperPlayerLiveActivity.class).getSerializableExtra("playmap")).size());
    }

    @Test
    public void leavingBeforeTheReplayArrivesOpensNoPlayer() {
        onWifi();
        Activity live = openLive(ENDED);
        boolean[] answered = new boolean[1];
        // The listener flags the moment the getvideo.php request finishes. This shows the answer
        // really came back after the fragment was gone, rather than being still in flight when the
        // check ran.
        NewVideo.getInstance().getRequestQueue().addRequestFinishedListener(r -> answered[0] |= r.getUrl().endsWith("getvideo.php"));
        live.findViewById(R.id.history).performClick();
        FragmentManager fragments = ((FragmentActivity) live).getSupportFragmentManager();
        // commitNow removes the fragment synchronously, right after the tap and before the replay
        // request can be answered.
        fragments.beginTransaction().remove(fragments.getFragments().get(0)).commitNow();
        waitFor("the replay's answer", () -> answered[0]);
        assertNull(org.robolectric.Shadows.shadowOf(live.getApplication()).getNextStartedActivity());
    }
}
