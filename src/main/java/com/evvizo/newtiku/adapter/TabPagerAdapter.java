/*
 * Pairs a list of fragments with a title array for a FragmentPagerAdapter: page i uses
 * fragments[i] and titles[i].
 */
package com.evvizo.newtiku.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of a tabbed pager, one fragment and title each.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

	private final String[] titles;
	private final List<Fragment> fragments;

	public TabPagerAdapter(String[] titles, FragmentManager manager, List<Fragment> fragments) {
		super(manager);
		this.titles = titles;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles must be at least as long as fragments, since the page count comes from fragments
		// alone.
		return titles[position];
	}
}
