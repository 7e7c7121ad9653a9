/*
 * Serializable response bean holding an int result code and a single OrderInfo result.
 */
package com.evvizo.newtiku.model;

import java.io.Serializable;

public class OrderResponse implements Serializable {


    private OrderInfo result;
    private int resultcode;

    public int getResultcode() {
        return resultcode;
    }

    public void setResultcode(int resultcode) {
        this.resultcode = resultcode;
    }

    /**
     * Returns the stored reference, which is null until setResult is called.
     */
    public OrderInfo getResult() {
        return result;
    }

    public void setResult(OrderInfo result) {
        this.result = result;
    }
}
