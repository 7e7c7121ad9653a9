package com.evvizo.newtiku.activity;

import android.os.Bundle;

import com.evvizo.newtiku.fragment.GuideFragment;
import com.evvizo.newtiku.fragment.SplashFragment;
import com.evvizo.newtiku.until.PreferenceStore;

/**
 * The launcher: the guide on the first run (until its go button stores COME), the splash after.
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (PreferenceStore.getInstance().getString("COME").equals("1")) {
			showFragment(savedInstanceState, new SplashFragment());
		} else {
			showFragment(savedInstanceState, new GuideFragment());
		}
	}
}
