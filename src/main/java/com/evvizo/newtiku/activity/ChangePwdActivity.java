/*
 * Hosts a ChangePwdFragment as the screen's only content; after a restart the fragment manager
 * restores the existing one instead of adding another.
 */
package com.evvizo.newtiku.activity;

import android.os.Bundle;

import com.evvizo.newtiku.fragment.ChangePwdFragment;

public class ChangePwdActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFragment(savedInstanceState, new ChangePwdFragment());
	}
}
