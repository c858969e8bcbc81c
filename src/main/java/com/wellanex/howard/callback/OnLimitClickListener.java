/*
 * Passes a click on to onLimitClick only when at least 2000 ms have passed since the last click
 * that was passed on.
 */
package com.wellanex.howard.callback;

import android.view.View;

/**
 * 控制连续点击速率
 *
 */
public abstract class OnLimitClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 2000;
    /**
     * Static, so the 2-second window is shared by every instance, not kept per view.
     */
    private static long lastClickTime;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onLimitClick(v);
        }
    }

    public abstract void onLimitClick(View v);

}
