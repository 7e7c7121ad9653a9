/*
 * Serializable wrapper around one list of TranscodeList entries, held by Vedio next to its
 * BasicInfo.
 */
package com.evvizo.newtiku.model;

import java.io.Serializable;
import java.util.List;

public class TranscodeInfo implements Serializable {
    private List<TranscodeList> transcodeList;

    /**
     * Null until a list is set.
     */
    public List<TranscodeList> getTranscodeList() {
        return transcodeList;
    }

    public void setTranscodeList(List<TranscodeList> transcodeList) {
        this.transcodeList = transcodeList;
    }
}
