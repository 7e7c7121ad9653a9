/*
 * Gson wrapper for the video detail reply. Here resultcode is a string, unlike the int codes of
 * VideoFirst.
 */
package com.evvizo.newtiku.model;

/**
 * Video detail response: {"resultcode":"200","result":{"basicInfo":{...},
 * "transcodeInfo":{"transcodeList":[{"url":"...10.mp4"}...]}}}.
 */
public class VedioResult {

    private String resultcode;
    private Vedio result;

    public String getResultcode() {
        return resultcode;
    }

    public Vedio getResult() {
        return result;
    }
}
