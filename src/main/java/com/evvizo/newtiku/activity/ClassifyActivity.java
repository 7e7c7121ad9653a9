/*
 * Reads the category list from the starting intent and hosts a ClassifyFragment built from it.
 */
package com.evvizo.newtiku.activity;

import android.os.Bundle;

import com.evvizo.newtiku.fragment.ClassifyFragment;
import com.evvizo.newtiku.model.VideoInfo;

import java.util.List;

/**
 * All categories: extra "classify" (the list of every category).
 */
public class ClassifyActivity extends BaseActivity {

	/**
	 * The cast cannot be checked because the extra comes back as a plain Serializable, so the
	 * caller must have put a List of VideoInfo under ARG_CLASSIFY.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFragment(savedInstanceState, ClassifyFragment.newInstance(
				(List<VideoInfo>) getIntent().getSerializableExtra(ClassifyFragment.ARG_CLASSIFY)));
	}
}
