package com.evvizo.newtiku.model;

/**
 * Element type of Constant.videoDirecs; no member is used.
 */
public class VideoDirec {
}
