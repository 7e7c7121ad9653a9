package com.evvizo.newtiku.model;

import java.io.Serializable;

/**
 * Type of OrderResponse.result; no member is read by the app.
 */
public class OrderInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
