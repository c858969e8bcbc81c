/*
 * Draws one month as a grid: a weekday header row, then the days laid out from the column of the
 * month's first weekday. Each day whose yyyyMMdd string is in the selected list gets a circle.
 * mCalendar stays on day 1 of the shown month, so its weekday gives the first column and its
 * actual maximum gives the day count. Measuring, drawing and touch handling all derive the same
 * row count from it. A tap released over a day cell reports the year, the 1-based month and the
 * day to the listener.
 */
package com.wellanex.howard.view.Calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 签到日历: 显示当月, 已签到的日期(yyyyMMdd)画圆圈标出
 */
public class CalendarView extends View {

    private static final String[] WEEKS = {"日", "一", "二", "三", "四", "五", "六"};

    public interface OnClickListener {
        void onClickDateListener(int year, int month, int day);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Calendar mCalendar = Calendar.getInstance();
    private List<String> mSelectedDates = new ArrayList<>();
    private OnClickListener mListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        // Pinning the calendar to day 1 makes DAY_OF_WEEK the weekday on which the month starts.
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
    }

    public void setOnClickDate(OnClickListener listener) {
        mListener = listener;
    }

    /** 已签到的日期, 格式 yyyyMMdd */
    public void setOptionalDate(List<String> dates) {
        // Copying the list means later changes to the caller's list do not show until this is
        // called again; getSelectedDates hands out this internal copy.
        mSelectedDates = new ArrayList<>(dates);
        invalidate();
    }

    public List<String> getSelectedDates() {
        return mSelectedDates;
    }

    /** 当前显示的年月, 格式 yyyy-MM */
    public String getDate() {
        return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(mCalendar.getTime());
    }

    private int firstColumn() {
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so Sunday maps to column 0, matching WEEKS,
        // which starts with Sunday.
        return mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private int rows() {
        // Counts the week rows by ceiling division, then adds one for the header. A month starting
        // on Saturday with 31 days gives (6+31+6)/7 = 6 week rows and 7 in all. A 28-day month
        // starting on Sunday gives 4 + 1 = 5.
        return (firstColumn() + mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 + 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Each row is one cell width tall, so cells are square; resolveSize lets the parent's
        // height spec cap that size.
        setMeasuredDimension(width, resolveSize(width / 7 * rows(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f, rowH = getHeight() / (float) rows();
        // Ascent is negative, so this offset moves the baseline down by half the text height and
        // centres the glyphs on the y coordinate.
        float textOffset = -(mPaint.ascent() + mPaint.descent()) / 2;
        mPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEKS[i], cell * i + cell / 2, rowH / 2 + textOffset, mPaint);
        }
        String month = new SimpleDateFormat("yyyyMM", Locale.CHINA).format(mCalendar.getTime());
        int days = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            int index = firstColumn() + day - 1;
            // The +1 on the row skips the header row.
            float cx = cell * (index % 7) + cell / 2, cy = rowH * (index / 7 + 1) + rowH / 2;
            // The key is the month followed by the two-digit day, for example "05" appended for
            // day 5. Matching is exact string equality, so stored dates must use exactly this
            // format.
            if (mSelectedDates.contains(month + String.format(Locale.CHINA, "%02d", day))) {
                mPaint.setColor(Color.parseColor("#ff8a00"));
                // The 2px margin keeps the circle inside its cell when cells are square.
                canvas.drawCircle(cx, cy, Math.min(cell, rowH) / 2 - 2, mPaint);
                // White text is drawn on the orange circle; other days are drawn in black.
                mPaint.setColor(Color.WHITE);
            } else {
                mPaint.setColor(Color.BLACK);
            }
            canvas.drawText(String.valueOf(day), cx, cy + textOffset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, or when not clickable, the view's normal touch handling applies.
        if (!isClickable() || mListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Row 0 is the header, so only rows from 1 up can hold a day.
            int row = (int) (event.getY() / (getHeight() / (float) rows()));
            // Example: if the month starts in column 3, a tap in row 1, column 3 gives 0 + 3 - 3 +
            // 1 = day 1. Empty cells before the first day or after the last day give values out of
            // range, and the check below filters them out.
            int day = (row - 1) * 7 + (int) (event.getX() / (getWidth() / 7f)) - firstColumn() + 1;
            if (row > 0 && day >= 1 && day <= mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                mListener.onClickDateListener(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1, day);
            }
        }
        // Returning true for ACTION_DOWN is what makes the matching ACTION_UP reach this view.
        return true;
    }
}
