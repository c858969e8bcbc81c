/*
 * Carries the version-check reply: a code, a message and returnInfo, a list of ReturnInfoBean
 * entries describing a release. The outer class and the nested bean both implement Serializable,
 * which Java serialization needs for the list elements too, so the whole reply can be stored and
 * read back as one object.
 */
package com.wellanex.howard.update.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 版本信息（getVersion），缓存在 UPDATE_KEY
 */
public class UpdateInfo implements Serializable {

    private int code;
    private String msg;
    private List<ReturnInfoBean> returnInfo;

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

    public List<ReturnInfoBean> getReturnInfo() {
        return returnInfo;
    }

    public void setReturnInfo(List<ReturnInfoBean> returnInfo) {
        this.returnInfo = returnInfo;
    }

    /**
     * Every field but versionForce is a String, so numeric-looking fields such as versionCode must
     * be parsed before any comparison, and parsing fails on non-digit text.
     */
    public static class ReturnInfoBean implements Serializable {

        private String versionCode;
        private String versionName;
        private String versionSize;
        private String versionDesc;
        /**
         * versionForce is an int, so an unset value reads as 0.
         */
        private int versionForce;
        private String versionUrl;
        /**
         * homeFlag is a string, so tests against it need equals rather than ==.
         */
        private String homeFlag;

        public String getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getVersionSize() {
            return versionSize;
        }

        public void setVersionSize(String versionSize) {
            this.versionSize = versionSize;
        }

        public String getVersionDesc() {
            return versionDesc;
        }

        public void setVersionDesc(String versionDesc) {
            this.versionDesc = versionDesc;
        }

        public int getVersionForce() {
            return versionForce;
        }

        public void setVersionForce(int versionForce) {
            this.versionForce = versionForce;
        }

        public String getVersionUrl() {
            return versionUrl;
        }

        public void setVersionUrl(String versionUrl) {
            this.versionUrl = versionUrl;
        }

        public String getHomeFlag() {
            return homeFlag;
        }

        public void setHomeFlag(String homeFlag) {
            this.homeFlag = homeFlag;
        }
    }
}
