/*
 * Wraps a list of entries for items about to open, each a DataBean with an image prefix, one image
 * and an activity. DataBean extends AllTypeParent, so these entries can share one
 * List<AllTypeParent> with AllTypeInfo.DataBean entries and be told apart by showType. The
 * showType value is not set here and stays 0 until setShowType is called.
 */
package com.wellanex.howard.bean;

import java.util.List;

/**
 * 即将开奖
 */
public class WillOpenInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Call setShowType before mixing these entries with AllTypeInfo.DataBean in one list, or both
     * kinds read as 0.
     */
    public static class DataBean extends AllTypeParent {
        /**
         * Kept apart from introduceImg1; nothing here joins the two into a full image address.
         */
        private String urlPrefix;
        private String introduceImg1;
        /**
         * May be null when absent, so readers must check it before reading activity fields.
         */
        private ActivityBean activity;

        public String getUrlPrefix() {
            return urlPrefix;
        }

        public void setUrlPrefix(String urlPrefix) {
            this.urlPrefix = urlPrefix;
        }

        public String getIntroduceImg1() {
            return introduceImg1;
        }

        public void setIntroduceImg1(String introduceImg1) {
            this.introduceImg1 = introduceImg1;
        }

        public ActivityBean getActivity() {
            return activity;
        }

        public void setActivity(ActivityBean activity) {
            this.activity = activity;
        }
    }

    /**
     * A distinct type from AllTypeInfo.ActivityBean and DrawDetailInfo's ActivityBean; it has
     * commodityName, which AllTypeInfo.ActivityBean lacks, so values must be copied field by
     * field.
     */
    public static class ActivityBean {
        private int id;
        private int commodityId;
        private String commodityName;
        private String showName;
        /**
         * maxJoinPeople and remaineWishingNo are ints defaulting to 0 when not set.
         */
        private int maxJoinPeople;
        private int remaineWishingNo;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCommodityId() {
            return commodityId;
        }

        public void setCommodityId(int commodityId) {
            this.commodityId = commodityId;
        }

        public String getCommodityName() {
            return commodityName;
        }

        public void setCommodityName(String commodityName) {
            this.commodityName = commodityName;
        }

        public String getShowName() {
            return showName;
        }

        public void setShowName(String showName) {
            this.showName = showName;
        }

        public int getMaxJoinPeople() {
            return maxJoinPeople;
        }

        public void setMaxJoinPeople(int maxJoinPeople) {
            this.maxJoinPeople = maxJoinPeople;
        }

        public int getRemaineWishingNo() {
            return remaineWishingNo;
        }

        public void setRemaineWishingNo(int remaineWishingNo) {
            this.remaineWishingNo = remaineWishingNo;
        }
    }
}
