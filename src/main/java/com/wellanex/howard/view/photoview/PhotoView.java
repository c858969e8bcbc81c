/*
 * Image view that zooms and pans its picture through the image matrix. mBaseMatrix fits the
 * drawable centred into the view and is rebuilt on each new drawable or frame. mSuppMatrix holds
 * the user's zoom and pan, and applyMatrix multiplies the two into mDrawMatrix and applies it.
 * Pinch zoom stays between 1x and 3x of the fitted size, dragging works only while zoomed in, and
 * a double tap animates to 2x or back to 1x. While zoomed in, the parent is asked not to take
 * touches, and a release at 1x counts as a click.
 */
package com.wellanex.howard.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的ImageView: 双指缩放、拖动, 双击放大/还原(动画由 SDK16.postOnAnimation 驱动)
 */
public class PhotoView extends ImageView {

    /**
     * All three scales are relative to the fitted image, since getScale reads only mSuppMatrix.
     */
    private static final float MIN_SCALE = 1f, MID_SCALE = 2f, MAX_SCALE = 3f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is required for setImageMatrix to take effect.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float target = getScale() * factor;
                // A step that would leave the range is dropped whole, not clamped. For example, at
                // 2.9x a factor of 1.1 gives 3.19 and is ignored.
                if (target >= MIN_SCALE && target <= MAX_SCALE) {
                    // Scaling about the focus point keeps the spot between the fingers in place.
                    mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() > MIN_SCALE) {
                    // Scroll distances are previous position minus current position, hence the
                    // negation so the image follows the finger.
                    mSuppMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x the target is 2x. At 2x or above, which pinching can reach up to 3x,
                // the target is back to 1x.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                SDK16.postOnAnimation(PhotoView.this, new AnimatedZoom(getScale(), target, e.getX(), e.getY()));
                return true;
            }
        });
    }

    /** 当前缩放倍数(相对于适配屏幕的大小) */
    public float getScale() {
        // With only uniform scaling and translation in mSuppMatrix, its MSCALE_X value is the zoom
        // factor.
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can call this before this class's field initializers run, so
        // mSuppMatrix may still be null here.
        if (mSuppMatrix != null) {
            // A new drawable always starts unzoomed.
            mSuppMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // The view size is only known once the frame is set, so the fit is redone on every frame
        // change.
        updateBaseMatrix();
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // When zoomed in, a parent such as a pager is told not to intercept, so drags pan the
        // image. At 1x the parent may take the gesture.
        getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // A click fires only on release at fitted scale, so lifting the fingers while zoomed in is
        // not treated as a click.
        if (event.getAction() == MotionEvent.ACTION_UP && getScale() <= MIN_SCALE) {
            performClick();
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    // 图片居中适配控件大小
    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        mBaseMatrix.reset();
        // Fitting is skipped when the view has no width yet or the drawable reports no positive
        // intrinsic width; the base matrix then stays identity.
        if (d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        // postConcat applies the user's zoom after the fit, so zoom focus points are in view
        // coordinates.
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    private class AnimatedZoom implements Runnable {
        private final float mFocusX, mFocusY, mZoomStart, mZoomEnd;
        private final long mStartTime = System.currentTimeMillis();

        AnimatedZoom(float currentZoom, float targetZoom, float focusX, float focusY) {
            mFocusX = focusX;
            mFocusY = focusY;
            mZoomStart = currentZoom;
            mZoomEnd = targetZoom;
        }

        @Override
        public void run() {
            // Linear progress over 200 ms, capped at 1.
            float t = Math.min(1f, (System.currentTimeMillis() - mStartTime) / 200f);
            float scale = mZoomStart + t * (mZoomEnd - mZoomStart);
            // Scales by the ratio needed to reach this frame's target. For example, zooming from 1
            // to 2 at t = 0.5 aims for 1.5; if the current scale is 1.2, delta is 1.25.
            float delta = scale / getScale();
            mSuppMatrix.postScale(delta, delta, mFocusX, mFocusY);
            // After zooming out to 1x, the reset also clears any leftover pan, so the image is
            // exactly refitted.
            if (t >= 1f && mZoomEnd == MIN_SCALE) {
                mSuppMatrix.reset();
            }
            applyMatrix();
            // Reposts itself each frame until the 200 ms have passed.
            if (t < 1f) {
                SDK16.postOnAnimation(PhotoView.this, this);
            }
        }
    }
}
