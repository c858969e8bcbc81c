/*
 * Wraps a list of category rows, each with an image, id, name, sort value and parent id. A
 * DataBean can be filled field by field through the no-argument constructor and setters, or all at
 * once through the five-argument constructor.
 */
package com.wellanex.howard.bean;

import java.util.List;

/**
 * 商品分类
 */
public class TypeInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String img;
        private int id;
        private String name;
        private int sort;
        private int parentId;

        /**
         * Leaves every field at null or 0, for code that fills the fields afterward.
         */
        public DataBean() {
        }

        /**
         * Sets all five fields in one call; only id and name are exposed through getters and
         * setters.
         */
        public DataBean(String img, int id, String name, int sort, int parentId) {
            this.img = img;
            this.id = id;
            this.name = name;
            this.sort = sort;
            this.parentId = parentId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
