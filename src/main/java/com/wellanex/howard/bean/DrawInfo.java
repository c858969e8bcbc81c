/*
 * Wraps a list of DataBean rows, each pairing a winner's user name with a commodity name as two
 * strings.
 */
package com.wellanex.howard.bean;

import java.util.List;

/**
 * 最新中奖
 */
public class DrawInfo {
    /**
     * Stays null until set, so callers reading getData() must handle null as well as an empty list
     * before showing any row.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String winUserName;
        private String commodityName;

        public String getWinUserName() {
            return winUserName;
        }

        public void setWinUserName(String winUserName) {
            this.winUserName = winUserName;
        }

        public String getCommodityName() {
            return commodityName;
        }

        public void setCommodityName(String commodityName) {
            this.commodityName = commodityName;
        }
    }
}
