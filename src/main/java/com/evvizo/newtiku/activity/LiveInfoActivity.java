/*
 * Builds a LiveInfoFragment from the session and info string that LiveVideoAdapter puts into the
 * intent, and hosts it as the screen's content.
 */
package com.evvizo.newtiku.activity;

import android.os.Bundle;

import com.evvizo.newtiku.fragment.LiveInfoFragment;
import com.evvizo.newtiku.model.VideoInfo;

/**
 * A live session's detail page: extras "videoInfo" (the session) and "info".
 */
public class LiveInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFragment(savedInstanceState, LiveInfoFragment.newInstance(
				(VideoInfo) getIntent().getSerializableExtra(LiveInfoFragment.KEY_VIDEO_INFO),
				getIntent().getStringExtra(LiveInfoFragment.KEY_INFO)));
	}
}
