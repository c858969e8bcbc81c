/*
 * A horizontal bar with fully rounded ends: a light gray pill across the whole view, then an
 * orange pill from the left edge whose width is progress/max of the view. The bar starts with max
 * 100 and progress 0.
 */
package com.wellanex.howard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 参与进度条: 灰色底, 橙色为已参与部分
 */
public class SaleProgeress extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int max = 100;
    private int progress = 0;

    public SaleProgeress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height makes each end a full semicircle.
        float r = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(Color.parseColor("#eeeeee"));
        canvas.drawRoundRect(mRect, r, r, mPaint);
        if (max > 0 && progress > 0) {
            // Example: width 300, max 100 and progress 40 give an orange part 120 wide. Progress
            // above max fills the bar, and a max or progress of zero or less draws no orange part.
            mRect.right = getWidth() * Math.min(progress, max) / (float) max;
            mPaint.setColor(Color.parseColor("#ff8a00"));
            canvas.drawRoundRect(mRect, r, r, mPaint);
        }
    }
}
