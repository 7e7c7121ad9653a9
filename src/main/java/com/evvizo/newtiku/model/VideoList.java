package com.evvizo.newtiku.model;

import java.io.Serializable;

/**
 * Element of VideoResult.content; no member is read by the app.
 */
public class VideoList implements Serializable {

    private static final long serialVersionUID = 1L;
}
