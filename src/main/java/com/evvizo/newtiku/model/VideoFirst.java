package com.evvizo.newtiku.model;

/**
 * "My courses" response: {"resultcode":200,"result":{"sort":[VideoInfo...],"list":[VideoInfo...]}};
 * sort holds the categories (name, id), list the videos.
 */
public class VideoFirst {

    private int resultcode;
    private LiveResult result;

    public int getResultCode() {
        return resultcode;
    }

    public LiveResult getResult() {
        return result;
    }
}
