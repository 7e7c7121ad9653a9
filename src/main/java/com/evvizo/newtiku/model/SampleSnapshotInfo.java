/*
 * Serializable wrapper around a single list of SampleSnapshotList entries, exposed through a plain
 * getter and setter.
 */
package com.evvizo.newtiku.model;

import java.io.Serializable;
import java.util.List;

public class SampleSnapshotInfo implements Serializable {
    private List<SampleSnapshotList> sampleSnapshotList;

    /**
     * Returns null when no list has been set.
     */
    public List<SampleSnapshotList> getSampleSnapshotList() {
        return sampleSnapshotList;
    }

    public void setSampleSnapshotList(List<SampleSnapshotList> sampleSnapshotList) {
        this.sampleSnapshotList = sampleSnapshotList;
    }
}
