package com.wu.mylibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wu.mylibrary.interfaces.HighLightInterface;
import com.wu.mylibrary.view.HightLightView;

import java.util.ArrayList;
import java.util.List;

/**
 * 高亮引导: 在 anchor 上盖一层半透明蒙板, 挖出被高亮的控件, 旁边显示提示布局; 点击蒙板移除(或进入下一个)
 */
public class HighLight implements HighLightInterface {

    public static class ViewPosInfo {
        public View view;
        public int layoutId;
        public RectF rectF = new RectF();
    }

    private final Context mContext;
    private View mAnchor;
    private final List<ViewPosInfo> mViewRects = new ArrayList<>();
    private HightLightView mHightLightView;
    private boolean mNext = false;
    private OnRemoveCallback mOnRemoveCallback;

    public HighLight(Context context) {
        mContext = context;
        mAnchor = ((Activity) context).findViewById(android.R.id.content);
    }

    public HighLight anchor(View anchor) {
        mAnchor = anchor;
        return this;
    }

    public HighLight addHighLight(View view, int decorLayoutId) {
        ViewPosInfo info = new ViewPosInfo();
        info.view = view;
        info.layoutId = decorLayoutId;
        mViewRects.add(info);
        return this;
    }

    public HighLight enableNext() {
        mNext = true;
        return this;
    }

    public HighLight setOnRemoveCallback(OnRemoveCallback callback) {
        mOnRemoveCallback = callback;
        return this;
    }

    @Override
    public HightLightView getHightLightView() {
        return mHightLightView;
    }

    @Override
    public View getAnchor() {
        return mAnchor;
    }

    @Override
    public HighLight show() {
        if (mHightLightView != null || mViewRects.isEmpty()) {
            return this;
        }
        int[] anchorLoc = new int[2];
        mAnchor.getLocationInWindow(anchorLoc);
        for (ViewPosInfo info : mViewRects) {
            int[] loc = new int[2];
            info.view.getLocationInWindow(loc);
            info.rectF.set(loc[0] - anchorLoc[0], loc[1] - anchorLoc[1],
                    loc[0] - anchorLoc[0] + info.view.getWidth(), loc[1] - anchorLoc[1] + info.view.getHeight());
        }
        mHightLightView = new HightLightView(mContext, mNext ? mViewRects.subList(0, 1) : mViewRects);
        for (ViewPosInfo info : mHightLightView.getViewRects()) {
            View tip = LayoutInflater.from(mContext).inflate(info.layoutId, mHightLightView, false);
            tip.setTranslationY(info.rectF.bottom);
            mHightLightView.addView(tip);
        }
        mHightLightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNext && mViewRects.size() > 1) {
                    next();
                } else {
                    remove();
                }
            }
        });
        ((ViewGroup) mAnchor).addView(mHightLightView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    @Override
    public HighLight next() {
        remove();
        if (!mViewRects.isEmpty()) {
            mViewRects.remove(0);
            show();
        }
        return this;
    }

    @Override
    public HighLight remove() {
        if (mHightLightView != null) {
            ((ViewGroup) mAnchor).removeView(mHightLightView);
            mHightLightView = null;
            if (mOnRemoveCallback != null) {
                mOnRemoveCallback.onRemove();
            }
        }
        return this;
    }
}
