package com.evvizo.newtiku.model;

import java.util.List;

/**
 * One page of the user's live sessions: {"resultcode":200,"result":[VideoInfo...]}.
 */
public class LiveListResponse {

    private int resultcode;
    private List<VideoInfo> result;

    public int getResultCode() {
        return resultcode;
    }

    public List<VideoInfo> getResult() {
        return result;
    }
}
