package com.evvizo.newtiku.model;

/**
 * Response of the question request: {"resultcode":"200","result":{"subjs":[Question...]}}.
 * result is a Question used only as the holder of subjs.
 */
public class QuestionResult {

    private String resultcode;
    private Question result;

    public String getResultcode() {
        return resultcode;
    }

    public Question getResult() {
        return result;
    }
}
