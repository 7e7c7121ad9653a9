package com.evvizo.newtiku.model;

/**
 * Update check response: {"resultcode":200,"versioncode":13,"mincode":12,"versionname":"1.0.13",
 * "url":"<apk>","remark":"<html>"}. mincode forces the update when it is above the local code.
 */
public class CheckUpdate {

    private int resultcode;
    private int versioncode;
    private int mincode;
    private String versionname;
    private String url;
    private String remark;

    public int getResultcode() {
        return resultcode;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public int getMincode() {
        return mincode;
    }

    public String getVersionname() {
        return versionname;
    }

    public String getUrl() {
        return url;
    }

    public String getRemark() {
        return remark;
    }
}
