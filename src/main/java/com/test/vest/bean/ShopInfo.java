/*
 * One exchangeable item: a type, a title, a subtitle, an image URL that
 * CreditsExchangeAdapter_Vest displays, and a nested Detail. Both this class and Detail implement
 * Serializable, so a ShopInfo can be serialized together with its content.
 */
package com.test.vest.bean;

import java.io.Serializable;

/**
 * 积分兑换商品（来自 assets/newshop.plist）
 */
public class ShopInfo implements Serializable {

    private String type;
    private String title;
    private String subtitle;
    private String imageUrl;
    private Detail content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Detail getContent() {
        return content;
    }

    public void setContent(Detail content) {
        this.content = content;
    }
}
