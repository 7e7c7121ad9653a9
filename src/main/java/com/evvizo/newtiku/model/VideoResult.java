/*
 * Serializable bean holding a content list of VideoList entries, whose getter returns null until
 * setContent runs.
 */
package com.evvizo.newtiku.model;

import java.io.Serializable;
import java.util.List;

public class VideoResult implements Serializable {

    private List<VideoList> content;

    public List<VideoList> getContent() {
        return content;
    }

    public void setContent(List<VideoList> content) {
        this.content = content;
    }

}
