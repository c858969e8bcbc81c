/*
 * Draws a 270-degree gauge: a gray track arc, an orange arc covering the share current/max of the
 * track, and the current number in the centre. Both arcs use one 8dp round-capped stroke, and the
 * text size is three times that width. Setters store the value and invalidate, so onDraw
 * recomputes everything from the view size.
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
 * 仿QQ运动步数的圆弧: 外弧为总量, 内弧为当前量, 中间显示当前数字
 */
public class QQStepView extends View {

    private final Paint mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mStepMax = 0;
    private int mCurrentStep = 0;

    public QQStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float w = 8 * getResources().getDisplayMetrics().density;
        mOuterPaint.setStyle(Paint.Style.STROKE);
        mOuterPaint.setStrokeWidth(w);
        mOuterPaint.setStrokeCap(Paint.Cap.ROUND);
        mOuterPaint.setColor(Color.parseColor("#e5e5e5"));
        // set copies every paint setting, so the inner arc differs from the track only by color.
        mInnerPaint.set(mOuterPaint);
        mInnerPaint.setColor(Color.parseColor("#ff8a00"));
        mTextPaint.setColor(Color.parseColor("#ff8a00"));
        mTextPaint.setTextSize(3 * w);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setStepMax(int stepMax) {
        this.mStepMax = stepMax;
        invalidate();
    }

    public int getCurrentStep() {
        return mCurrentStep;
    }

    public void setmCurrentStep(int currentStep) {
        this.mCurrentStep = currentStep;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mOuterPaint.getStrokeWidth() / 2;
        // Insetting by half the stroke keeps the thick arc inside the view bounds.
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        // Angles run clockwise from 3 o'clock, so starting at 135 and sweeping 270 leaves a
        // 90-degree gap centred at the bottom.
        canvas.drawArc(mRect, 135, 270, false, mOuterPaint);
        if (mStepMax > 0) {
            // Example: max 10000 and current 2500 sweep 67.5 degrees. A current above max is
            // clamped to the full arc, and max 0 skips the arc, which avoids dividing by zero.
            canvas.drawArc(mRect, 135, 270f * Math.min(mCurrentStep, mStepMax) / mStepMax, false, mInnerPaint);
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The number shows the unclamped current value, even when it exceeds max.
        canvas.drawText(String.valueOf(mCurrentStep), getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, mTextPaint);
    }
}
