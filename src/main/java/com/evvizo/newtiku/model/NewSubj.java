/*
 * Serializable grouping of Question lists into five fixed slots, type1 to type5, each with its own
 * getter and setter. ChangeResult holds two of these, as nexttype and beforetype.
 */
package com.evvizo.newtiku.model;

import java.io.Serializable;
import java.util.List;

public class NewSubj implements Serializable {

    /**
     * The slots are declared out of numeric order, but each accessor reads and writes only the
     * field that matches its number.
     */
    private List<Question> type1;
    private List<Question> type3;
    private List<Question> type2;
    private List<Question> type4;
    private List<Question> type5;

    /**
     * Every getter returns the stored list itself, or null when unset, with no empty-list default.
     */
    public List<Question> getType1() {
        return type1;
    }

    public void setType1(List<Question> type1) {
        this.type1 = type1;
    }

    public List<Question> getType3() {
        return type3;
    }

    public void setType3(List<Question> type3) {
        this.type3 = type3;
    }

    public List<Question> getType2() {
        return type2;
    }

    public void setType2(List<Question> type2) {
        this.type2 = type2;
    }

    public List<Question> getType4() {
        return type4;
    }

    public void setType4(List<Question> type4) {
        this.type4 = type4;
    }

    public List<Question> getType5() {
        return type5;
    }

    public void setType5(List<Question> type5) {
        this.type5 = type5;
    }
}
