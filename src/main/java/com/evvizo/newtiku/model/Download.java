package com.evvizo.newtiku.model;

/**
 * Value type of Constant.downloads / Constant.downloaded; no member is used.
 */
public class Download {
}
