/*
 * Wraps one image URL and stamps the given type onto the inherited ParentBean field at
 * construction.
 */
package com.wellanex.howard.bean;

/**
 * 抽奖详情中的商品详情图片
 */
public class ImgBean extends ParentBean {
    private String imgUrl;

    public ImgBean(String imgUrl, int type) {
        this.imgUrl = imgUrl;
        setType(type);
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
