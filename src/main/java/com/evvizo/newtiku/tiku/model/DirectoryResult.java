package com.evvizo.newtiku.tiku.model;

import java.io.Serializable;

/**
 * Response of the directory request: {"resultcode":"200","result":{"items":[Directory...]}}.
 * result is a Directory used as the root node (only its items are filled).
 */
public class DirectoryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String resultcode;
    private Directory result;

    public String getResultcode() {
        return resultcode;
    }

    public Directory getResult() {
        return result;
    }
}
