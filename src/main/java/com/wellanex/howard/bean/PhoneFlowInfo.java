/*
 * Nests PhoneFlow, which adds a read-only product name and a double selling price to what it
 * inherits from PhoneType.
 */
package com.wellanex.howard.bean;

/**
 * 手机流量套餐（与 PhoneCostInfo 同结构，productSort 为 2）
 */
public class PhoneFlowInfo
{
    public static class PhoneFlow extends PhoneType
    {
        private String productName;
        /**
         * A double, so a price like 0.1 is held only approximately; format before display.
         */
        private double sellingPrice;

        public String getProductName()
        {
            return productName;
        }

        public double getSellingPrice()
        {
            return sellingPrice;
        }
    }
}
