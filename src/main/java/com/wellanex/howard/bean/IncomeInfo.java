/*
 * Holds an int code, a message and a list of ReturnInfoBean summaries. Each summary carries
 * red-packet and gold figures as text and an int, plus a list of IncomeBean line items, each with
 * a double amount, date, description and phone text. The three levels nest as static classes, so
 * each can be built and filled on its own through setters, and toString at each level reaches the
 * level below by concatenating its list. No level is Serializable.
 */
package com.wellanex.howard.bean;

import java.util.List;

public class IncomeInfo {
    /**
     * Concatenating returnInfo calls the list's own toString, which for the standard collections
     * prints each ReturnInfoBean's toString in turn; a null list prints as returnInfo=null.
     */
    @Override
    public String toString() {
        return "IncomeInfo{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", returnInfo=" + returnInfo +
                '}';
    }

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
     * gold is an int and reads 0 when unset, while the neighbouring sums are strings that read
     * null when unset.
     */
    public static class ReturnInfoBean {

        private String redPacket;
        private int gold;

        /**
         * redPacket and the sums are printed in quotes, but gold and the nested list print bare,
         * for example gold=0 and redpacketList=null when neither was set.
         */
        @Override
        public String toString() {
            return "ReturnInfoBean{" +
                    "redPacket='" + redPacket + '\'' +
                    ", gold=" + gold +
                    ", dealSumS='" + dealSumS + '\'' +
                    ", dealSumDay='" + dealSumDay + '\'' +
                    ", goldSum='" + goldSum + '\'' +
                    ", goldSumDay='" + goldSumDay + '\'' +
                    ", redpacketList=" + redpacketList +
                    '}';
        }

        private String dealSumS;
        private String dealSumDay;
        private String goldSum;
        private String goldSumDay;
        /**
         * Null until set; the getter returns the held list itself, not a copy.
         */
        private List<IncomeBean> redpacketList;

        public String getRedPacket() {
            return redPacket;
        }

        public void setRedPacket(String redPacket) {
            this.redPacket = redPacket;
        }

        public int getGold() {
            return gold;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }

        public String getDealSumS() {
            return dealSumS;
        }

        public void setDealSumS(String dealSumS) {
            this.dealSumS = dealSumS;
        }

        public String getDealSumDay() {
            return dealSumDay;
        }

        public void setDealSumDay(String dealSumDay) {
            this.dealSumDay = dealSumDay;
        }

        public String getGoldSum() {
            return goldSum;
        }

        public void setGoldSum(String goldSum) {
            this.goldSum = goldSum;
        }

        public String getGoldSumDay() {
            return goldSumDay;
        }

        public void setGoldSumDay(String goldSumDay) {
            this.goldSumDay = goldSumDay;
        }

        public List<IncomeBean> getRedpacketList() {
            return redpacketList;
        }

        public void setRedpacketList(List<IncomeBean> redpacketList) {
            this.redpacketList = redpacketList;
        }

        /**
         * dealSum is a double, so setting 12.5 prints dealSum=12.5, while an unset amount prints
         * dealSum=0.0.
         */
        public static class IncomeBean {
            @Override
            public String toString() {
                return "IncomeBean{" +
                        "dealSum=" + dealSum +
                        ", createDate='" + createDate + '\'' +
                        ", dealDesc='" + dealDesc + '\'' +
                        ", userPhones='" + userPhones + '\'' +
                        '}';
            }

            private double dealSum;
            private String createDate;

            public double getDealSum() {
                return dealSum;
            }

            public void setDealSum(double dealSum) {
                this.dealSum = dealSum;
            }

            private String dealDesc;
            private String userPhones;

            public String getCreateDate() {
                return createDate;
            }

            public void setCreateDate(String createDate) {
                this.createDate = createDate;
            }

            public String getDealDesc() {
                return dealDesc;
            }

            public void setDealDesc(String dealDesc) {
                this.dealDesc = dealDesc;
            }

            /**
             * userPhones is a single string; nothing here splits it into separate numbers.
             */
            public String getUserPhones() {
                return userPhones;
            }

            public void setUserPhones(String userPhones) {
                this.userPhones = userPhones;
            }
        }
    }
}
