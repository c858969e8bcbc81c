/*
 * Holds one account's balances and bank-card details as seven strings, filled either through the
 * all-fields constructor or through the no-argument constructor followed by setters. Being
 * Serializable, an instance can be written out and read back whole; because every field is a
 * String, no amount is converted or checked along the way.
 */
package com.wellanex.howard.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding, removing
 * or retyping a field changes it.
 */
public class AccountInfo implements Serializable {
    private String wallet;// 钱包
    private String redPacket;// 红包
    private String integral;// 积分
    private String cardholder;//持卡人
    private String depositBank;//开户银行
    private String bankCard;//银行卡号
    private String mifiDeposit;//密保押

    public AccountInfo() {

    }

    /**
     * Arguments are stored in declaration order; all seven are Strings, so swapping two of them at
     * a call site still compiles.
     */
    public AccountInfo(String wallet, String redPacket, String integral, String cardholder, String depositBank, String bankCard, String mifiDeposit) {
        this.wallet = wallet;
        this.redPacket = redPacket;
        this.integral = integral;
        this.cardholder = cardholder;
        this.depositBank = depositBank;
        this.bankCard = bankCard;
        this.mifiDeposit = mifiDeposit;
    }

    /**
     * Each value is wrapped in single quotes, so a null field prints as wallet='null', which looks
     * the same as the text "null".
     */
    @Override
    public String toString() {
        return "AccountInfo{" +
                "wallet='" + wallet + '\'' +
                ", redPacket='" + redPacket + '\'' +
                ", integral='" + integral + '\'' +
                ", cardholder='" + cardholder + '\'' +
                ", depositBank='" + depositBank + '\'' +
                ", bankCard='" + bankCard + '\'' +
                ", mifiDeposit='" + mifiDeposit + '\'' +
                '}';
    }

    public String getWallet() {
        return wallet;
    }

    public void setWallet(String wallet) {
        this.wallet = wallet;
    }

    public String getRedPacket() {
        return redPacket;
    }

    public void setRedPacket(String redPacket) {
        this.redPacket = redPacket;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getCardholder() {
        return cardholder;
    }

    public void setCardholder(String cardholder) {
        this.cardholder = cardholder;
    }

    public String getDepositBank() {
        return depositBank;
    }

    public void setDepositBank(String depositBank) {
        this.depositBank = depositBank;
    }

    public String getBankCard() {
        return bankCard;
    }

    public void setBankCard(String bankCard) {
        this.bankCard = bankCard;
    }

    public String getMifiDeposit() {
        return mifiDeposit;
    }

    public void setMifiDeposit(String mifiDeposit) {
        this.mifiDeposit = mifiDeposit;
    }
}
