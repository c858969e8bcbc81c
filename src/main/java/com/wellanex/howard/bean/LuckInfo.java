/*
 * Holds an int code, a message and a list of LuckBean records, each carrying commodity, winner,
 * timing, count, id, red-packet and description fields. Both the outer class and LuckBean are
 * Serializable, so a whole LuckInfo and its list can be serialized together as long as the list
 * implementation supports it. Values come in through setters only, because neither class declares
 * a constructor beyond the implicit no-argument one.
 */
package com.wellanex.howard.bean;

import java.io.Serializable;
import java.util.List;

public class LuckInfo implements Serializable {
    private int code;
    private String msg;
    /**
     * Null until setReturnInfo runs, in which case toString prints returnInfo=null; the getter
     * returns the held list itself, so edits made through it change this object.
     */
    private List<LuckBean> returnInfo;

    @Override
    public String toString() {
        return "LuckInfo{" +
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

    public List<LuckBean> getReturnInfo() {
        return returnInfo;
    }

    public void setReturnInfo(List<LuckBean> returnInfo) {
        this.returnInfo = returnInfo;
    }

    /**
     * LuckBean must stay Serializable, because LuckInfo is Serializable and its list holds
     * LuckBean objects; a non-serializable element would make writing the outer object fail with
     * NotSerializableException.
     */
    public static class LuckBean implements Serializable {
        private int buyNumber;
        private String winUserImg;
        private String commodityName;
        /**
         * commodityPrice is a whole-number int, so a fractional price cannot be held here.
         */
        private int commodityPrice;
        private String showName;
        private String winUserName;
        /**
         * status is an int with no named constants here, so its meaning rests on the values a
         * caller assigns; unset, it reads 0.
         */
        private int status;
        /**
         * openTime and finishTime are stored as given text; this class neither parses nor compares
         * them.
         */
        private String openTime;
        private String finishTime;
        private String img;
        private int remaineWishingNo;
        /**
         * countDown is text while remaineWishingNo is an int, and neither is parsed or decremented
         * in this class.
         */
        private String countDown;
        /**
         * commodityId, activityId, exchangeId and shareOrderId are ints, so an id absent when the
         * object was filled reads 0, not null.
         */
        private int commodityId;
        private int activityId;
        private int exchangeId;
        private int shareOrderId;
        /**
         * redPacket is an int here, whereas AccountInfo and IncomeInfo keep a field of the same
         * name as a String, so values cannot be copied between them without conversion.
         */
        private int redPacket;
        private String shareOrderDesc;
        private String exchangeDesc;

        /**
         * String fields are quoted except shareOrderDesc and exchangeDesc, which print bare; for
         * example, an unset shareOrderDesc appears as shareOrderDesc=null, while an unset openTime
         * appears as openTime='null'.
         */
        @Override
        public String toString() {
            return "LuckBean{" +
                    "buyNumber=" + buyNumber +
                    ", winUserImg='" + winUserImg + '\'' +
                    ", commodityName='" + commodityName + '\'' +
                    ", commodityPrice=" + commodityPrice +
                    ", showName='" + showName + '\'' +
                    ", winUserName='" + winUserName + '\'' +
                    ", status=" + status +
                    ", openTime='" + openTime + '\'' +
                    ", finishTime='" + finishTime + '\'' +
                    ", img='" + img + '\'' +
                    ", remaineWishingNo=" + remaineWishingNo +
                    ", countDown='" + countDown + '\'' +
                    ", commodityId=" + commodityId +
                    ", activityId=" + activityId +
                    ", exchangeId=" + exchangeId +
                    ", shareOrderId=" + shareOrderId +
                    ", redPacket=" + redPacket +
                    ", shareOrderDesc=" + shareOrderDesc +
                    ", exchangeDesc=" + exchangeDesc +
                    '}';
        }

        public int getBuyNumber() {
            return buyNumber;
        }

        public void setBuyNumber(int buyNumber) {
            this.buyNumber = buyNumber;
        }

        public String getWinUserImg() {
            return winUserImg;
        }

        public void setWinUserImg(String winUserImg) {
            this.winUserImg = winUserImg;
        }

        public String getCommodityName() {
            return commodityName;
        }

        public void setCommodityName(String commodityName) {
            this.commodityName = commodityName;
        }

        public int getCommodityPrice() {
            return commodityPrice;
        }

        public void setCommodityPrice(int commodityPrice) {
            this.commodityPrice = commodityPrice;
        }

        public String getShowName() {
            return showName;
        }

        public void setShowName(String showName) {
            this.showName = showName;
        }

        public String getWinUserName() {
            return winUserName;
        }

        public void setWinUserName(String winUserName) {
            this.winUserName = winUserName;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getOpenTime() {
            return openTime;
        }

        public void setOpenTime(String openTime) {
            this.openTime = openTime;
        }

        public String getFinishTime() {
            return finishTime;
        }

        public void setFinishTime(String finishTime) {
            this.finishTime = finishTime;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public int getRemaineWishingNo() {
            return remaineWishingNo;
        }

        public void setRemaineWishingNo(int remaineWishingNo) {
            this.remaineWishingNo = remaineWishingNo;
        }

        public String getCountDown() {
            return countDown;
        }

        public void setCountDown(String countDown) {
            this.countDown = countDown;
        }

        public int getCommodityId() {
            return commodityId;
        }

        public void setCommodityId(int commodityId) {
            this.commodityId = commodityId;
        }

        public int getActivityId() {
            return activityId;
        }

        public void setActivityId(int activityId) {
            this.activityId = activityId;
        }

        public int getExchangeId() {
            return exchangeId;
        }

        public void setExchangeId(int exchangeId) {
            this.exchangeId = exchangeId;
        }

        public int getShareOrderId() {
            return shareOrderId;
        }

        public void setShareOrderId(int shareOrderId) {
            this.shareOrderId = shareOrderId;
        }

        public int getRedPacket() {
            return redPacket;
        }

        public void setRedPacket(int redPacket) {
            this.redPacket = redPacket;
        }

        public String getShareOrderDesc() {
            return shareOrderDesc;
        }

        public void setShareOrderDesc(String shareOrderDesc) {
            this.shareOrderDesc = shareOrderDesc;
        }

        public String getExchangeDesc() {
            return exchangeDesc;
        }

        public void setExchangeDesc(String exchangeDesc) {
            this.exchangeDesc = exchangeDesc;
        }
    }
}
