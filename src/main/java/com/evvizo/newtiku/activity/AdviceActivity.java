/*
 * Shows the advice screen by hosting a single AdviceFragment, added only on first creation and
 * restored by the fragment manager afterwards.
 */
package com.evvizo.newtiku.activity;

import android.os.Bundle;

import com.evvizo.newtiku.fragment.AdviceFragment;

public class AdviceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFragment(savedInstanceState, new AdviceFragment());
	}
}
