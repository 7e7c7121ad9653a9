/*
 * Serializable bean that combines a BasicInfo with a TranscodeInfo, whose own list holds
 * TranscodeList entries.
 */
package com.evvizo.newtiku.model;

import java.io.Serializable;

public class Vedio implements Serializable {
    private BasicInfo basicInfo;
    private TranscodeInfo transcodeInfo;


    public BasicInfo getBasicInfo() {
        return basicInfo;
    }

    public void setBasicInfo(BasicInfo basicInfo) {
        this.basicInfo = basicInfo;
    }

    /**
     * Both getters return null for a field that was never set.
     */
    public TranscodeInfo getTranscodeInfo() {
        return transcodeInfo;
    }

    public void setTranscodeInfo(TranscodeInfo transcodeInfo) {
        this.transcodeInfo = transcodeInfo;
    }
}
