/*
 * Wraps an int code and a message around a list of ReturnMsgBean entries, each holding a type, a
 * flag, an id, a title, a description, an image string, a link string and a log title. It is a
 * plain getter/setter holder with no toString and no Serializable marker, unlike several sibling
 * beans.
 */
package com.wellanex.howard.bean;

import java.util.List;

public class FindInfo {
    private int code;
    private String msg;
    /**
     * Stays null until setReturnMsg is called; the getter hands back the same list object, so
     * changes made through it show up here.
     */
    private List<ReturnMsgBean> returnMsg;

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

    public List<ReturnMsgBean> getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(List<ReturnMsgBean> returnMsg) {
        this.returnMsg = returnMsg;
    }

    /**
     * Being static, entries can be built without a FindInfo instance; its int fields read 0 until
     * set.
     */
    public static class ReturnMsgBean {
        private int findType;
        private int findFlag;
        private String findTitle;
        private String findDesc;
        /**
         * findImg and findUrl are kept as raw strings; nothing here checks their form.
         */
        private String findImg;
        private String findUrl;
        private String logTitle;
        private int findId;

        public String getFindDesc() {
            return findDesc;
        }

        public void setFindDesc(String findDesc) {
            this.findDesc = findDesc;
        }

        public int getFindType() {
            return findType;
        }

        public void setFindType(int findType) {
            this.findType = findType;
        }

        public int getFindFlag() {
            return findFlag;
        }

        public void setFindFlag(int findFlag) {
            this.findFlag = findFlag;
        }

        public String getFindTitle() {
            return findTitle;
        }

        public void setFindTitle(String findTitle) {
            this.findTitle = findTitle;
        }

        public String getFindUrl() {
            return findUrl;
        }

        public void setFindUrl(String findUrl) {
            this.findUrl = findUrl;
        }

        public String getLogTitle() {
            return logTitle;
        }

        public void setLogTitle(String logTitle) {
            this.logTitle = logTitle;
        }

        public int getFindId() {
            return findId;
        }

        public void setFindId(int findId) {
            this.findId = findId;
        }

        public String getFindImg() {
            return findImg;
        }

        public void setFindImg(String findImg) {
            this.findImg = findImg;
        }
    }
}
