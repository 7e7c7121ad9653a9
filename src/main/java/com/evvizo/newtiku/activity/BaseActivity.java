package com.evvizo.newtiku.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. A screen that hosts a fragment shows it as its only content.
 */
public class BaseActivity extends AppCompatActivity {

	/**
	 * Adds the fragment on first creation; after a restart the fragment manager restores it.
	 */
	protected void showFragment(Bundle savedInstanceState, Fragment fragment) {
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
