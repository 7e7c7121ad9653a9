package com.evvizo.newtiku.tiku.activity;

/**
 * 阅读题的小题：extras "questions" (the sub-question) and "que_num", started by ReadQuestionAdapter; shown as
 * TopAnswerActivity shows one question.
 */
public class AnswerNextActivity extends TopAnswerActivity {
}
