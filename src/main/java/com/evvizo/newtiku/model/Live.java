/*
 * Serializable holder of a VideoInfo list whose getter never returns null.
 */
package com.evvizo.newtiku.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Live implements Serializable {


    private List<VideoInfo> liveInfos;

    public List<VideoInfo> getLiveInfos() {
        // When the list is unset, each call returns a fresh empty list that is not stored, so
        // items added to it are lost.
        if (liveInfos == null)
            return new ArrayList<>();
        else
            return liveInfos;
    }

    public void setLiveInfos(List<VideoInfo> liveInfos) {
        this.liveInfos = liveInfos;
    }
}
