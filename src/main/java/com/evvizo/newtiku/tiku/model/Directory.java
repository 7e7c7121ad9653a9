package com.evvizo.newtiku.tiku.model;

import java.io.Serializable;
import java.util.List;

/**
 * One node of the subject directory tree (up to 4 levels), parsed by Gson (field names are the
 * JSON keys) and kept in the level tables. id is a numeric string, update_date a numeric
 * timestamp string; num/ised are the local progress (total / answered).
 */
public class Directory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private long identifier;
    private String name;
    private String abbreviate;
    private String update_date;
    /**
     * id of the parent directory, sent with it (the trees are stored flat, one table per level).
     */
    private String parentid;
    private List<Directory> items;
    private long num;
    private long ised;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbbreviate() {
        return abbreviate;
    }

    public void setAbbreviate(String abbreviate) {
        this.abbreviate = abbreviate;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public String getParentid() {
        return parentid;
    }

    /**
     * Children, may be null.
     */
    public List<Directory> getItems() {
        return items;
    }

    public void setNum(long num) {
        this.num = num;
    }

    public long getIsed() {
        return ised;
    }

    public void setIsed(long ised) {
        this.ised = ised;
    }
}
