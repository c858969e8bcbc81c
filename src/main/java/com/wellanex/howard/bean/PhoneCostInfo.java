/*
 * Holds a status code, a message and a two-level list of priced products, with PhoneCost as the
 * element type of the inner lists. Every field is filled through setters or left at its default (0
 * or null), and nothing is checked or copied on the way in or out. PhoneCost inherits a selection
 * flag from PhoneType, so the objects that carry product data can also carry a chosen or unchosen
 * state. Calling toString on the outer object runs through both list levels and into each
 * PhoneCost.toString.
 */
package com.wellanex.howard.bean;

import java.util.List;

public class PhoneCostInfo
{
    private int code;
    private String msg;
    /**
     * The outer list groups inner lists of products, and either level may be null or empty.
     * getReturnInfo hands back this same reference, so changes a caller makes to the returned list
     * are seen by this object.
     */
    private List<List<PhoneCost>> returnInfo;

    @Override
    public String toString()
    {
        // A null returnInfo prints as the text null. Otherwise List.toString renders nested
        // brackets such as [[PhoneCost{...}, PhoneCost{...}]].
        return "PhoneCostInfo{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", returnInfo=" + returnInfo +
                '}';
    }

    public int getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public List<List<PhoneCost>> getReturnInfo()
    {
        return returnInfo;
    }

    public void setReturnInfo(List<List<PhoneCost>> returnInfo)
    {
        this.returnInfo = returnInfo;
    }

    /**
     * Static nested, so it can be created without a PhoneCostInfo instance. Extending PhoneType
     * makes it Serializable and adds the isSelected flag.
     */
    public static class PhoneCost extends PhoneType
    {
        private String productNo;
        private String region;
        /**
         * Prices are doubles, so sums of them can carry binary rounding; for example, 0.1 + 0.2
         * gives 0.30000000000000004.
         */
        private double sellingPrice;
        private double primeCost;
        private String productStatus;
        private int faceValue;
        /**
         * Kept as raw text; no date parsing happens here.
         */
        private String createDate;
        private String productName;
        private String productType;
        private int productSort;
        private int productId;

        @Override
        public String toString()
        {
            // isSelected from PhoneType is not printed, so two PhoneCost objects that differ only
            // in selection look identical in logs.
            return "PhoneCost{" +
                    "productNo='" + productNo + '\'' +
                    ", region='" + region + '\'' +
                    ", sellingPrice=" + sellingPrice +
                    ", primeCost=" + primeCost +
                    ", productStatus='" + productStatus + '\'' +
                    ", faceValue=" + faceValue +
                    ", createDate='" + createDate + '\'' +
                    ", productName='" + productName + '\'' +
                    ", productType='" + productType + '\'' +
                    ", productSort=" + productSort +
                    ", productId=" + productId +
                    '}';
        }

        public String getProductNo()
        {
            return productNo;
        }

        public void setProductNo(String productNo)
        {
            this.productNo = productNo;
        }

        public String getRegion()
        {
            return region;
        }

        public void setRegion(String region)
        {
            this.region = region;
        }

        public double getSellingPrice()
        {
            return sellingPrice;
        }

        public void setSellingPrice(double sellingPrice)
        {
            this.sellingPrice = sellingPrice;
        }

        public double getPrimeCost()
        {
            return primeCost;
        }

        public void setPrimeCost(double primeCost)
        {
            this.primeCost = primeCost;
        }

        public String getProductStatus()
        {
            return productStatus;
        }

        public void setProductStatus(String productStatus)
        {
            this.productStatus = productStatus;
        }

        public int getFaceValue()
        {
            return faceValue;
        }

        public void setFaceValue(int faceValue)
        {
            this.faceValue = faceValue;
        }

        public String getCreateDate()
        {
            return createDate;
        }

        public void setCreateDate(String createDate)
        {
            this.createDate = createDate;
        }

        public String getProductName()
        {
            return productName;
        }

        public void setProductName(String productName)
        {
            this.productName = productName;
        }

        public String getProductType()
        {
            return productType;
        }

        public void setProductType(String productType)
        {
            this.productType = productType;
        }

        public int getProductSort()
        {
            return productSort;
        }

        public void setProductSort(int productSort)
        {
            this.productSort = productSort;
        }

        public int getProductId()
        {
            return productId;
        }

        public void setProductId(int productId)
        {
            this.productId = productId;
        }
    }
}
