/*
 * A Scroller that ignores the duration callers ask for and always animates over mDuration, 1500 ms
 * unless changed. setDuration stores the new time and puts this scroller into the given
 * ViewPager's private mScroller field by reflection, so page changes there take the fixed time. If
 * the reflection fails, the stack trace is printed and the pager keeps its own scroller.
 */
package com.wellanex.howard.view.myviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 固定翻页时长的Scroller: setDuration 时替换 ViewPager 的 mScroller
 */
public class FixedSpeedScroller extends Scroller {

    private int mDuration = 1500;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    public void setDuration(ViewPager vp, int time) {
        mDuration = time;
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(vp, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
