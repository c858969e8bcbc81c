/*
 * Carries a reply with a code, a message and returnMsg, a list of ReturnMsgBean slides; each slide
 * adds a title, a flag and two ids to the plain carousel fields of AdCarouselBean, so code reading
 * a slide has activityId and commodityId at hand besides the href.
 */
package com.wellanex.howard.bean.home;

import java.util.List;

/**
 * 首页轮播
 */
public class HomeAdInfo {
    private int code;
    private String msg;
    private List<ReturnMsgBean> returnMsg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ReturnMsgBean> getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(List<ReturnMsgBean> returnMsg) {
        this.returnMsg = returnMsg;
    }

    /**
     * All four int fields stay 0 when never set, so 0 cannot be told apart from an absent value.
     */
    public static class ReturnMsgBean {
        private String adUrl;
        private String adTitle;
        private String adHref;
        private int adFlag;
        private int adType;
        private int activityId;
        /**
         * activityId and commodityId are independent ints; nothing here ties either one to adType
         * or adFlag.
         */
        private int commodityId;

        public String getAdUrl() {
            return adUrl;
        }

        public void setAdUrl(String adUrl) {
            this.adUrl = adUrl;
        }

        public String getAdTitle() {
            return adTitle;
        }

        public void setAdTitle(String adTitle) {
            this.adTitle = adTitle;
        }

        public String getAdHref() {
            return adHref;
        }

        public void setAdHref(String adHref) {
            this.adHref = adHref;
        }

        public int getAdFlag() {
            return adFlag;
        }

        public void setAdFlag(int adFlag) {
            this.adFlag = adFlag;
        }

        public int getAdType() {
            return adType;
        }

        public void setAdType(int adType) {
            this.adType = adType;
        }

        public int getActivityId() {
            return activityId;
        }

        public void setActivityId(int activityId) {
            this.activityId = activityId;
        }

        public int getCommodityId() {
            return commodityId;
        }

        public void setCommodityId(int commodityId) {
            this.commodityId = commodityId;
        }
    }
}
