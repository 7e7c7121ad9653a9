package com.evvizo.newtiku.model;

/**
 * Response of the question update request: {"resultcode":"200","result":{ChangeResult}}.
 */
public class SubjResult {

    private String resultcode;
    private ChangeResult result;

    public String getResultcode() {
        return resultcode;
    }

    public ChangeResult getResult() {
        return result;
    }
}
