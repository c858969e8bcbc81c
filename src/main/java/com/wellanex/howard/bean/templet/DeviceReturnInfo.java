/*
 * Serializable data holder for a response with an integer code, a message and a list of records.
 * Each record holds an integer status, id and userId plus string flags, dates, a description and
 * express fields. Both the outer class and the nested ReturnInfoBean implement Serializable, so
 * the whole object graph can go through Java serialization as long as the list implementation is
 * serializable too. The outer toString appends the list, which calls each element's toString, so
 * one call yields a single nested text line for logging.
 */
package com.wellanex.howard.bean.templet;

import java.io.Serializable;
import java.util.List;

public class DeviceReturnInfo implements Serializable {

    private int code;
    private String msg;
    /**
     * Its elements are ReturnInfoBean instances, which also implement Serializable, so they travel
     * with the outer object when it is serialized.
     */
    private List<ReturnInfoBean> returnInfo;

    /**
     * String fields are wrapped in single quotes and numbers are not. For example, code 0 with msg
     * ok and a null list gives DeviceReturnInfo{code=0, msg='ok', returnInfo=null}.
     */
    @Override
    public String toString() {
        return "DeviceReturnInfo{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", returnInfo=" + returnInfo +
                '}';
    }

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
     * Static nested class distinct from UserBean.ReturnInfoBean even though the names match, so
     * imports must pick the intended one.
     */
    public static class ReturnInfoBean implements Serializable {

        /**
         * Only status, id and userId are ints and default to 0 when unset. All the other fields
         * are Strings that default to null, the dates included, so no date parsing happens here.
         */
        private int status;
        private String affirmFlag;
        private int id;
        private String affirmDate;
        private String issueDesc;
        private String assessFlag;
        private int userId;
        private String expressNo;
        private String expressFirm;
        private String createDate;

        /**
         * Lists every field in declaration order. An unset string such as expressNo prints as
         * expressNo='null' instead of being left out.
         */
        @Override
        public String toString() {
            return "ReturnInfoBean{" +
                    "status=" + status +
                    ", affirmFlag='" + affirmFlag + '\'' +
                    ", id=" + id +
                    ", affirmDate='" + affirmDate + '\'' +
                    ", issueDesc='" + issueDesc + '\'' +
                    ", assessFlag='" + assessFlag + '\'' +
                    ", userId=" + userId +
                    ", expressNo='" + expressNo + '\'' +
                    ", expressFirm='" + expressFirm + '\'' +
                    ", createDate='" + createDate + '\'' +
                    '}';
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getAffirmFlag() {
            return affirmFlag;
        }

        public void setAffirmFlag(String affirmFlag) {
            this.affirmFlag = affirmFlag;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAffirmDate() {
            return affirmDate;
        }

        public void setAffirmDate(String affirmDate) {
            this.affirmDate = affirmDate;
        }

        public String getIssueDesc() {
            return issueDesc;
        }

        public void setIssueDesc(String issueDesc) {
            this.issueDesc = issueDesc;
        }

        public String getAssessFlag() {
            return assessFlag;
        }

        public void setAssessFlag(String assessFlag) {
            this.assessFlag = assessFlag;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getExpressNo() {
            return expressNo;
        }

        public void setExpressNo(String expressNo) {
            this.expressNo = expressNo;
        }

        public String getExpressFirm() {
            return expressFirm;
        }

        public void setExpressFirm(String expressFirm) {
            this.expressFirm = expressFirm;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }
    }
}
