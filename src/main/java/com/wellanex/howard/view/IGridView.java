/*
 * A GridView that reports the full height of all its rows instead of a scrolling window.
 */
package com.wellanex.howard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView: 在ScrollView或列表项中显示全部行
 */
public class IGridView extends GridView {

    public IGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so shifting by 2 gives the largest size
        // that still fits. With AT_MOST, the grid measures as tall as its content.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
