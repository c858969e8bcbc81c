/*
 * Holds one image's path, thumbnail path and selection flag in public fields, so they can be read
 * or changed directly.
 */
package com.wellanex.howard.bean;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class SelpicImageItem implements Serializable {
    /**
     * Fixed so serialized copies stay readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    public String imagePath;
    public String thumbnailPath;
    /**
     * Starts false for every new item.
     */
    public boolean isSelected = false;

    public String getImagePath() {
        return imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
