/*
 * Carries one transaction record as six String fields, filled by the six-argument constructor or
 * by setters after the empty constructor leaves them null. It implements BillInterface alongside
 * RedPacketBill. Unlike RedPacketBill it does not override toString, so printing it shows Object's
 * default text instead of field values.
 */
package com.wellanex.howard.bean;

public class WalletBill implements BillInterface
{
    /**
     * userId (用户标识)
     * walletId (流水号)
     * dealSum (交易金额)
     * dealType (交易类型)
     * createDate (交易时间)
     * dealDesc (交易描述)
     */
    private String userId;
    private String walletId;
    private String dealSum;
    private String dealType;
    private String createDate;
    private String dealDesc;

    public WalletBill()
    {

    }

    /**
     * The order is userId, walletId, then amount, type, date and description. Every parameter is a
     * String, so swapping any two still compiles and the mistake only shows up at runtime.
     */
    public WalletBill(String userId, String walletId, String dealSum, String dealType, String createDate, String dealDesc)
    {
        this.userId = userId;
        this.walletId = walletId;
        this.dealSum = dealSum;
        this.dealType = dealType;
        this.createDate = createDate;
        this.dealDesc = dealDesc;
    }


    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void setWalletId(String walletId)
    {
        this.walletId = walletId;
    }

    public void setDealSum(String dealSum)
    {
        this.dealSum = dealSum;
    }

    public void setDealType(String dealType)
    {
        this.dealType = dealType;
    }

    public void setCreateDate(String createDate)
    {
        this.createDate = createDate;
    }

    public void setDealDesc(String dealDesc)
    {
        this.dealDesc = dealDesc;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getWalletId()
    {
        return walletId;
    }

    public String getDealSum()
    {
        return dealSum;
    }

    public String getDealType()
    {
        return dealType;
    }

    public String getCreateDate()
    {
        return createDate;
    }

    public String getDealDesc()
    {
        return dealDesc;
    }
}
