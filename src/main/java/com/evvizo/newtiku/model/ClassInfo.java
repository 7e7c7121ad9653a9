package com.evvizo.newtiku.model;

import java.io.Serializable;

/**
 * One class of a category: {"name","linkurl"}; linkurl selects the class's video list.
 */
public class ClassInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String linkurl;

    public String getName() {
        return name;
    }

    public String getLinkurl() {
        return linkurl;
    }
}
