/*
 * Serializable holder of a VideoInfo list, shaped like Live.
 */
package com.evvizo.newtiku.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Video implements Serializable {


    private List<VideoInfo> videoInfos;

    public List<VideoInfo> getVideoInfos() {
        // When unset, returns a new empty list that is not stored, so callers can loop without a
        // null check.
        if (videoInfos == null)
            return new ArrayList<>();
        else
            return videoInfos;
    }

    public void setVideoInfos(List<VideoInfo> videoInfos) {
        this.videoInfos = videoInfos;
    }
}
