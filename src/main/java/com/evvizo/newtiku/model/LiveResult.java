/*
 * Serializable bean with two VideoInfo lists, sort and list, each read through a getter that
 * returns an empty list when unset.
 */
package com.evvizo.newtiku.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LiveResult implements Serializable {


    private List<VideoInfo> sort;
    private List<VideoInfo> list;

    public List<VideoInfo> getSort() {
        // The empty list is new on each call and never stored, so adding to it before setSort runs
        // has no lasting effect.
        if (sort == null)
            return new ArrayList<>();
        else
            return sort;
    }

    public void setSort(List<VideoInfo> sort) {
        this.sort = sort;
    }

    public List<VideoInfo> getList() {
        if (list == null)
            return new ArrayList<>();
        else
            return list;
    }

    public void setList(List<VideoInfo> list) {
        this.list = list;
    }
}
