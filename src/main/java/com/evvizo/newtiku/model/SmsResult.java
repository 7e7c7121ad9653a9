package com.evvizo.newtiku.model;

/**
 * SMS code response: {"code":200}; 200 = sent.
 */
public class SmsResult {

    private int code;

    public int getCode() {
        return code;
    }
}
