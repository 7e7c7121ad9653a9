package com.evvizo.newtiku.widget.TxVideo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.liteav.demo.play.SuperPlayerView;

import java.util.ArrayList;
import java.util.Map;

/**
 * The older player of NewLivePlayerActivity. It plays through SuperPlayerView, so the one player view of
 * activity_live_player serves both player screens: a quality-to-URL map, a title, start, pause, resume, close.
 */
public class SuperVideoPlayer extends SuperPlayerView {

	public interface VideoPlayCallback {
		void onCloseVideo();

		void onSwitchPageType();

		void onPlayFinish();

		void onBack();

		void onSwitchVideo(VideoItem item);
	}

	private final SuperPlayerModel model = new SuperPlayerModel();

	public SuperVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** This player never closes, finishes or switches by itself, so it has nothing to report. */
	public void setVideoPlayCallback(VideoPlayCallback callback) {
	}

	/** It draws no controller (the activity sizes the view), so the page type changes nothing here. */
	public void setPageType(MediaController.PageType pageType) {
	}

	/** No controller to hide. */
	public void setAutoHideController(boolean autoHide) {
	}

	/** Back to nothing playing. */
	public void resetView() {
		resetPlayer();
	}

	/** One stream per quality, played in the map's order of keys. */
	public void setPlayUrl(Map<String, String> playUrl) {
		model.multiURLs = new ArrayList<>();
		for (Map.Entry<String, String> entry : playUrl.entrySet()) {
			model.multiURLs.add(new SuperPlayerModel.SuperPlayerURL(entry.getValue(), entry.getKey()));
		}
	}

	public void setVideoTitle(String title) {
		model.title = title;
	}

	public void startPlay() {
		playWithModel(model, 0, 0);
	}

	public void resume() {
		onResume();
	}

	public void pause() {
		onPause();
	}

	/** Stops playing for good. */
	public void close() {
		resetPlayer();
	}
}
