/*
 * Records one gold-ledger entry as six strings (user id, entry id, amount, type, creation date and
 * description) and implements BillInterface, so it can be held wherever that type is expected. It
 * mirrors IntegralBill, but its constructor lists userId before goldId, while IntegralBill puts
 * its own id first.
 */
package com.wellanex.howard.bean;

/**
 * **钱账单实体类 **
 */
public class GoldBill implements BillInterface {
    private String userId;

    private String goldId;

    /**
     * dealSum is text, so sign, decimals and format are whatever the setter was given; no
     * arithmetic happens here.
     */
    private String dealSum;

    private String dealType;

    private String createDate;

    private String dealDesc;

    public GoldBill() {

    }

    /**
     * Order is userId, goldId, dealSum, dealType, createDate, dealDesc; swapping the two ids still
     * compiles, since both are Strings.
     */
    public GoldBill(String userId, String goldId, String dealSum, String dealType, String createDate, String dealDesc) {
        this.userId = userId;
        this.goldId = goldId;
        this.dealSum = dealSum;
        this.dealType = dealType;
        this.createDate = createDate;
        this.dealDesc = dealDesc;
    }

    @Override
    public String toString() {
        return "GoldBill{" +
                "userId='" + userId + '\'' +
                ", goldId='" + goldId + '\'' +
                ", dealSum='" + dealSum + '\'' +
                ", dealType='" + dealType + '\'' +
                ", createDate='" + createDate + '\'' +
                ", dealDesc='" + dealDesc + '\'' +
                '}';
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGoldId() {
        return goldId;
    }

    public void setGoldId(String goldId) {
        this.goldId = goldId;
    }

    public String getDealSum() {
        return dealSum;
    }

    public void setDealSum(String dealSum) {
        this.dealSum = dealSum;
    }

    public String getDealType() {
        return dealType;
    }

    public void setDealType(String dealType) {
        this.dealType = dealType;
    }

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
}
