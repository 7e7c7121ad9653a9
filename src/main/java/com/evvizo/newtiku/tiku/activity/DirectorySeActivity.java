/*
 * Hosts DirectorySeFragment for one sub-directory level, passing the two extras through unchanged.
 */
package com.evvizo.newtiku.tiku.activity;

import android.os.Bundle;

import com.evvizo.newtiku.activity.BaseActivity;
import com.evvizo.newtiku.tiku.fragment.DirectorySeFragment;
import com.evvizo.newtiku.tiku.model.Directory;

import java.util.List;

/**
 * 下一级目录：extras "directory_data" (ArrayList of Directory) and "directory_title", started by
 * DirectoryAdapter for a result.
 */
public class DirectorySeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list extra comes back as a plain Serializable and is cast without checks. The sender
		// must put a list of Directory, or the fragment fails when it reads the elements.
		showFragment(savedInstanceState, DirectorySeFragment.newInstance(
				(List<Directory>) getIntent().getSerializableExtra(DirectorySeFragment.DIRECTORY_DATA_KEY),
				getIntent().getStringExtra(DirectorySeFragment.DIRECTORY_TITLE_KEY)));
	}
}
