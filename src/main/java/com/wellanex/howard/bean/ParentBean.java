package com.wellanex.howard.bean;

/**
 * 抽奖详情列表条目的父类，type: 1 参与记录，2 图片，3 往期，4 晒单
 */
public class ParentBean {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
