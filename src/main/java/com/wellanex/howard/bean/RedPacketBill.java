/*
 * Carries one transaction record as six String fields. They are set either all at once through the
 * six-argument constructor, or one by one through setters after the empty constructor leaves them
 * null. The amount is held as text, so any arithmetic needs the caller to parse it first.
 * Implementing BillInterface lets it stand alongside WalletBill wherever that type is expected.
 */
package com.wellanex.howard.bean;

public class RedPacketBill implements BillInterface
{
    /**
     * redPacketId (流水号)
     * userId (用户标识)
     * dealSum (交易金额)
     * dealType (交易类型)
     * createDate (交易时间)
     * dealDesc (交易描述)
     */
    private String redPacketId;
    private String userId;
    private String dealSum;
    private String dealType;
    private String createDate;
    private String dealDesc;

    public RedPacketBill()
    {

    }

    /**
     * The argument order is redPacketId, userId, dealSum, dealType, createDate, dealDesc.
     * WalletBill's constructor puts userId before walletId, so copying a call between the two
     * silently swaps the first two values, because all of them are Strings.
     */
    public RedPacketBill(String redPacketId, String userId, String dealSum, String dealType, String
            createDate, String dealDesc)
    {
        this.redPacketId = redPacketId;
        this.userId = userId;
        this.dealSum = dealSum;
        this.dealType = dealType;
        this.createDate = createDate;
        this.dealDesc = dealDesc;
    }

    @Override
    public String toString()
    {
        // Every field is quoted, including dealSum, so a null field prints as 'null'.
        return "RedPacketBill{" +
                "redPacketId='" + redPacketId + '\'' +
                ", userId='" + userId + '\'' +
                ", dealSum='" + dealSum + '\'' +
                ", dealType='" + dealType + '\'' +
                ", createDate='" + createDate + '\'' +
                ", dealDesc='" + dealDesc + '\'' +
                '}';
    }

    public void setRedPacketId(String redPacketId)
    {
        this.redPacketId = redPacketId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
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

    public String getRedPacketId()
    {
        return redPacketId;
    }

    public String getUserId()
    {
        return userId;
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
