/*
 * Holds a result made of an int code, a message, a portrait image address with its height and
 * width kept as strings, and a list of FlowTypeBean entries. Every field starts at its Java
 * default (0 or null) and changes only through its setter; nothing checks or converts the values.
 * Both classes implement Serializable and each gives a toString that lists all its fields, so the
 * nested list prints using each entry's own text.
 */
package com.wellanex.howard.bean.flow;

import java.io.Serializable;
import java.util.List;

public class FlowHandleInfo implements Serializable{
    private int code;
    private String msg;
    private String portraitUrl;
    /**
     * The picture height here and the width declared below are strings, stored exactly as given
     * with no parsing or arithmetic.
     */
    private String pictureHeight;

    /**
     * Null strings print as 'null' inside quotes, so a fresh instance gives code=0, msg='null' and
     * returnInfo=null. A set list prints through List.toString, which calls FlowTypeBean.toString
     * for each entry.
     */
    @Override
    public String toString() {
        return "FlowHandleInfo{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", pictureHeight='" + pictureHeight + '\'' +
                ", pictureWidth='" + pictureWidth + '\'' +
                ", portraitUrl='" + portraitUrl + '\'' +
                ", returnInfo=" + returnInfo +
                '}';
    }

    private String pictureWidth;

    /**
     * The setter stores the caller's list reference and the getter hands that same reference back,
     * so changes made through either side show in the other.
     */
    private List<FlowTypeBean> returnInfo;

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

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public List<FlowTypeBean> getReturnInfo() {
        return returnInfo;
    }

    public void setReturnInfo(List<FlowTypeBean> returnInfo) {
        this.returnInfo = returnInfo;
    }

    public String getPictureHeight() {
        return pictureHeight;
    }

    public void setPictureHeight(String pictureHeight) {
        this.pictureHeight = pictureHeight;
    }

    public String getPictureWidth() {
        return pictureWidth;
    }

    public void setPictureWidth(String pictureWidth) {
        this.pictureWidth = pictureWidth;
    }

    /**
     * One selectable entry of returnInfo. The selected flag is the only field with an explicit
     * start value, false, and only setSelected changes it.
     */
    public static class FlowTypeBean implements Serializable{
        @Override
        public String toString() {
            // The output begins with the label ReturnInfoBean rather than this class's own name,
            // then prints every field, with quotes around the string ones.
            return "ReturnInfoBean{" +
                    "specLevel='" + specLevel + '\'' +
                    ", specRule='" + specRule + '\'' +
                    ", specName='" + specName + '\'' +
                    ", specId=" + specId +
                    ", specDetails='" + specDetails + '\'' +
                    ", specType=" + specType +
                    ", selected=" + selected +
                    '}';
        }

        private String specLevel;
        private String specRule;
        private String specName;
        /**
         * specId and specType are ints, so they read 0 until set and cannot hold null.
         */
        private int specId;
        private String specDetails;
        private int specType;
        private boolean selected = false;

        public String getSpecLevel() {
            return specLevel;
        }

        public void setSpecLevel(String specLevel) {
            this.specLevel = specLevel;
        }

        public String getSpecRule() {
            return specRule;
        }

        public void setSpecRule(String specRule) {
            this.specRule = specRule;
        }

        public String getSpecName() {
            return specName;
        }

        public void setSpecName(String specName) {
            this.specName = specName;
        }

        public int getSpecId() {
            return specId;
        }

        public void setSpecId(int specId) {
            this.specId = specId;
        }

        public String getSpecDetails() {
            return specDetails;
        }

        public void setSpecDetails(String specDetails) {
            this.specDetails = specDetails;
        }

        public int getSpecType() {
            return specType;
        }

        public void setSpecType(int specType) {
            this.specType = specType;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
