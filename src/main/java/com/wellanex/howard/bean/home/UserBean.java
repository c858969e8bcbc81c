/*
 * Plain data holder for a response made of an integer code, a message string and a list of
 * per-user records. Each nested ReturnInfoBean record carries a user id, a wallet amount held as a
 * double, flowTotal and flowLeft as strings, an unMsgCount count, and mifiId, orderStatus and
 * cardId strings. Every member is a private field with a matching getter and setter, and no
 * accessor checks or converts anything, so whatever is set, null included, is returned unchanged.
 */
package com.wellanex.howard.bean.home;

import java.util.List;

public class UserBean {

    private int code;
    private String msg;
    /**
     * Null until setReturnInfo is called; the getter returns the same list reference, so changes
     * made through it show up in this object.
     */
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
     * Static nested class, so it can be created without an enclosing UserBean; it is a different
     * type from DeviceReturnInfo.ReturnInfoBean despite the shared name.
     */
    public static class ReturnInfoBean {

        private int userId;
        /**
         * Binary floating point, so sums are not exact decimals: 0.1 plus 0.2 gives
         * 0.30000000000000004.
         */
        private double wallet;
        /**
         * flowTotal and flowLeft are strings, so comparing them as numbers needs parsing first.
         */
        private String flowTotal;
        private String flowLeft;
        private int unMsgCount;
        private String mifiId;
        private String orderStatus;
        private String cardId;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public double getWallet() {
            return wallet;
        }

        public void setWallet(double wallet) {
            this.wallet = wallet;
        }

        public String getFlowTotal() {
            return flowTotal;
        }

        public void setFlowTotal(String flowTotal) {
            this.flowTotal = flowTotal;
        }

        public String getFlowLeft() {
            return flowLeft;
        }

        public void setFlowLeft(String flowLeft) {
            this.flowLeft = flowLeft;
        }

        public int getUnMsgCount() {
            return unMsgCount;
        }

        public void setUnMsgCount(int unMsgCount) {
            this.unMsgCount = unMsgCount;
        }

        public String getCardId() {
            return cardId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public String getMifiId() {
            return mifiId;
        }

        public void setMifiId(String mifiId) {
            this.mifiId = mifiId;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(String orderStatus) {
            this.orderStatus = orderStatus;
        }
    }
}
