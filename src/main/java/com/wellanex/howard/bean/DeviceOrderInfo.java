/*
 * Carries a status code, a message and order rows grouped into a list of lists, so callers index
 * twice, e.g. getReturnInfo().get(0).get(1) is the second row of the first group. Both classes
 * implement Serializable, so the object graph can be written with Java serialization as long as
 * the concrete lists are themselves serializable. Neither class declares a serialVersionUID, so
 * the JVM derives one from the class shape and adding or removing a field makes earlier serialized
 * copies unreadable.
 */
package com.wellanex.howard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 设备订单列表（returnInfo是数组的数组）
 */
public class DeviceOrderInfo implements Serializable {

    private int code;
    private String msg;
    /**
     * Outer list holds groups and each inner list holds rows; either level may be null or empty,
     * so check both before calling get.
     */
    private List<List<ReturnInfoBean>> returnInfo;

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

    public List<List<ReturnInfoBean>> getReturnInfo() {
        return returnInfo;
    }

    public void setReturnInfo(List<List<ReturnInfoBean>> returnInfo) {
        this.returnInfo = returnInfo;
    }

    /**
     * All six fields are Strings, including orderSum and createDate, so no numeric or date parsing
     * happens here.
     */
    public static class ReturnInfoBean implements Serializable {
        private String createDate;
        private String waybillNo;
        private String specName;
        private String remark;
        private String orderSum;
        private String portraitUrl;

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public String getWaybillNo() {
            return waybillNo;
        }

        public void setWaybillNo(String waybillNo) {
            this.waybillNo = waybillNo;
        }

        public String getSpecName() {
            return specName;
        }

        public void setSpecName(String specName) {
            this.specName = specName;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getOrderSum() {
            return orderSum;
        }

        public void setOrderSum(String orderSum) {
            this.orderSum = orderSum;
        }

        public String getPortraitUrl() {
            return portraitUrl;
        }

        public void setPortraitUrl(String portraitUrl) {
            this.portraitUrl = portraitUrl;
        }
    }
}
