/*
 * Holds one purchased record with a name, an integer price and a creation date kept as a string;
 * it is Serializable, so an instance can pass through Java serialization, such as an Intent extra.
 */
package com.wellanex.howard.bean.flow;

import java.io.Serializable;

/**
 * 已购买的一个流量叠加包
 */
public class BuyFlowListBean implements Serializable {
    private String specName;
    private int discountPrice;
    private String createDate;

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public int getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(int discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
