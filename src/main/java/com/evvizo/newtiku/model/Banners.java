package com.evvizo.newtiku.model;

/**
 * One home page banner: {"title","imageURL","contentURL"}; contentURL is the article page.
 */
public class Banners {

    private String title;
    private String imageURL;
    private String contentURL;

    public String getTitle() {
        return title;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getContentURL() {
        return contentURL;
    }
}
