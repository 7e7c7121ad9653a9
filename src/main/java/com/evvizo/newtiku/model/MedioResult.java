/*
 * Serializable response bean that pairs an int result code with a list of Medio items.
 */
package com.evvizo.newtiku.model;

import java.io.Serializable;
import java.util.List;

public class MedioResult implements Serializable {


    private int resultcode;
    private List<Medio> result;

    public int getResultcode() {
        return resultcode;
    }

    public void setResultcode(int resultcode) {
        this.resultcode = resultcode;
    }

    /**
     * Unlike the list getters in Live and Video, this one returns null when no list was set.
     */
    public List<Medio> getResult() {
        return result;
    }

    public void setResult(List<Medio> result) {
        this.result = result;
    }
}
