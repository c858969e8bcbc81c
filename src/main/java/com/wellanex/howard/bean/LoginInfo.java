/*
 * Holds twelve strings describing a user: ids, phone, password, names, a type, creation date,
 * share code, portrait URL, token, a second user id and a card id. It is Serializable and is
 * filled either by the eleven-argument constructor or by setters, with cardId reachable only
 * through setCardId.
 */
package com.wellanex.howard.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the derived ID changes whenever a field is added or removed,
 * and data written before such a change will not read back.
 */
public class LoginInfo implements Serializable {
    private String userId;
    private String userPhone;
    private String userPwd;
    private String userName;
    private String compellation;
    /**
     * specType is a string with no allowed values listed here; any text is stored as given.
     */
    private String specType;
    private String createDate;
    private String shareCode;
    private String portraitUrl;
    /**
     * Replaced wholesale by setToken; the class keeps no expiry or previous value.
     */
    private String token;
    private String hydbUserId;
    /**
     * Not among the constructor parameters, so an instance built with the long constructor has a
     * null cardId until setCardId runs.
     */
    private String cardId;

    public LoginInfo() {

    }

    /**
     * Eleven Strings are assigned in declaration order from userId to hydbUserId; because they
     * share one type, swapping for example userName and compellation compiles without complaint.
     */
    public LoginInfo(String userId, String userPhone, String userPwd, String userName, String compellation, String specType, String createDate, String shareCode, String portraitUrl, String token, String hydbUserId) {
        this.userId = userId;
        this.userPhone = userPhone;
        this.userPwd = userPwd;
        this.userName = userName;
        this.compellation = compellation;
        this.specType = specType;
        this.createDate = createDate;
        this.shareCode = shareCode;
        this.portraitUrl = portraitUrl;
        this.token = token;
        this.hydbUserId = hydbUserId;
    }

    /**
     * Prints all twelve fields in single quotes with cardId last, so a constructor-built instance
     * ends with cardId='null' unless it was set afterwards.
     */
    @Override
    public String toString() {
        return "LoginInfo{" +
                "userId='" + userId + '\'' +
                ", userPhone='" + userPhone + '\'' +
                ", userPwd='" + userPwd + '\'' +
                ", userName='" + userName + '\'' +
                ", compellation='" + compellation + '\'' +
                ", specType='" + specType + '\'' +
                ", createDate='" + createDate + '\'' +
                ", shareCode='" + shareCode + '\'' +
                ", portraitUrl='" + portraitUrl + '\'' +
                ", token='" + token + '\'' +
                ", hydbUserId='" + hydbUserId + '\'' +
                ", cardId='" + cardId + '\'' +
                '}';
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCompellation() {
        return compellation;
    }

    public void setCompellation(String compellation) {
        this.compellation = compellation;
    }

    public String getSpecType() {
        return specType;
    }

    public void setSpecType(String specType) {
        this.specType = specType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getHydbUserId() {
        return hydbUserId;
    }

    public void setHydbUserId(String hydbUserId) {
        this.hydbUserId = hydbUserId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

}
