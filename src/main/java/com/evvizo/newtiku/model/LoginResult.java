/*
 * Gson target for login: the status code and, on success, the user's UserInfo.
 */
package com.evvizo.newtiku.model;

/**
 * Login response: {"resultCode":0,"result":{UserInfo}}; 0 = success.
 */
public class LoginResult {

    private int resultCode;
    private UserInfo result;

    public int getResultCode() {
        return resultCode;
    }

    public UserInfo getResult() {
        return result;
    }
}
