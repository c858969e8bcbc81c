/*
 * Draws one dot per page of an attached ViewPager and fills the current page's dot with the
 * highlight paint. setViewPager registers the indicator as a page listener on the pager and copies
 * the current item; after that, onPageSelected updates mCurrentPage and redraws. All three page
 * callbacks are forwarded to the optional listener set with setOnPageChangeListener. Without a
 * pager or adapter it measures zero dots wide and draws nothing.
 */
package com.wellanex.howard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点指示器: 每页一个圆点, 当前页实心; 把ViewPager的翻页回调转给 setOnPageChangeListener 设置的监听
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A 4dp dot radius converted to pixels; on a density-2 screen it is 8px.
     */
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPaintPageFill.setColor(Color.parseColor("#cccccc"));
        mPaintFill.setColor(Color.parseColor("#ff6a3c"));
    }

    public void setViewPager(ViewPager view) {
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        // Copies the pager's current item so the right dot is filled before any page change.
        mCurrentPage = view.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        // Each dot gets a slot four radii wide: its diameter plus an equal gap. For example, 5
        // pages at an 8px radius want 160px plus horizontal padding, and a height of 16px plus
        // vertical padding plus 1. resolveSize lets the parent's spec limit or fix these.
        int width = (int) (count * 4 * mRadius) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        float step = 4 * mRadius;
        // Centres the row of slots in the view and starts at the middle of the first slot. For
        // example, with width 200, 5 pages and a step of 32, left is (200-160)/2+16 = 36, so the
        // dots sit at 36, 68, 100, 132 and 164.
        float left = (getWidth() - step * count) / 2 + step / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPageFill);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only page selection moves the filled dot; scrolling between pages does not.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
