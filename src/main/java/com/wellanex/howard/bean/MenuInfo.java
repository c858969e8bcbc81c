/*
 * Pairs an icon resource id with a title, both fixed at construction since neither has a setter;
 * selected is read through isSelected and starts false.
 */
package com.wellanex.howard.bean;

/**
 * 菜单项：图标和标题
 */
public class MenuInfo {
    private int iconResId;
    private String title;
    private boolean selected;

    public MenuInfo(int iconResId, String title) {
        this.iconResId = iconResId;
        this.title = title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }
}
