/*
 * Opens a generic host screen for any fragment class: start packs the class name and the caller's
 * arguments into one intent, and onCreate instantiates that class by name with those same extras
 * as its arguments.
 */
package com.evvizo.newtiku.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Hosts any fragment class, with the given bundle as its arguments.
 */
public class CreateFragmentActivity extends BaseActivity {

	private static final String EXTRA_FRAGMENT = "fragment_class";

	public static void start(Context context, Class<? extends Fragment> fragment, Bundle args) {
		Intent intent = new Intent(context, CreateFragmentActivity.class);
		intent.putExtra(EXTRA_FRAGMENT, fragment.getName());
		// With null args the fragment's arguments hold only the class name.
		if (args != null) {
			intent.putExtras(args);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getIntent().getExtras();
		// Started through start, the extras always contain EXTRA_FRAGMENT; the fragment receives
		// the whole bundle, that key included.
		showFragment(savedInstanceState, Fragment.instantiate(this, args.getString(EXTRA_FRAGMENT), args));
	}
}
