package com.evvizo.newtiku.model;

/**
 * One page of a class's videos: {"resultcode":200,"result":{"videoInfos":[VideoInfo...]}}.
 */
public class VideoListResponse {

    private int resultcode;
    private Video result;

    public int getResultCode() {
        return resultcode;
    }

    public Video getResult() {
        return result;
    }
}
