/*
 * Supplies the guideview Component for a tip under the highlighted view: it inflates
 * guide_will_open_tip, anchors it below the target, centers it on the target and shifts it by a y
 * offset of 10.
 */
package com.wellanex.howard.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.blog.www.guideview.Component;
import com.wellanex.howard.R;

/**
 * 首页"即将开奖"新手引导提示，显示在高亮商品下方
 */
public class SimpleComponent implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.guide_will_open_tip, null);
    }

    @Override
    public int getAnchor() {
        return Component.ANCHOR_BOTTOM;
    }

    @Override
    public int getFitPosition() {
        return Component.FIT_CENTER;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 10;
    }
}
