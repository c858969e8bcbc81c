/*
 * Describes one carousel slide: an image address, an integer type and an href; HomeInfo reuses it
 * for both its logged-in and not-logged-in carousel lists.
 */
package com.wellanex.howard.bean.home;

/**
 * 轮播广告
 */
public class AdCarouselBean {
    private String adUrl;
    private int adType;
    private String adHref;

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getAdHref() {
        return adHref;
    }

    public void setAdHref(String adHref) {
        this.adHref = adHref;
    }
}
