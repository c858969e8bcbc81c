/*
 * Holds a list of DataBean records, each pairing a commodity (id, name, display name, image,
 * integer price) with a wishingNo and the winner's name and image; unlike the code/msg replies in
 * this package, it has only the data list.
 */
package com.wellanex.howard.bean.flow;

import java.util.List;

/**
 * 最新揭晓（activity_searchAllWin.ws）
 */
public class WinnerInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * id and commodityId are kept apart, so code matching entries must pick which one to compare;
     * ints never set read as 0 and strings as null.
     */
    public static class DataBean {
        private int id;
        private int commodityId;
        private String img;
        private String commodityName;
        private String showName;
        /**
         * commodityPrice is an int, so it holds whole units only.
         */
        private int commodityPrice;
        /**
         * wishingNo is a string, not a number, so leading zeros or non-digit characters survive as
         * given.
         */
        private String wishingNo;
        private String winUserImg;
        private String winUserName;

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

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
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

        public int getCommodityPrice() {
            return commodityPrice;
        }

        public void setCommodityPrice(int commodityPrice) {
            this.commodityPrice = commodityPrice;
        }

        public String getWishingNo() {
            return wishingNo;
        }

        public void setWishingNo(String wishingNo) {
            this.wishingNo = wishingNo;
        }

        public String getWinUserImg() {
            return winUserImg;
        }

        public void setWinUserImg(String winUserImg) {
            this.winUserImg = winUserImg;
        }

        public String getWinUserName() {
            return winUserName;
        }

        public void setWinUserName(String winUserName) {
            this.winUserName = winUserName;
        }
    }
}
