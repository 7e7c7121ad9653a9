/*
 * Builds one tab view per TabEntity in the bar, and showTab adds, shows or hides the fragments
 * tagged with each tab's string id in one synchronous transaction. currentTab survives a restart
 * through the saved state. The receiver registered in onCreate and unregistered in onDestroy marks
 * the tabs stale and rebuilds them at once unless state is already saved; otherwise
 * onResumeFragments rebuilds on the next resume.
 */
package com.evvizo.newtiku.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.fragment.MyFragment;
import com.evvizo.newtiku.model.TabEntity;

/**
 * The main screen: the five tabs of TabEntity above a tab bar. A tab's fragment is made when it is
 * first chosen and kept, hidden, while another tab shows. Logout and a password change (the
 * broadcasts action_demo_layout and action_demo_delete2) drop the tabs, so each is made anew for
 * the logged-out state.
 */
public class MainActivity extends BaseActivity {

	public static final String ACTION_DEMO_DELETE = "action_demo_delete2";
	private static final String KEY_TAB = "tab";
	private static final TabEntity[] TABS = {TabEntity.one, TabEntity.two, TabEntity.three, TabEntity.four, TabEntity.five};

	private LinearLayout tabBar;
	private int currentTab;
	/**
	 * Set by the receiver and cleared in rebuildTabs, so a rebuild requested after the state was
	 * saved waits for onResumeFragments.
	 */
	private boolean tabsStale;

	private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			tabsStale = true;
			// Committing a transaction after onSaveInstanceState throws IllegalStateException, so
			// in that case only the flag is left set.
			if (!getSupportFragmentManager().isStateSaved()) {
				rebuildTabs();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabBar = (LinearLayout) findViewById(R.id.main_tabs);
		for (int i = 0; i < TABS.length; i++) {
			final int index = i;
			TextView tab = (TextView) getLayoutInflater().inflate(R.layout.item_main_tab, tabBar, false);
			tab.setText(TABS[i].getStrId());
			tab.setCompoundDrawablesWithIntrinsicBounds(0, TABS[i].getImageId(), 0, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
			tabBar.addView(tab);
		}
		// After a restart the manager has already restored the tab fragments under their tags, so
		// showTab finds them and only shows or hides them.
		showTab(savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_TAB));
		IntentFilter filter = new IntentFilter(MyFragment.ACTION_DEMO_LAYOUT);
		filter.addAction(ACTION_DEMO_DELETE);
		registerReceiver(loginReceiver, filter);
	}

	public void showTab(int index) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		for (int i = 0; i < TABS.length; i++) {
			Fragment fragment = manager.findFragmentByTag(TABS[i].getStringId());
			// A tab's fragment is made on its first selection and tagged with the tab's string id
			// so later calls find it by tag.
			if (i == index && fragment == null) {
				transaction.add(R.id.main_content, Fragment.instantiate(this, TABS[i].getClss().getName()), TABS[i].getStringId());
			} else if (i == index) {
				transaction.show(fragment);
			} else if (fragment != null) {
				transaction.hide(fragment);
			}
			// Child i of the bar is tab i because the views were added in TABS order; selected
			// marks the chosen one.
			tabBar.getChildAt(i).setSelected(i == index);
		}
		// commitNow applies the changes before returning, so the next findFragmentByTag already
		// sees an added fragment.
		transaction.commitNow();
		currentTab = index;
	}

	/**
	 * Drops every tab (and the pages they hold) and shows the current tab anew.
	 */
	private void rebuildTabs() {
		tabsStale = false;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			transaction.remove(fragment);
		}
		// Emptying the manager synchronously means showTab finds no tagged fragment and
		// instantiates the current tab anew; with a deferred commit it would find and show the old
		// one.
		transaction.commitNow();
		showTab(currentTab);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		if (tabsStale) {
			rebuildTabs();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to reopen the same tab.
		outState.putInt(KEY_TAB, currentTab);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(loginReceiver);
		super.onDestroy();
	}
}
