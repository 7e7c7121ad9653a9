/*
 * Serializable bean for one audio stream's sampling rate, bitrate and a string field, read and
 * written only through plain getters and setters.
 */
package com.evvizo.newtiku.model;

import java.io.Serializable;

public class AudioStreamList implements Serializable {
    private int samplingRate;
    /**
     * The bitrate is a long while the sampling rate is an int, so bitrates above the int range
     * still fit.
     */
    private long bitrate;
    private String wmapro;

    public int getSamplingRate() {
        return samplingRate;
    }

    public void setSamplingRate(int samplingRate) {
        this.samplingRate = samplingRate;
    }

    public long getBitrate() {
        return bitrate;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public String getWmapro() {
        return wmapro;
    }

    public void setWmapro(String wmapro) {
        this.wmapro = wmapro;
    }
}
