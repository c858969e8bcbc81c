/*
 * Base class whose single int showType is inherited by list-entry beans such as
 * WillOpenInfo.DataBean and AllTypeInfo.DataBean.
 */
package com.wellanex.howard.bean;

/**
 * 分类列表条目：1 分类商品，2 即将开奖
 */
public class AllTypeParent {
    private int showType;

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }
}
