/*
 * Serializable result bean grouping a string status, an int status, two lists of Question and two
 * NewSubj groupings. Its accessors store and return the given references with no copying and no
 * empty-list defaults, so callers must allow for null lists.
 */
package com.evvizo.newtiku.model;

import java.io.Serializable;
import java.util.List;

public class ChangeResult implements Serializable {


    private String status;
    /**
     * This int status is kept apart from the string status, and nothing here keeps the two in
     * step.
     */
    private int newstatus;
    private List<Question> newsubject;
    /**
     * nexttype and beforetype share the NewSubj shape, one Question list per type slot, and each
     * is set on its own.
     */
    private NewSubj nexttype;
    private List<Question> update;

    private NewSubj beforetype;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Question> getNewsubject() {
        return newsubject;
    }

    public void setNewsubject(List<Question> newsubject) {
        this.newsubject = newsubject;
    }

    public List<Question> getUpdate() {
        return update;
    }

    public void setUpdate(List<Question> update) {
        this.update = update;
    }

    public int getNewstatus() {
        return newstatus;
    }

    public void setNewstatus(int newstatus) {
        this.newstatus = newstatus;
    }

    public NewSubj getNexttype() {
        return nexttype;
    }

    public void setNexttype(NewSubj nexttype) {
        this.nexttype = nexttype;
    }

    public NewSubj getBeforetype() {
        return beforetype;
    }

    public void setBeforetype(NewSubj beforetype) {
        this.beforetype = beforetype;
    }
}
