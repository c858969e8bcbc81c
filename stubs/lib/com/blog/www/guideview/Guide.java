// Stand-in for guideview's Guide (binbinxiu/GuideView, not served by any registry): a dimming layer over the
// activity with a rounded hole around the target view, each component placed beside the target; a tap removes it.
package com.blog.www.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows a dimming layer over the activity's content view, with a rounded hole padded around the
 * target. Each component's measured view is placed beside that hole by its anchor, its fit and its
 * dp offsets. Any tap removes the layer, and the listener gets onShown and onDismiss.
 */
public class Guide {
    private final GuideBuilder b;
    private MaskView mask;

    Guide(GuideBuilder builder) {
        b = builder;
    }

    public void setShouldCheckLocInWindow(boolean check) {
    }

    public void show(Activity activity) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int[] t = new int[2], c = new int[2];
        b.target.getLocationInWindow(t);
        content.getLocationInWindow(c);
        RectF hole = new RectF(t[0] - c[0] - b.padding, t[1] - c[1] - b.padding,
                t[0] - c[0] + b.target.getWidth() + b.padding, t[1] - c[1] + b.target.getHeight() + b.padding);
        mask = new MaskView(activity, hole);
        float dp = activity.getResources().getDisplayMetrics().density;
        for (Component comp : b.components) {
            View v = comp.getView(LayoutInflater.from(activity));
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
            float x, y;
            int anchor = comp.getAnchor(), fit = comp.getFitPosition();
            if (anchor == Component.ANCHOR_LEFT || anchor == Component.ANCHOR_RIGHT) {
                x = anchor == Component.ANCHOR_LEFT ? hole.left - w : hole.right;
                y = fit == Component.FIT_START ? hole.top : fit == Component.FIT_END ? hole.bottom - h : hole.centerY() - h / 2f;
            } else {
                y = anchor == Component.ANCHOR_TOP ? hole.top - h : anchor == Component.ANCHOR_BOTTOM ? hole.bottom : hole.top;
                x = fit == Component.FIT_START ? hole.left : fit == Component.FIT_END ? hole.right - w : hole.centerX() - w / 2f;
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
            lp.leftMargin = (int) (x + comp.getXOffset() * dp);
            lp.topMargin = (int) (y + comp.getYOffset() * dp);
            mask.addView(v, lp);
        }
        mask.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(mask, new ViewGroup.LayoutParams(-1, -1));
        if (b.listener != null) b.listener.onShown();
    }

    public void dismiss() {
        if (mask == null || mask.getParent() == null) return;
        ((ViewGroup) mask.getParent()).removeView(mask);
        if (b.listener != null) b.listener.onDismiss();
    }

    private class MaskView extends FrameLayout {
        private final RectF hole;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context, RectF hole) {
            super(context);
            this.hole = hole;
            setWillNotDraw(false);
            paint.setColor(b.alpha << 24);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!b.overlayTarget) path.addRoundRect(hole, b.corner, b.corner, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }
    }
}
