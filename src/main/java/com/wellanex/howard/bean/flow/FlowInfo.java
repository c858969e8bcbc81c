/*
 * Holds a result made of an int code, a message and a list of ReturnInfoBean records. Each record
 * carries flow counters, date strings, two SpecListBean references and a list of BuyFlowListBean
 * entries. Both classes are plain mutable holders: setters store the reference or value they are
 * given and getters return it, with no checks or defaults. Unset object fields stay null and int
 * fields stay 0. Both implement Serializable, so any object reachable through these fields must
 * also be serializable for Java serialization to succeed.
 */
package com.wellanex.howard.bean.flow;

import java.io.Serializable;
import java.util.List;

public class FlowInfo implements Serializable{
    private int code;
    private String msg;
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

    @Override
    public String toString() {
        // String concatenation prints a null msg or returnInfo as "null"; a non-null list prints
        // each element through ReturnInfoBean.toString.
        return "FlowInfo{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", returnInfo=" + returnInfo +
                '}';
    }

    /**
     * Declared static, so instances can be created without an enclosing FlowInfo object.
     */
    public static class ReturnInfoBean implements Serializable {
        @Override
        public String toString() {
            // Fields appear in a different order from their declarations, and the nested beans and
            // list are rendered through their own toString.
            return "ReturnInfoBean{" +
                    "startDate='" + startDate + '\'' +
                    ", flowAlready=" + flowAlready +
                    ", flowLeft=" + flowLeft +
                    ", specName='" + specName + '\'' +
                    ", userId=" + userId +
                    ", specId=" + specId +
                    ", endDate='" + endDate + '\'' +
                    ", flowTotal=" + flowTotal +
                    ", createDate='" + createDate + '\'' +
                    ", updateDate='" + updateDate + '\'' +
                    ", SpecList=" + SpecList +
                    ", SpecListY=" + SpecListY +
                    ", buyFlowList=" + buyFlowList +
                    '}';
        }

        /**
         * Date values are kept as raw strings, and no format is parsed or checked here.
         */
        private String startDate;
        /**
         * The three flow counters are set independently, and nothing here keeps flowAlready plus
         * flowLeft equal to flowTotal. Callers that rely on that relation must keep it themselves.
         */
        private int flowAlready;
        private int flowLeft;
        private String specName;
        private int userId;
        private int specId;
        private String endDate;
        private int flowTotal;
        private String createDate;
        private String updateDate;
        /**
         * SpecList and SpecListY are two independent SpecListBean references. Setting one never
         * touches the other.
         */
        private SpecListBean SpecList;
        private SpecListBean SpecListY;
        private List<BuyFlowListBean> buyFlowList;

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public int getFlowAlready() {
            return flowAlready;
        }

        public void setFlowAlready(int flowAlready) {
            this.flowAlready = flowAlready;
        }

        public int getFlowLeft() {
            return flowLeft;
        }

        public void setFlowLeft(int flowLeft) {
            this.flowLeft = flowLeft;
        }

        public String getSpecName() {
            return specName;
        }

        public void setSpecName(String specName) {
            this.specName = specName;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getSpecId() {
            return specId;
        }

        public void setSpecId(int specId) {
            this.specId = specId;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public int getFlowTotal() {
            return flowTotal;
        }

        public void setFlowTotal(int flowTotal) {
            this.flowTotal = flowTotal;
        }

        public String getUpdateDate() {
            return updateDate;
        }

        public void setUpdateDate(String updateDate) {
            this.updateDate = updateDate;
        }

        public SpecListBean getSpecList() {
            return SpecList;
        }

        public void setSpecList(SpecListBean SpecList) {
            this.SpecList = SpecList;
        }

        public List<BuyFlowListBean> getBuyFlowList() {
            return buyFlowList;
        }

        public void setBuyFlowList(List<BuyFlowListBean> buyFlowList) {
            this.buyFlowList = buyFlowList;
        }

        public SpecListBean getSpecListY() {
            return SpecListY;
        }

        /**
         * No "this." is needed here because the parameter specListY differs in case from the field
         * SpecListY.
         */
        public void setSpecListY(SpecListBean specListY) {
            SpecListY = specListY;
        }
    }
}
