/*
 * A standalone serializable spec summary holding a name, id, description, price, type and portrait
 * image address. It is read and written only through its getters and setters, and its toString
 * prints all six fields.
 */
package com.wellanex.howard.bean.flow;

import java.io.Serializable;

public class SpecListBean implements Serializable{
    @Override
    public String toString() {
        // Strings print inside quotes, so null shows as 'null', while the int fields print 0 until
        // they are set.
        return "SpecListBean{" +
                "specName='" + specName + '\'' +
                ", specId=" + specId +
                ", listDesc='" + listDesc + '\'' +
                ", discountPrice=" + discountPrice +
                ", specType=" + specType +
                ", portraitUrl='" + portraitUrl + '\'' +
                '}';
    }

    private String specName;
    private int specId;
    private String listDesc;
    /**
     * discountPrice is an int here, unlike the double prices in the other flow classes, so only
     * whole numbers fit. setDiscountPrice also takes an int, which means a value such as 9.5 must
     * be converted by the caller before it can be stored.
     */
    private int discountPrice;
    private int specType;
    private String portraitUrl;

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public int getSpecId() {
        return specId;
    }

    public void setSpecId(int specId) {
        this.specId = specId;
    }

    public String getListDesc() {
        return listDesc;
    }

    public void setListDesc(String listDesc) {
        this.listDesc = listDesc;
    }

    public int getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(int discountPrice) {
        this.discountPrice = discountPrice;
    }

    public int getSpecType() {
        return specType;
    }

    public void setSpecType(int specType) {
        this.specType = specType;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }
}
