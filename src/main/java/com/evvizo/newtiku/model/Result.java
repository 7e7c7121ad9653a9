package com.evvizo.newtiku.model;

/**
 * Plain response of register / change password / profile upload:
 * {"resultCode":0,"result":"message"}; 0 = success.
 */
public class Result {

    private int resultCode;
    private String result;

    public int getResultCode() {
        return resultCode;
    }

    public String getResult() {
        return result;
    }
}
