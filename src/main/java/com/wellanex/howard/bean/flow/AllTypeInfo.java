/*
 * Wraps a list of category item entries, each a DataBean with an image prefix, a share image, a
 * description and an activity. DataBean extends AllTypeParent, so its entries can share one
 * List<AllTypeParent> with WillOpenInfo.DataBean entries and be told apart by showType. The
 * showType value is not set here and stays 0 until setShowType is called, so the code building a
 * mixed list must set it on each entry.
 */
package com.wellanex.howard.bean.flow;

import java.util.List;
import com.wellanex.howard.bean.AllTypeParent;

/**
 * 分类商品
 */
public class AllTypeInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Same base as WillOpenInfo.DataBean, but with shareImg and describes in place of
     * introduceImg1.
     */
    public static class DataBean extends AllTypeParent {
        private String urlPrefix;
        /**
         * Kept separate from urlPrefix; nothing here joins the two.
         */
        private String shareImg;
        private String describes;
        /**
         * May be null when absent, so readers must check it before reading the activity id or
         * counts.
         */
        private ActivityBean activity;

        public String getUrlPrefix() {
            return urlPrefix;
        }

        public void setUrlPrefix(String urlPrefix) {
            this.urlPrefix = urlPrefix;
        }

        public String getShareImg() {
            return shareImg;
        }

        public void setShareImg(String shareImg) {
            this.shareImg = shareImg;
        }

        public String getDescribes() {
            return describes;
        }

        public void setDescribes(String describes) {
            this.describes = describes;
        }

        public ActivityBean getActivity() {
            return activity;
        }

        public void setActivity(ActivityBean activity) {
            this.activity = activity;
        }
    }

    /**
     * Separate from WillOpenInfo.ActivityBean and has no commodityName, so code shared between the
     * two entry kinds cannot read a commodity name from this one.
     */
    public static class ActivityBean {
        private int id;
        private int commodityId;
        private String showName;
        private int maxJoinPeople;
        /**
         * Int count defaulting to 0 when not set.
         */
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
