/*
 * Hosts TopAnswerFragment for a single question from the extras; AnswerNextActivity reuses this
 * onCreate unchanged.
 */
package com.evvizo.newtiku.tiku.activity;

import android.os.Bundle;

import com.evvizo.newtiku.activity.BaseActivity;
import com.evvizo.newtiku.model.Question;
import com.evvizo.newtiku.tiku.fragment.TopAnswerFragment;

/**
 * 收藏/错题中的一题：extras "questions" (Question) and "que_num".
 */
public class TopAnswerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing que_num reads as 0, and a missing question extra gives a null Question.
		showFragment(savedInstanceState, TopAnswerFragment.newInstance(
				(Question) getIntent().getSerializableExtra(TopAnswerFragment.QUESTIONS_KEY),
				getIntent().getIntExtra(TopAnswerFragment.QUE_NUM_KEY, 0)));
	}
}
