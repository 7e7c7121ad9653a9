package com.evvizo.newtiku.model;

import java.io.Serializable;
import java.util.List;

/**
 * One question of a bank, parsed by Gson (field names are the JSON keys). Serializable only:
 * it must not also be Parcelable, or putExtra(String, Question) becomes ambiguous.
 * type: "1" 单项选择, "2" 多项选择, "3" 填空, "4" 简答, "5" 阅读 (sub-questions in subjs).
 */
public class Question implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private long identifier;
    private String update_date;
    private String type;
    private String subject;
    private String answer;
    private String analysis;
    private String a;
    private String b;
    private String c;
    private String d;
    private String e;
    private String f;
    private String g;
    private String h;
    /**
     * 阅读题的小题, null for the other types.
     */
    private List<Question> subjs;
    /**
     * id of the reading question a sub-question belongs to, sent with it (sub-questions are stored flat).
     */
    private String parentid;
    /**
     * Bank abbreviate the question was stored under (set by the local stores).
     */
    private String parentAbb;
    private double accuracy;
    private String collect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getIdentifier() {
        return identifier;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public String getType() {
        return type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnalysis() {
        return analysis;
    }

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }

    public String getD() {
        return d;
    }

    public String getE() {
        return e;
    }

    public String getF() {
        return f;
    }

    public String getG() {
        return g;
    }

    public String getH() {
        return h;
    }

    public List<Question> getSubjs() {
        return subjs;
    }

    public String getParentid() {
        return parentid;
    }

    public String getParentAbb() {
        return parentAbb;
    }

    public void setParentAbb(String parentAbb) {
        this.parentAbb = parentAbb;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public String getCollect() {
        return collect;
    }
}
