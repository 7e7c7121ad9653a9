/*
 * Defines the five bottom tabs as shared constants, each tying a string key, a drawable, a string
 * resource and the fragment class for that tab. The constructor takes key, image, text id and
 * class in that order. The constants are final references, but their setters stay public, so
 * changing one changes it for every class that reads that constant.
 */
package com.evvizo.newtiku.model;

import com.evvizo.newtiku.R;
import com.evvizo.newtiku.fragment.HomePageFragment;
import com.evvizo.newtiku.fragment.LoaderFragment;
import com.evvizo.newtiku.fragment.MyFragment;
import com.evvizo.newtiku.fragment.VideoFragment;
import com.evvizo.newtiku.tiku.fragment.XiTiFragment;

import java.io.Serializable;

public class TabEntity implements Serializable {

    public final static TabEntity one = new TabEntity("one", R.drawable.btn_one, R.string.homepage, HomePageFragment.class);
    /**
     * The names do not follow the drawables: tab two uses btn_four and tab four uses btn_two.
     */
    public final static TabEntity two = new TabEntity("two", R.drawable.btn_four, R.string.tiku, XiTiFragment.class);
    public final static TabEntity three = new TabEntity("three", R.drawable.btn_three, R.string.download, LoaderFragment.class);
    public final static TabEntity four = new TabEntity("four", R.drawable.btn_two, R.string.shipin, VideoFragment.class);
    public final static TabEntity five = new TabEntity("five", R.drawable.btn_five, R.string.set, MyFragment.class);


    private String stringId;
    private int imageId;
    /**
     * Holds the fragment class rather than an instance, and nothing here instantiates it.
     */
    private Class<?> clss;

    /**
     * strId holds a string resource id, unlike stringId, which holds a plain text key such as
     * "one".
     */
    private int strId;

    public TabEntity(String stringId, int imageId, int strId, Class<?> clss) {
        this.stringId = stringId;
        this.imageId = imageId;
        this.clss = clss;
        this.strId = strId;
    }

    public int getStrId() {
        return strId;
    }

    public void setStrId(int strId) {
        this.strId = strId;
    }

    public String getStringId() {
        return stringId;
    }

    public void setStringId(String stringId) {
        this.stringId = stringId;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public Class<?> getClss() {
        return clss;
    }

    public void setClss(Class<?> clss) {
        this.clss = clss;
    }
}
