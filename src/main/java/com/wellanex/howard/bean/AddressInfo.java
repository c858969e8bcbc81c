/*
 * Carries one postal address tied to a user as strings: recipient, phone, province, city, region,
 * street details and a default marker. It is Serializable and is filled either by the
 * nine-argument constructor or by the empty constructor and setters; nothing here validates or
 * normalises a value.
 */
package com.wellanex.howard.bean;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, the ID of the serialized form is derived from the class
 * shape, so any field change stops data written before it from reading back.
 */
public class AddressInfo implements Serializable {
    private String addressId; // 地址ID
    private String userId;// 用户ID
    private String recipient;// 收件人
    private String recipientPhone;// 收件人电话
    private String province;// 省
    private String city; // 市
    private String region;// 区
    private String detailsAddress;// 详细地址
    /**
     * The flag is held as text with no check here, so nothing in this class stops two addresses
     * from carrying the same flag value.
     */
    private String defaultFlag;// 默认标志

    public AddressInfo() {

    }

    /**
     * Parameters map one-to-one onto the fields in declaration order; with nine Strings in a row,
     * a swapped pair such as city and region still compiles.
     */
    public AddressInfo(String addressId, String userId, String recipient, String recipientPhone, String province, String city, String region, String detailsAddress, String defaultFlag) {
        this.addressId = addressId;
        this.userId = userId;
        this.recipient = recipient;
        this.recipientPhone = recipientPhone;
        this.province = province;
        this.city = city;
        this.region = region;
        this.detailsAddress = detailsAddress;
        this.defaultFlag = defaultFlag;
    }

    /**
     * Each value is wrapped in single quotes, so an address whose city was never set prints
     * city='null'.
     */
    @Override
    public String toString() {
        return "AddressInfo{" +
                "addressId='" + addressId + '\'' +
                ", userId='" + userId + '\'' +
                ", recipient='" + recipient + '\'' +
                ", recipientPhone='" + recipientPhone + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", region='" + region + '\'' +
                ", detailsAddress='" + detailsAddress + '\'' +
                ", defaultFlag='" + defaultFlag + '\'' +
                '}';
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setRecipientPhone(String recipientPhone) {
        this.recipientPhone = recipientPhone;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setDetailsAddress(String detailsAddress) {
        this.detailsAddress = detailsAddress;
    }

    public void setDefaultFlag(String defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getUserId() {
        return userId;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getRecipientPhone() {
        return recipientPhone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getDetailsAddress() {
        return detailsAddress;
    }

    public String getDefaultFlag() {
        return defaultFlag;
    }
}
