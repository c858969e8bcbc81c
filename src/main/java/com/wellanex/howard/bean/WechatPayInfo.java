/*
 * Holds the parameters of one WeChat Pay request, all fixed in a single constructor with no
 * setters. Six of the values have getters for the code that builds the payment call.
 */
package com.wellanex.howard.bean;

/**
 * 微信支付参数
 */
public class WechatPayInfo {
    private int id;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    /**
     * Kept as a String, so it is passed on as given without numeric conversion.
     */
    private String timestamp;
    private String appId;
    private String packageValue;
    private String sign;
    private String orderNo;

    /**
     * Arguments are positional and eight of the nine are Strings, so swapping two still compiles;
     * keep call sites in exactly this order.
     */
    public WechatPayInfo(int id, String partnerId, String prepayId, String nonceStr, String timestamp, String appId, String packageValue, String sign, String orderNo) {
        this.id = id;
        this.partnerId = partnerId;
        this.prepayId = prepayId;
        this.nonceStr = nonceStr;
        this.timestamp = timestamp;
        this.appId = appId;
        this.packageValue = packageValue;
        this.sign = sign;
        this.orderNo = orderNo;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
