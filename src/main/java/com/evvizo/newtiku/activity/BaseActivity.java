package com.evvizo.newtiku.activity;

import android.content.Intent;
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

	/**
	 * A result of a request the activity itself started (e.g. DirectoryAdapter's
	 * startActivityForResult through the Activity) goes on to the fragments shown here; results of
	 * a fragment's own requests are delivered by FragmentActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode >> 16) == 0) {
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
