/*
 * Holds a result with an int code, a message and a list of ReturnInfoBean entries. Each entry
 * describes one item through its id, price, image addresses and sizes, a description, a list of
 * price options, a list of specs and one DeviceBean. The types only store and return what their
 * setters receive, and no method computes, checks or links values. discountPrice appears in
 * ReturnInfoBean, PriceListBean, DeviceBean and SpecListBean as separate fields, so setting one
 * leaves the others unchanged. Only the outer class implements Serializable; the nested classes
 * declare no interface.
 */
package com.wellanex.howard.bean.flow;

import java.io.Serializable;
import java.util.List;

public class FlowcardRegisterInfo implements Serializable {
    private int code;
    private String msg;
    /**
     * Null until setReturnInfo is called. The getter returns the stored reference itself, so
     * callers must allow for null and share any changes they make to the list.
     */
    private List<ReturnInfoBean> returnInfo;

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

    public List<ReturnInfoBean> getReturnInfo() {
        return returnInfo;
    }

    public void setReturnInfo(List<ReturnInfoBean> returnInfo) {
        this.returnInfo = returnInfo;
    }

    /**
     * Fields are declared in two places, some between methods (detailsWidth, listDesc, priceList,
     * specList, specVO). This ordering has no effect on behaviour.
     */
    public static class ReturnInfoBean {
        private int equipmentId;
        /**
         * A double kept apart from the discountPrice in specVO and in each price or spec entry;
         * none of these is derived from the others.
         */
        private double discountPrice;
        private String detailsUrl;
        private String productUrl;
        /**
         * Height of the details image, with detailsWidth below; both are strings stored as given,
         * with no parsing.
         */
        private String detailsHeight;

        public int getEquipmentId() {
            return equipmentId;
        }

        public void setEquipmentId(int equipmentId) {
            this.equipmentId = equipmentId;
        }

        public double getDiscountPrice() {
            return discountPrice;
        }

        public void setDiscountPrice(double discountPrice) {
            this.discountPrice = discountPrice;
        }

        private String detailsWidth;
        private String listDesc;

        public String getListDesc() {
            return listDesc;
        }

        public void setListDesc(String listDesc) {
            this.listDesc = listDesc;
        }

        private List<PriceListBean> priceList;

        public String getDetailsUrl() {
            return detailsUrl;
        }

        public void setDetailsUrl(String detailsUrl) {
            this.detailsUrl = detailsUrl;
        }

        public String getProductUrl() {
            return productUrl;
        }

        public void setProductUrl(String productUrl) {
            this.productUrl = productUrl;
        }

        /**
         * specList, like priceList, is shared by reference with whoever calls its setter or
         * getter. specVO is a single DeviceBean and stays null until setSpecVO is called.
         */
        private List<SpecListBean> specList;
        private DeviceBean specVO;

        public String getDetailsHeight() {
            return detailsHeight;
        }

        public void setDetailsHeight(String detailsHeight) {
            this.detailsHeight = detailsHeight;
        }

        public String getDetailsWidth() {
            return detailsWidth;
        }

        public void setDetailsWidth(String detailsWidth) {
            this.detailsWidth = detailsWidth;
        }

        public List<PriceListBean> getPriceList() {
            return priceList;
        }

        public void setPriceList(List<PriceListBean> priceList) {
            this.priceList = priceList;
        }

        public List<SpecListBean> getSpecList() {
            return specList;
        }

        public void setSpecList(List<SpecListBean> specList) {
            this.specList = specList;
        }

        public DeviceBean getSpecVO() {
            return specVO;
        }

        public void setSpecVO(DeviceBean specVO) {
            this.specVO = specVO;
        }

        /**
         * One price option. isSelected starts false, and its accessors are named isSelected and
         * setSelected, so the setter drops the "is" from the field name.
         */
        public static class PriceListBean {
            private double discountPrice;
            private String specName;
            private boolean isSelected;
            private int priceId;

            public String getSpecName() {
                return specName;
            }

            public void setSpecName(String specName) {
                this.specName = specName;
            }

            public double getDiscountPrice() {
                return discountPrice;
            }

            public void setDiscountPrice(double discountPrice) {
                this.discountPrice = discountPrice;
            }

            public int getPriceId() {
                return priceId;
            }

            public void setPriceId(int priceId) {
                this.priceId = priceId;
            }

            public boolean isSelected() {
                return isSelected;
            }

            public void setSelected(boolean selected) {
                // The parameter name differs from the field's, so the bare field name assigns the
                // field without needing this.
                isSelected = selected;
            }
        }

        /**
         * A single spec summary with price, id, name and description. Unlike PriceListBean and
         * SpecListBean, it has no selection flag.
         */
        public static class DeviceBean {
            private double discountPrice;
            private int specId;
            private String specName;
            private String listDesc;

            public String getSpecName() {
                return specName;
            }

            public void setSpecName(String specName) {
                this.specName = specName;
            }

            public int getSpecId() {
                return specId;
            }

            public void setSpecId(int specId) {
                this.specId = specId;
            }

            public String getListDesc() {
                return listDesc;
            }

            public void setListDesc(String listDesc) {
                this.listDesc = listDesc;
            }

            public double getDiscountPrice() {
                return discountPrice;
            }

            public void setDiscountPrice(double discountPrice) {
                this.discountPrice = discountPrice;
            }
        }

        /**
         * The most detailed spec entry, with size, details, type, level, rule, id, name, price and
         * a selection flag that starts false.
         */
        public static class SpecListBean {
            /**
             * specSize and specType are ints that read 0 until set, and nothing checks their
             * range.
             */
            private int specSize;
            private String specDetails;
            private int specType;
            private boolean isSelected;
            private int specId;
            private double discountPrice;
            private String specLevel;
            private String specRule;
            private String specName;

            public String getSpecLevel() {
                return specLevel;
            }

            public void setSpecLevel(String specLevel) {
                this.specLevel = specLevel;
            }

            public String getSpecRule() {
                return specRule;
            }

            public void setSpecRule(String specRule) {
                this.specRule = specRule;
            }

            public String getSpecName() {
                return specName;
            }

            public void setSpecName(String specName) {
                this.specName = specName;
            }

            public int getSpecId() {
                return specId;
            }

            public void setSpecId(int specId) {
                this.specId = specId;
            }

            public int getSpecSize() {
                return specSize;
            }

            public void setSpecSize(int specSize) {
                this.specSize = specSize;
            }

            public double getDiscountPrice() {
                return discountPrice;
            }

            public void setDiscountPrice(double discountPrice) {
                this.discountPrice = discountPrice;
            }

            public String getSpecDetails() {
                return specDetails;
            }

            public void setSpecDetails(String specDetails) {
                this.specDetails = specDetails;
            }

            public int getSpecType() {
                return specType;
            }

            public void setSpecType(int specType) {
                this.specType = specType;
            }

            public boolean isSelected() {
                return isSelected;
            }

            public void setSelected(boolean selected) {
                // The parameter name differs from the field, so the bare name assigns the field.
                isSelected = selected;
            }
        }
    }
}
