// Stand-in for the Tencent LiteAV player SDK's on-demand player (com.tencent.rtmp.TXVodPlayer, LiteAVSDK_Player),
// whose native decoder can't run here. It decodes and renders nothing: it keeps what the player would know
// (the URL, started or paused, the position moving with the clock, a seek) for SuperPlayerView.
package com.tencent.rtmp;

import android.content.Context;
import android.os.SystemClock;

public class TXVodPlayer {

	private String url;
	private boolean playing;
	/** Position in ms up to the last start/pause/seek, and the clock reading at that moment. */
	private long positionMs;
	private long since;

	public TXVodPlayer(Context context) {
	}

	public int startPlay(String playUrl) {
		url = playUrl;
		positionMs = 0;
		since = SystemClock.uptimeMillis();
		playing = true;
		return 0;
	}

	public void pause() {
		positionMs = position();
		playing = false;
	}

	public void resume() {
		if (!playing && url != null) {
			since = SystemClock.uptimeMillis();
			playing = true;
		}
	}

	/** Seconds from the start. */
	public void seek(float time) {
		positionMs = (long) (time * 1000);
		since = SystemClock.uptimeMillis();
	}

	public void stopPlay(boolean clearLastFrame) {
		pause();
		url = null;
	}

	/** Seconds played: the position moves on while playing. */
	public float getCurrentPlaybackTime() {
		return position() / 1000f;
	}

	private long position() {
		return playing ? positionMs + SystemClock.uptimeMillis() - since : positionMs;
	}
}
