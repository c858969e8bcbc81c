/*
 * A FrameLayout whose height follows its width when a positive ratio is set and the width spec is
 * exact. Otherwise both specs pass through unchanged, so a ratio of 0 behaves like a plain
 * FrameLayout.
 */
package com.wellanex.howard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 按宽高比显示的布局: ratio = 宽/高, 高度 = 宽度 / ratio
 */
public class RatioLayout extends FrameLayout {

    private float ratio = 0;

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (ratio > 0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            // Adding 0.5 before truncating rounds to the nearest pixel: width 301 with ratio 2
            // gives 150.5 + 0.5 = 151.
            int height = (int) (width / ratio + 0.5f);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
