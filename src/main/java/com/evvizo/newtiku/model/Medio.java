package com.evvizo.newtiku.model;

import java.io.Serializable;

/**
 * Element of MedioResult.result; no member is read by the app.
 */
public class Medio implements Serializable {

    private static final long serialVersionUID = 1L;
}
