/*
 * Listener for a loaded question list, with a separate argument-free onEmpty signal.
 */
package com.evvizo.newtiku.callback;

import com.evvizo.newtiku.model.Question;

import java.util.List;

public interface QuestionListCallback {
    /**
     * 试题列表加载完成回调。
     *
     * @param questions 试题列表
     */
    void onQuestionsLoaded(List<Question> questions);
    void onEmpty();
}
