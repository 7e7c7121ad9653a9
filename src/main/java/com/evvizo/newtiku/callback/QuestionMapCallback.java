/*
 * Listener that receives questions grouped in lists under integer keys, or an argument-free
 * onEmpty signal instead.
 */
package com.evvizo.newtiku.callback;

import com.evvizo.newtiku.model.Question;

import java.util.List;
import java.util.Map;

public interface QuestionMapCallback {
    /**
     * 试题列表加载完成回调。
     *
     * @param questions 试题列表
     */
    void onQuestionsLoaded(Map<Integer, List<Question>> questions);

    void onEmpty();
}
