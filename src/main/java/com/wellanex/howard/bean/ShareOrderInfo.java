/*
 * Holds a status code, a message and a list of shared-order entries. Each entry carries text
 * fields, a userImg string and a list of SorListBean images. The three levels are static nested
 * classes, so each can be built on its own and then linked through setReturnInfo and setSorList.
 * Getters return the stored references, so editing a returned list edits this object's data. None
 * of the three classes overrides toString, so printing one gives Object's default
 * class-name-and-hash text rather than field values.
 */
package com.wellanex.howard.bean;

import java.util.List;

public class ShareOrderInfo
{
    private int code;
    private String msg;
    private List<ReturnInfoBean> returnInfo;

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
     * Extends ParentBean, so it also carries whatever ParentBean declares; this class adds only
     * the fields below.
     */
    public static class ReturnInfoBean extends ParentBean
    {
        /**
         * Stored as an int and 0 until set, so a zero id cannot be told apart from one that was
         * never assigned.
         */
        private int shareOrderId;
        private String commodityName;
        private String showName;
        private String shareDesc;
        private String createDate;
        private String niceName;
        private String userImg;
        /**
         * May be null or empty. Nothing here initialises it, so callers that iterate it need a
         * null check.
         */
        private List<SorListBean> sorList;

        public int getShareOrderId()
        {
            return shareOrderId;
        }

        public void setShareOrderId(int shareOrderId)
        {
            this.shareOrderId = shareOrderId;
        }

        public String getCommodityName()
        {
            return commodityName;
        }

        public void setCommodityName(String commodityName)
        {
            this.commodityName = commodityName;
        }

        public String getShowName()
        {
            return showName;
        }

        public void setShowName(String showName)
        {
            this.showName = showName;
        }

        public String getShareDesc()
        {
            return shareDesc;
        }

        public void setShareDesc(String shareDesc)
        {
            this.shareDesc = shareDesc;
        }

        public String getCreateDate()
        {
            return createDate;
        }

        public void setCreateDate(String createDate)
        {
            this.createDate = createDate;
        }

        public String getNiceName()
        {
            return niceName;
        }

        public void setNiceName(String niceName)
        {
            this.niceName = niceName;
        }

        public String getUserImg()
        {
            return userImg;
        }

        public void setUserImg(String userImg)
        {
            this.userImg = userImg;
        }

        public List<SorListBean> getSorList()
        {
            return sorList;
        }

        public void setSorList(List<SorListBean> sorList)
        {
            this.sorList = sorList;
        }

        /**
         * Nested inside ReturnInfoBean, so outside code refers to it as
         * ShareOrderInfo.ReturnInfoBean.SorListBean.
         */
        public static class SorListBean
        {
            private int id;
            private String shareImg;

            public int getId()
            {
                return id;
            }

            public void setId(int id)
            {
                this.id = id;
            }

            public String getShareImg()
            {
                return shareImg;
            }

            public void setShareImg(String shareImg)
            {
                this.shareImg = shareImg;
            }
        }
    }
}
