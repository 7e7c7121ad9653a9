/*
 * Gson target for a category's class list: resultcode carries the status and result the classes.
 */
package com.evvizo.newtiku.model;

import java.util.List;

/**
 * Class list of a category: {"resultcode":200,"result":[ClassInfo...]}.
 */
public class ClassResponse {

    private int resultcode;
    private List<ClassInfo> result;

    public int getResultCode() {
        return resultcode;
    }

    public List<ClassInfo> getResult() {
        return result;
    }
}
