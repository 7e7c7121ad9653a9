package com.evvizo.newtiku.model;

import java.io.Serializable;

/**
 * The logged-in user: the "result" of the login response, stored under prefs "userinfos".
 * username and pwd are filled in by the client after login.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String username;
    private String pwd;
    private String token;
    /**
     * Category code; NewVideo.categoryCode is vtitle without its first char, so it must not be empty.
     */
    private String vtitle;
    private String groupid;
    private String grouptitle;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getToken() {
        return token;
    }

    public String getVtitle() {
        return vtitle;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getGrouptitle() {
        return grouptitle;
    }
}
