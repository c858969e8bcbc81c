/*
 * Carries the home reply: a code and message, a buyCardType string, two carousel lists of
 * AdCarouselBean that split slides by login state, and adActivityList, a list of
 * AdActivityListBean entries.
 */
package com.wellanex.howard.bean.home;

import java.util.List;

/**
 * 首页
 */
public class HomeInfo {
    private int code;
    private String msg;
    /**
     * buyCardType is a string rather than an int, so comparisons against it must use string
     * equality.
     */
    private String buyCardType;
    /**
     * notLoginTurnList and loginTurnList share one element type, so code handling one list handles
     * the other; which one to display is left to the caller.
     */
    private List<AdCarouselBean> notLoginTurnList;
    private List<AdCarouselBean> loginTurnList;
    private List<AdActivityListBean> adActivityList;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getBuyCardType() {
        return buyCardType;
    }

    public void setBuyCardType(String buyCardType) {
        this.buyCardType = buyCardType;
    }

    public List<AdCarouselBean> getNotLoginTurnList() {
        return notLoginTurnList;
    }

    public void setNotLoginTurnList(List<AdCarouselBean> notLoginTurnList) {
        this.notLoginTurnList = notLoginTurnList;
    }

    public List<AdCarouselBean> getLoginTurnList() {
        return loginTurnList;
    }

    public void setLoginTurnList(List<AdCarouselBean> loginTurnList) {
        this.loginTurnList = loginTurnList;
    }

    public List<AdActivityListBean> getAdActivityList() {
        return adActivityList;
    }

    public void setAdActivityList(List<AdActivityListBean> adActivityList) {
        this.adActivityList = adActivityList;
    }

    /**
     * Each activity entry has title and description text beside the image address and href, and,
     * unlike AdCarouselBean, no type field.
     */
    public static class AdActivityListBean {
        private String adTitle;
        private String adDesc;
        private String adUrl;
        private String adHref;

        public String getAdTitle() {
            return adTitle;
        }

        public void setAdTitle(String adTitle) {
            this.adTitle = adTitle;
        }

        public String getAdDesc() {
            return adDesc;
        }

        public void setAdDesc(String adDesc) {
            this.adDesc = adDesc;
        }

        public String getAdUrl() {
            return adUrl;
        }

        public void setAdUrl(String adUrl) {
            this.adUrl = adUrl;
        }

        public String getAdHref() {
            return adHref;
        }

        public void setAdHref(String adHref) {
            this.adHref = adHref;
        }
    }
}
