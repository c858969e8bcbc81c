/*
 * Carries one message for a user as six strings (owner id, message id, type, creation date, type
 * code and text) and is Serializable, so it can be written out and restored as a whole. It is
 * filled either through the six-argument constructor or through the empty constructor and setters.
 */
package com.wellanex.howard.bean;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID, adding or removing a field changes the derived ID and stops
 * older serialized messages from reading back.
 */
public class MessageInfo implements Serializable {
    private String userId;//用户id
    private String msgId;//消息id
    private String msgType;//消息类型
    private String createDate;//创建时间
    private String msgFlag;//消息类型编码
    private String msgText;//消息内容


    public MessageInfo() {

    }

    /**
     * All six parameters are Strings copied in declaration order, so passing msgType and msgFlag
     * swapped compiles and stores them swapped.
     */
    public MessageInfo(String userId, String msgId, String msgType, String createDate, String msgFlag, String msgText) {
        this.userId = userId;
        this.msgId = msgId;
        this.msgType = msgType;
        this.createDate = createDate;//创建时间
        this.msgFlag = msgFlag;
        this.msgText = msgText;
    }

    @Override
    public String toString() {
        return "MessageInfo{" +
                "userId='" + userId + '\'' +
                ", msgId='" + msgId + '\'' +
                ", msgType='" + msgType + '\'' +
                ", createDate='" + createDate + '\'' +
                ", msgFlag='" + msgFlag + '\'' +
                ", msgText='" + msgText + '\'' +
                '}';
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getMsgFlag() {
        return msgFlag;
    }

    public void setMsgFlag(String msgFlag) {
        this.msgFlag = msgFlag;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }
}
