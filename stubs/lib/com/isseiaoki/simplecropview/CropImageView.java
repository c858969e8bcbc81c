// Stand-in for SimpleCropView's com.isseiaoki.simplecropview.CropImageView (library not served by any registry):
// shows the picture with a square crop frame (the library's default crop mode, SQUARE), which a drag moves;
// getCroppedBitmap() cuts the framed square out of the picture.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum ShowMode {SHOW_ALWAYS, SHOW_ON_TOUCH, NOT_SHOW}

    private Bitmap bitmap;
    /** The crop frame in the picture's own pixels. */
    private final RectF frame = new RectF();
    private final Paint paint = new Paint();
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private float handleSize;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        if (bm != null) {
            float side = Math.min(bm.getWidth(), bm.getHeight());
            frame.set((bm.getWidth() - side) / 2, (bm.getHeight() - side) / 2, (bm.getWidth() + side) / 2, (bm.getHeight() + side) / 2);
        }
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
    }

    public void setHandleSizeInDp(int dp) {
        handleSize = dp * getResources().getDisplayMetrics().density;
    }

    /** The frame's edges react to touches this far outside; here every touch on the view drags the frame. */
    public void setTouchPaddingInDp(int dp) {
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, Math.round(frame.left), Math.round(frame.top), Math.round(frame.width()), Math.round(frame.height()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // A drag here only moves the frame and never resizes it, while the library resizes the
        // frame when a handle or edge is dragged.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float scale = getImageMatrix().mapRadius(1f);
            float dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, (event.getX() - lastX) / scale));
            float dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, (event.getY() - lastY) / scale));
            frame.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF shown = new RectF();
        getImageMatrix().mapRect(shown, frame);
        shown.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(shown, paint);
        // Only SHOW_ALWAYS draws the guide lines, so SHOW_ON_TOUCH never shows them in this stub,
        // while the library shows them during a touch.
        if (guideShowMode == ShowMode.SHOW_ALWAYS) {
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(shown.left + shown.width() * i / 3, shown.top, shown.left + shown.width() * i / 3, shown.bottom, paint);
                canvas.drawLine(shown.left, shown.top + shown.height() * i / 3, shown.right, shown.top + shown.height() * i / 3, paint);
            }
        }
        // SHOW_ON_TOUCH never draws the handles here, unlike the library, which shows them while
        // the frame is touched.
        if (handleShowMode == ShowMode.SHOW_ALWAYS) {
            for (float x : new float[]{shown.left, shown.right}) {
                for (float y : new float[]{shown.top, shown.bottom}) {
                    canvas.drawCircle(x, y, handleSize, paint);
                }
            }
        }
    }
}
