/*
 * Holds a status code and one ad picture's URL with its width and height.
 */
package com.wellanex.howard.bean;

/**
 * 登录页广告图
 */
public class LoginAd {
    private int code;
    private String pictureUrl;
    /**
     * Width and height are strings, so a caller needing pixel sizes must parse them and handle
     * null or non-numeric text before using them for layout.
     */
    private String pictureWidth;
    private String pictureHeight;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getPictureWidth() {
        return pictureWidth;
    }

    public void setPictureWidth(String pictureWidth) {
        this.pictureWidth = pictureWidth;
    }

    public String getPictureHeight() {
        return pictureHeight;
    }

    public void setPictureHeight(String pictureHeight) {
        this.pictureHeight = pictureHeight;
    }
}
