package com.evvizo.newtiku.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Error body of every endpoint: {"resultCode":int,"result":"message"} (the key "resultcode" is
 * read too). Also the success type of the session check (resultCode 200 = valid).
 */
public class ErrorResult implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName(value = "resultCode", alternate = {"resultcode"})
    private int resultCode;
    private String result;

    public int getResultCode() {
        return resultCode;
    }

    public String getResult() {
        return result;
    }
}
