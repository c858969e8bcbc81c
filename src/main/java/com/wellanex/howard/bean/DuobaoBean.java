/*
 * Holds an id and a token, both as strings; each stays null until its setter runs.
 */
package com.wellanex.howard.bean;

/**
 * 夺宝用户
 */
public class DuobaoBean {
    private String id;
    private String token;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
