/*
 * Records one points-ledger entry as six strings (points id, user id, amount, type, creation date
 * and description) and implements BillInterface, so it can be held wherever that type is expected.
 * Its fields mirror GoldBill's one for one, though its accessors are grouped with the setters
 * first.
 */
package com.wellanex.howard.bean;

/**
 * **积分账单实体类**
 */
public class IntegralBill implements BillInterface {
    private String integralId;// 积分ID
    private String userId;// 用户ID
    /**
     * The total is text, so "100" and "100.0" are kept exactly as given, and no sum is checked or
     * computed here.
     */
    private String integralSum;// 积分总额
    private String integralType;// 积分类别
    private String createDate;// 创建时间
    private String integralDesc;// 描述

    public IntegralBill() {

    }

    /**
     * Takes integralId first and userId second, the reverse of GoldBill's constructor; as both are
     * Strings, a mix-up compiles and only shows in the stored values.
     */
    public IntegralBill(String integralId, String userId, String integralSum, String integralType, String createDate, String integralDesc) {
        this.integralId = integralId;
        this.userId = userId;
        this.integralSum = integralSum;
        this.integralType = integralType;
        this.createDate = createDate;
        this.integralDesc = integralDesc;
    }

    /**
     * Quotes every field, so an entry with no description set ends with integralDesc='null'.
     */
    @Override
    public String toString() {
        return "IntegralBill{" +
                "integralId='" + integralId + '\'' +
                ", userId='" + userId + '\'' +
                ", integralSum='" + integralSum + '\'' +
                ", integralType='" + integralType + '\'' +
                ", createDate='" + createDate + '\'' +
                ", integralDesc='" + integralDesc + '\'' +
                '}';
    }

    public void setIntegralId(String integralId) {
        this.integralId = integralId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIntegralSum(String integralSum) {
        this.integralSum = integralSum;
    }

    public void setIntegralType(String integralType) {
        this.integralType = integralType;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setIntegralDesc(String integralDesc) {
        this.integralDesc = integralDesc;
    }

    public String getIntegralId() {
        return integralId;
    }

    public String getUserId() {
        return userId;
    }

    public String getIntegralSum() {
        return integralSum;
    }

    public String getIntegralType() {
        return integralType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getIntegralDesc() {
        return integralDesc;
    }
}
