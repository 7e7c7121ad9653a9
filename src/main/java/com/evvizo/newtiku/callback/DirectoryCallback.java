/*
 * Listener that receives either a loaded directory list or, for a given id, questions grouped into
 * lists under integer keys.
 */
package com.evvizo.newtiku.callback;

import com.evvizo.newtiku.model.Question;
import com.evvizo.newtiku.tiku.model.Directory;

import java.util.List;
import java.util.Map;

public interface DirectoryCallback {
    void onDirectoriesLoaded(List<Directory> directories);
    void onQuestionsLoaded(int id, Map<Integer, List<Question>> questions);
}
