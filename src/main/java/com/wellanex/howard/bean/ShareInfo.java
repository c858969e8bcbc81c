/*
 * Holds a status code, a message and a flat list of share entries. Each entry is a
 * ShareInfo.ReturnInfoBean whose link, code, text and amount fields are all stored as Strings. The
 * objects are plain mutable holders: setters store what they are given and getters return the same
 * references. Calling toString on ShareInfo prints the list, which calls each entry's toString, so
 * one dump shows every entry.
 */
package com.wellanex.howard.bean;

import java.util.List;

public class ShareInfo
{
    private int code;
    private String msg;
    /**
     * ReturnInfoBean here is a different class from ShareOrderInfo.ReturnInfoBean, so code that
     * uses both must qualify the name with its outer class.
     */
    private List<ReturnInfoBean> returnInfo;

    @Override
    public String toString()
    {
        return "ShareInfo{" +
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

    public List<ReturnInfoBean> getReturnInfo()
    {
        return returnInfo;
    }

    public void setReturnInfo(List<ReturnInfoBean> returnInfo)
    {
        this.returnInfo = returnInfo;
    }

    /**
     * Static nested with only String fields, all null until set. Unlike the PhoneType subclasses,
     * it is not Serializable.
     */
    public static class ReturnInfoBean
    {
        private String qrCodeUrl;
        private String shareHref;
        private String shareWxHref;
        private String shareCode;
        private String shareTitle;
        private String shareDesc;
        /**
         * The amount is text, not a number, so comparing or adding values needs parsing first;
         * "10" and "10.00" are unequal as Strings.
         */
        private String redPacketSum;

        @Override
        public String toString()
        {
            // Fields are printed in declaration order, each in single quotes.
            return "ReturnInfoBean{" +
                    "qrCodeUrl='" + qrCodeUrl + '\'' +
                    ", shareHref='" + shareHref + '\'' +
                    ", shareWxHref='" + shareWxHref + '\'' +
                    ", shareCode='" + shareCode + '\'' +
                    ", shareTitle='" + shareTitle + '\'' +
                    ", shareDesc='" + shareDesc + '\'' +
                    ", redPacketSum='" + redPacketSum + '\'' +
                    '}';
        }

        public String getQrCodeUrl()
        {
            return qrCodeUrl;
        }

        public void setQrCodeUrl(String qrCodeUrl)
        {
            this.qrCodeUrl = qrCodeUrl;
        }

        public String getShareHref()
        {
            return shareHref;
        }

        public void setShareHref(String shareHref)
        {
            this.shareHref = shareHref;
        }

        public String getShareWxHref()
        {
            return shareWxHref;
        }

        public void setShareWxHref(String shareWxHref)
        {
            this.shareWxHref = shareWxHref;
        }

        public String getShareCode()
        {
            return shareCode;
        }

        public void setShareCode(String shareCode)
        {
            this.shareCode = shareCode;
        }

        public String getShareTitle()
        {
            return shareTitle;
        }

        public void setShareTitle(String shareTitle)
        {
            this.shareTitle = shareTitle;
        }

        public String getShareDesc()
        {
            return shareDesc;
        }

        public void setShareDesc(String shareDesc)
        {
            this.shareDesc = shareDesc;
        }

        public String getRedPacketSum()
        {
            return redPacketSum;
        }

        public void setRedPacketSum(String redPacketSum)
        {
            this.redPacketSum = redPacketSum;
        }
    }
}
