/*
 * Holds a list of DataBean entries, each only an id and a commodityId; with no code or msg field,
 * the whole payload is the data list.
 */
package com.wellanex.howard.bean.flow;

import java.util.List;

/**
 * 最新一期
 */
public class NewDrawInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Both ids are ints, so a value never set reads as 0.
     */
    public static class DataBean {
        private int id;
        private int commodityId;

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
    }
}
