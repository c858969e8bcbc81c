/*
 * Groups what a deposit page shows: a list of amount options, a list of deduction vouchers, an ad
 * image with its width and height, the usable red packet value and a button label. The two nested
 * classes each carry their own selected flag, so a chosen amount or voucher is marked on the item
 * itself. Every class here is plain getters and setters with no validation. Each field stays null,
 * 0 or false until its setter runs.
 */
package com.wellanex.howard.bean;

import java.util.List;

/**
 * 充值页信息（findPayPriceNew）：充值金额列表、抵扣券、广告图、可用红包
 */
public class DepositInfo {
    /**
     * Amount options in the order given; null until set, so callers must check before iterating.
     */
    private List<ReturnMsgBean> returnMsg;
    /**
     * Voucher entries, kept apart from the amounts so the two lists can be selected independently.
     */
    private List<LotteryListBean> lotteryList;
    private String pictureUrl;
    /**
     * Width and height are kept as strings, so a caller needing pixel sizes must parse them and
     * handle null or non-numeric text.
     */
    private String pictureWidth;
    private String pictureHeight;
    /**
     * Stored as a String, not a number, so arithmetic on it needs parsing first.
     */
    private String usableRedPacket;
    private String buttonName;

    public List<ReturnMsgBean> getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(List<ReturnMsgBean> returnMsg) {
        this.returnMsg = returnMsg;
    }

    public List<LotteryListBean> getLotteryList() {
        return lotteryList;
    }

    public void setLotteryList(List<LotteryListBean> lotteryList) {
        this.lotteryList = lotteryList;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getPictureWidth() {
        return pictureWidth;
    }

    public void setPictureWidth(String pictureWidth) {
        this.pictureWidth = pictureWidth;
    }

    public String getPictureHeight() {
        return pictureHeight;
    }

    public void setPictureHeight(String pictureHeight) {
        this.pictureHeight = pictureHeight;
    }

    public String getUsableRedPacket() {
        return usableRedPacket;
    }

    public void setUsableRedPacket(String usableRedPacket) {
        this.usableRedPacket = usableRedPacket;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    /** 充值金额 */
    public static class ReturnMsgBean {
        private int priceId;
        private String specName;
        private String specDesc;
        /**
         * The base price is a float while discountPrice is a String, so comparing or subtracting
         * them needs a parse; a float also holds values like 0.1 only approximately.
         */
        private float specPrice;
        private String discountPrice;
        /**
         * Nothing here keeps only one entry selected; any one-choice rule must be enforced by the
         * code that sets this flag.
         */
        private boolean selected;

        public int getPriceId() {
            return priceId;
        }

        public void setPriceId(int priceId) {
            this.priceId = priceId;
        }

        public String getSpecName() {
            return specName;
        }

        public void setSpecName(String specName) {
            this.specName = specName;
        }

        public String getSpecDesc() {
            return specDesc;
        }

        public void setSpecDesc(String specDesc) {
            this.specDesc = specDesc;
        }

        public float getSpecPrice() {
            return specPrice;
        }

        public void setSpecPrice(float specPrice) {
            this.specPrice = specPrice;
        }

        public String getDiscountPrice() {
            return discountPrice;
        }

        public void setDiscountPrice(String discountPrice) {
            this.discountPrice = discountPrice;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /** 抵扣券 */
    public static class LotteryListBean {
        private int lotteryId;
        private String productName;
        /**
         * Independent of ReturnMsgBean.selected; selecting a voucher does not change any amount
         * entry.
         */
        private boolean selected;

        public int getLotteryId() {
            return lotteryId;
        }

        public void setLotteryId(int lotteryId) {
            this.lotteryId = lotteryId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
