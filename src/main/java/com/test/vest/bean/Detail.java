/*
 * Holds the detail content of one exchangeable item: image height and width as strings, a
 * description, a prompt, instructions and an array of image strings. It is carried in ShopInfo's
 * content field and is Serializable like ShopInfo.
 */
package com.test.vest.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 积分兑换商品详情
 */
public class Detail implements Serializable {

    /**
     * Both image dimensions are strings, so any size calculation has to parse them first.
     */
    private String imageHeight;
    private String imageWidth;
    private String describe;
    private String prompt;
    private String instructions;
    private List<String> imageArray;

    public String getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public List<String> getImageArray() {
        return imageArray;
    }

    public void setImageArray(List<String> imageArray) {
        this.imageArray = imageArray;
    }
}
