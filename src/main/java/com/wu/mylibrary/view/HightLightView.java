package com.wu.mylibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.FrameLayout;

import com.wu.mylibrary.HighLight;

import java.util.List;

/**
 * 高亮蒙板: 半透明背景, 挖出每个高亮控件的区域
 */
public class HightLightView extends FrameLayout {

    private final List<HighLight.ViewPosInfo> mViewRects;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public HightLightView(Context context, List<HighLight.ViewPosInfo> viewRects) {
        super(context);
        mViewRects = viewRects;
        mPaint.setColor(0xCC000000);
        setWillNotDraw(false);
    }

    public List<HighLight.ViewPosInfo> getViewRects() {
        return mViewRects;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        for (HighLight.ViewPosInfo info : mViewRects) {
            mPath.addRect(info.rectF, Path.Direction.CW);
        }
        canvas.drawPath(mPath, mPaint);
    }
}
