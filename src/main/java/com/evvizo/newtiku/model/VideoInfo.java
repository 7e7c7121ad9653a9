package com.evvizo.newtiku.model;

import java.io.Serializable;
import java.util.Map;

/**
 * One catalogue item: a video, a live session or a category (name/id), parsed by Gson (field
 * names are the JSON keys). urlMap, playTime, duration and localUrl are client-only: the play
 * history and the drawable of the "全部分类" tile. Not the download record
 * (downloader.model.VideoInfo).
 */
public class VideoInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String title;
    private String imageurl;
    private String description;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    private String live_date;
    private String author;
    /**
     * "0" when there is no VOD.
     */
    private String videoid;
    /**
     * Live stream URL (.flv).
     */
    private String mvurl;
    /**
     * Defaults to "" because the list calls getBdate().equals("").
     */
    private String bdate = "";
    /**
     * Epoch seconds as a string.
     */
    private String posttime;
    private String aid;

    private Map<String, String> urlMap;
    private long playTime;
    private long duration;
    private int localUrl;

    public VideoInfo() {
    }

    public VideoInfo(int localUrl) {
        this.localUrl = localUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getDescription() {
        return description;
    }

    public String getLive_date() {
        return live_date;
    }

    public String getAuthor() {
        return author;
    }

    public String getVideoid() {
        return videoid;
    }

    public String getMvurl() {
        return mvurl;
    }

    public String getBdate() {
        return bdate;
    }

    public String getPosttime() {
        return posttime;
    }

    public String getAid() {
        return aid;
    }

    public Map<String, String> getUrlMap() {
        return urlMap;
    }

    public void setUrlMap(Map<String, String> urlMap) {
        this.urlMap = urlMap;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getLocalUrl() {
        return localUrl;
    }
}
