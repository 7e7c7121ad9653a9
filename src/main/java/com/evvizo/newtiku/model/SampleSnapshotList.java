package com.evvizo.newtiku.model;

import java.io.Serializable;

/**
 * Element of SampleSnapshotInfo.sampleSnapshotList; no member is read by the app.
 */
public class SampleSnapshotList implements Serializable {

    private static final long serialVersionUID = 1L;
}
