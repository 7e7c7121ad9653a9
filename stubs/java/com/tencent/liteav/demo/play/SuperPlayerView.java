// Stand-in for the Tencent SuperPlayer kit's player view (com.tencent.liteav.demo.play.SuperPlayerView, with the
// app's own additions: playWithModel(model, startTime, duration), setPlayStasusLisnter, setLargeShowWindow,
// getProgress, getMDuration, finishActivity), whose SDK decodes and renders natively and can't run here. It
// draws nothing; it keeps what the app reads: the stream and quality playing, play/pause, the window mode,
// the position (moving with the clock while playing) and the duration, and it reports the first frame.
package com.tencent.liteav.demo.play;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.rtmp.TXVodPlayer;

public class SuperPlayerView extends RelativeLayout {

	/** Play states and window modes as the SDK numbers them. */
	public static final int PLAYSTATE_PLAY = 1;
	public static final int PLAYSTATE_PAUSE = 2;
	public static final int PLAYMODE_WINDOW = 1;
	public static final int PLAYMODE_FLOAT = 3;
	/** TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME. */
	public static final int PLAY_EVT_RCV_FIRST_I_FRAME = 2003;

	public interface OnSuperPlayerViewCallback {
		void onStartFullScreenPlay();

		void onStopFullScreenPlay();

		void onClickFloatCloseBtn();

		void onClickSmallReturnBtn();

		void onStartFloatWindowPlay();

		void finishActivity();
	}

	public interface PlayStatus {
		void onPlayEvent(TXVodPlayer player, int event, Bundle param);
	}

	/** The large (full screen) controller; its seek bar seeks in seconds. */
	public class VodControllerLarge {
		public void seekTo(int seconds) {
			vodPlayer.seek(seconds);
		}
	}

	private final TXVodPlayer vodPlayer;
	private final VodControllerLarge controllerLarge = new VodControllerLarge();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnSuperPlayerViewCallback callback;
	private PlayStatus playStatus;
	private SuperPlayerModel model;
	private String playUrl;
	private int playState = PLAYSTATE_PAUSE;
	private int playMode = PLAYMODE_WINDOW;
	private long duration;

	public SuperPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		vodPlayer = new TXVodPlayer(context);
	}

	public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) {
		this.callback = callback;
	}

	public void setPlayStasusLisnter(PlayStatus playStatus) {
		this.playStatus = playStatus;
	}

	/**
	 * Plays the model's default quality from startTime (seconds); duration is the length known from an
	 * earlier play, 0 if none. A model without URLs plays nothing.
	 */
	public void playWithModel(SuperPlayerModel model, long startTime, long duration) {
		this.model = model;
		this.duration = duration;
		if (model.multiURLs.isEmpty()) {
			return;
		}
		playUrl = model.multiURLs.get(model.playDefaultIndex).url;
		vodPlayer.startPlay(playUrl);
		if (startTime > 0) {
			vodPlayer.seek(startTime);
		}
		playState = PLAYSTATE_PLAY;
		// the first frame arrives after the call returns, as from the decoder
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (playStatus != null && playUrl != null) {
					playStatus.onPlayEvent(vodPlayer, PLAY_EVT_RCV_FIRST_I_FRAME, new Bundle());
				}
			}
		});
	}

	public int getPlayState() {
		return playState;
	}

	public int getPlayMode() {
		return playMode;
	}

	/** The float window (mode 3) goes on playing outside the screen: the callback is told. */
	public void requestPlayMode(int mode) {
		playMode = mode;
		if (mode == PLAYMODE_FLOAT && callback != null) {
			callback.onStartFloatWindowPlay();
		}
	}

	/** The screen came back: a play that was going on goes on. */
	public void onResume() {
		if (playState == PLAYSTATE_PLAY) {
			vodPlayer.resume();
		}
	}

	/** The screen went away: the stream stops moving, the play state is kept for onResume. */
	public void onPause() {
		vodPlayer.pause();
	}

	public void release() {
		callback = null;
		playStatus = null;
	}

	public void resetPlayer() {
		vodPlayer.stopPlay(true);
		playUrl = null;
		playState = PLAYSTATE_PAUSE;
		playMode = PLAYMODE_WINDOW;
	}

	public VodControllerLarge getMVodControllerLarge() {
		return controllerLarge;
	}

	/** Whether the full screen controller shows the float-window button: it draws no controller. */
	public void setLargeShowWindow(boolean show) {
	}

	/** Seconds played. */
	public long getProgress() {
		return (long) vodPlayer.getCurrentPlaybackTime();
	}

	/** Seconds, as passed to playWithModel. */
	public long getMDuration() {
		return duration;
	}

	/** The stream playing now, null when none. */
	public String getPlayURL() {
		return playUrl;
	}

	public SuperPlayerModel getModel() {
		return model;
	}
}
