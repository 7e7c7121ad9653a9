package com.evvizo.newtiku.tiku.activity;

import android.os.Bundle;

import com.evvizo.newtiku.activity.BaseActivity;
import com.evvizo.newtiku.tiku.fragment.AnswerFragment;

/**
 * 做题：extras "question_data" (bank abbreviate), "directory" (name), "identifier" and "page"
 * (long), started by DirectoryAdapter for a result; the questions are in NewVideo.questionsByType.
 */
public class AnswerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFragment(savedInstanceState, AnswerFragment.newInstance(
				getIntent().getStringExtra(AnswerFragment.questionDataKey),
				getIntent().getStringExtra(AnswerFragment.directoryKey),
				getIntent().getLongExtra(AnswerFragment.identifierKey, 0),
				getIntent().getLongExtra(AnswerFragment.pageKey, 0)));
	}
}
