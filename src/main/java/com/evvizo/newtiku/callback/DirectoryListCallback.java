/*
 * Listener for a directory list load, with a separate argument-free onEmpty signal instead of a
 * list.
 */
package com.evvizo.newtiku.callback;

import com.evvizo.newtiku.tiku.model.Directory;

import java.util.List;

public interface DirectoryListCallback {
    /**
     * 章节列表加载完成回调。
     *
     * @param directories 章节列表
     */
    void onDirectoriesLoaded(List<Directory> directories);

    void onEmpty();
}
