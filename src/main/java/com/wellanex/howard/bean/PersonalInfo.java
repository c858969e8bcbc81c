/*
 * Carries a status code, a message and a list of user records, each holding contact details,
 * balances, counters and identity and bank card strings. Both the wrapper and the record implement
 * Serializable with no transient fields, so serializing the wrapper writes every field, including
 * the ID and card strings. Neither declares a serialVersionUID, so the JVM derives one from the
 * class shape and adding or removing a field makes earlier serialized copies fail to load with
 * InvalidClassException. Reading a record through getReturnInfo().get(0) needs a null and size
 * check first.
 */
package com.wellanex.howard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息（getSingleUser），缓存在 PERSONAL_KEY
 */
public class PersonalInfo implements Serializable {

    /**
     * Status code of the response, kept beside msg; the data in returnInfo should only be trusted
     * once the caller has checked this value.
     */
    private int code;
    private String msg;
    /**
     * A list even though it holds user records; it may be null or empty.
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
     * Every field here is included when the object is serialized, since none is marked transient.
     */
    public static class ReturnInfoBean implements Serializable {

        private String userPhone;
        private String userName;
        private String portraitUrl;
        /**
         * wallet and redPacket are doubles, so amounts like 0.1 are held only approximately;
         * format them to a fixed number of decimals before showing or comparing.
         */
        private double wallet;
        private double redPacket;
        /**
         * gold and integral are whole-number ints, defaulting to 0 when not set.
         */
        private int gold;
        private int integral;
        private String agent;
        /**
         * Int count defaulting to 0, so a missing value reads the same as zero.
         */
        private int unMsgCount;
        /**
         * Kept as a String rather than a boolean, so checks must compare the text.
         */
        private String lotteryFlag;
        /**
         * The identity and bank card fields from cardId through bankCard are plain strings with no
         * masking or format checks here.
         */
        private String cardId;
        private String compellation;
        private String idNumber;
        private String cardholder;
        private String depositBank;
        private String bankCard;

        public String getUserPhone() {
            return userPhone;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPortraitUrl() {
            return portraitUrl;
        }

        public void setPortraitUrl(String portraitUrl) {
            this.portraitUrl = portraitUrl;
        }

        public double getWallet() {
            return wallet;
        }

        public void setWallet(double wallet) {
            this.wallet = wallet;
        }

        public double getRedPacket() {
            return redPacket;
        }

        public void setRedPacket(double redPacket) {
            this.redPacket = redPacket;
        }

        public int getGold() {
            return gold;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }

        public int getIntegral() {
            return integral;
        }

        public void setIntegral(int integral) {
            this.integral = integral;
        }

        public String getAgent() {
            return agent;
        }

        public void setAgent(String agent) {
            this.agent = agent;
        }

        public int getUnMsgCount() {
            return unMsgCount;
        }

        public void setUnMsgCount(int unMsgCount) {
            this.unMsgCount = unMsgCount;
        }

        public String getLotteryFlag() {
            return lotteryFlag;
        }

        public void setLotteryFlag(String lotteryFlag) {
            this.lotteryFlag = lotteryFlag;
        }

        public String getCardId() {
            return cardId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public String getCompellation() {
            return compellation;
        }

        public void setCompellation(String compellation) {
            this.compellation = compellation;
        }

        public String getIdNumber() {
            return idNumber;
        }

        public void setIdNumber(String idNumber) {
            this.idNumber = idNumber;
        }

        public String getCardholder() {
            return cardholder;
        }

        public void setCardholder(String cardholder) {
            this.cardholder = cardholder;
        }

        public String getDepositBank() {
            return depositBank;
        }

        public void setDepositBank(String depositBank) {
            this.depositBank = depositBank;
        }

        public String getBankCard() {
            return bankCard;
        }

        public void setBankCard(String bankCard) {
            this.bankCard = bankCard;
        }
    }
}
