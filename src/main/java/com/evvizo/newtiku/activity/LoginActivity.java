/*
 * Hosts a LoginFragment as the screen's only content, added on first creation and restored by the
 * fragment manager after that.
 */
package com.evvizo.newtiku.activity;

import android.os.Bundle;

import com.evvizo.newtiku.fragment.LoginFragment;

public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFragment(savedInstanceState, new LoginFragment());
	}
}
