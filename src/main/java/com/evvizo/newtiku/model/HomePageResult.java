/*
 * Gson target for the home page: a status code, the banner list, and the video and live sections,
 * each read through its own getter.
 */
package com.evvizo.newtiku.model;

import java.util.List;

/**
 * Home page response: {"resultcode":200,"banners":[Banners...],"video":{"videoInfos":[...]},
 * "live":{"liveInfos":[...]}}.
 */
public class HomePageResult {

    private int resultcode;
    private List<Banners> banners;
    private Video video;
    private Live live;

    public int getResultCode() {
        return resultcode;
    }

    public List<Banners> getBanners() {
        return banners;
    }

    public Video getVideo() {
        return video;
    }

    public Live getLive() {
        return live;
    }
}
