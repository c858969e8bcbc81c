/*
 * Tracks per-view click times to filter rapid repeats.
 */
package com.wellanex.howard.utils;

import android.util.SparseArray;

public class ClickUtils {

    private static final SparseArray<Long> lastClickTimes = new SparseArray<Long>();

    /** 同一控件在间隔内重复点击时返回 true */
    public static boolean isFastDoubleClick(int viewId, long interval) {
        long now = System.currentTimeMillis();
        Long last = lastClickTimes.get(viewId);
        // Stored on every call, even a rejected one: with interval 500, clicks at 0, 300 and 700
        // ms return false, true, true.
        lastClickTimes.put(viewId, now);
        return last != null && now - last < interval;
    }
}
