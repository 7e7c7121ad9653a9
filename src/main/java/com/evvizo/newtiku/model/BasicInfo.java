package com.evvizo.newtiku.model;

import java.io.Serializable;

/**
 * Type of Vedio.basicInfo; no member is read by the app.
 */
public class BasicInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
