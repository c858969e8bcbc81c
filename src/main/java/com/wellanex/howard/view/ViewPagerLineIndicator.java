/*
 * A horizontal row of equal-width title tabs with an underline that follows ViewPager scrolling.
 * setTabItemTitles builds one TextView per title, and setViewPager subscribes to page changes.
 * Scroll callbacks move the underline in tab widths, and page selection recolors the titles. Tab
 * clicks call the stored ViewPager, so setViewPager must have run before a tab is tapped, and tab
 * i stands for page i.
 */
package com.wellanex.howard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 带下划线的标签指示器: 每个标题一个Tab, 下划线跟随ViewPager滑动, 点击Tab切换页面
 */
public class ViewPagerLineIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private static final int COLOR_TEXT_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_TEXT_HIGHLIGHT = Color.parseColor("#ff8a00");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mLineHeight;
    private ViewPager mViewPager;
    private float mLineLeft;

    public ViewPagerLineIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mPaint.setColor(COLOR_TEXT_HIGHLIGHT);
        // Converts 2dp to pixels, dropping any fraction.
        mLineHeight = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setTabItemTitles(List<String> titles) {
        // Clearing first makes a repeat call replace the tabs instead of appending to them.
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView tv = new TextView(getContext());
            tv.setText(titles.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(COLOR_TEXT_NORMAL);
            // Zero width with weight 1 splits the row's width equally among the tabs.
            tv.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            addView(tv);
        }
    }

    public void setViewPager(ViewPager viewPager, int pos) {
        mViewPager = viewPager;
        // Each call adds another listener, so calling this twice on one pager delivers every
        // callback twice.
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(pos);
        // The titles are highlighted directly, while mLineLeft keeps its value until
        // onPageScrolled next runs.
        highLightTextView(pos);
    }

    // 跳转到业务详情
    public void setSelectedDetailPage() {
        // Always selects page index 1, whatever titles are set.
        mViewPager.setCurrentItem(1);
    }

    private void highLightTextView(int pos) {
        // Every child must be a TextView, as those added by setTabItemTitles are, or the cast
        // throws.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == pos ? COLOR_TEXT_HIGHLIGHT : COLOR_TEXT_NORMAL);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() > 0) {
            float tabWidth = getWidth() / (float) getChildCount();
            // The underline is one tab wide and sits in the bottom mLineHeight pixels.
            canvas.drawRect(mLineLeft, getHeight() - mLineHeight, mLineLeft + tabWidth, getHeight(), mPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (getChildCount() > 0) {
            // Example: with 3 tabs across 900px, page 0 halfway to page 1 gives 300 × 0.5 = 150,
            // so the line slides smoothly between tabs.
            mLineLeft = getWidth() / (float) getChildCount() * (position + positionOffset);
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        highLightTextView(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
