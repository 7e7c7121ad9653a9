package com.evvizo.newtiku.activity;

import android.os.Bundle;

import com.evvizo.newtiku.fragment.VideoClassFragment;
import com.evvizo.newtiku.model.VideoInfo;

/**
 * The classes of a category: extra "videolistinfo" (the category, a VideoInfo).
 */
public class VideoClassActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFragment(savedInstanceState, VideoClassFragment.newInstance(
				(VideoInfo) getIntent().getSerializableExtra("videolistinfo")));
	}
}
