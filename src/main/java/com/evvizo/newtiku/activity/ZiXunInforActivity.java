package com.evvizo.newtiku.activity;

import android.os.Bundle;

import com.evvizo.newtiku.fragment.ZiXunInforFragment;

/**
 * A news page; the extra "webdata" is the page's URL.
 */
public class ZiXunInforActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFragment(savedInstanceState, ZiXunInforFragment.newInstance(getIntent().getStringExtra("webdata")));
	}
}
