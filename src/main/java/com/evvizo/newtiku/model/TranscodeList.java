package com.evvizo.newtiku.model;

import java.io.Serializable;

/**
 * One transcoded file of a video: {"url":"..."}; the url's ending (10/20/30/40.mp4) gives the
 * quality.
 */
public class TranscodeList implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }
}
