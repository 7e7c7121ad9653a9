/*
 * Hosts a RegisterFragment as the screen's only content, added on first creation and restored by
 * the fragment manager afterwards.
 */
package com.evvizo.newtiku.activity;

import android.os.Bundle;

import com.evvizo.newtiku.fragment.RegisterFragment;

public class RegisterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFragment(savedInstanceState, new RegisterFragment());
	}
}
