/*
 * A ViewPager that treats an IllegalArgumentException thrown while intercepting a touch event as
 * "don't intercept". The event then goes on to the child, such as a zoomable image view, instead
 * of crashing the app.
 */
package com.wellanex.howard.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 配合PhotoView缩放使用的ViewPager: 忽略多点触控时的 IllegalArgumentException
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
