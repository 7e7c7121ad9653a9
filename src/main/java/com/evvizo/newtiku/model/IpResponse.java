package com.evvizo.newtiku.model;

/**
 * IP lookup response: {"ip":"203.0.113.7"}.
 */
public class IpResponse {

    private String ip;

    public String getIp() {
        return ip;
    }
}
