/*
 * Builds a dialog from a layout: Builder collects the view, texts, width, gravity and window
 * animation, then create applies them to the window of a new AlertDialog using the dialog style.
 * setContentView must be called on the Builder before setText or create, since both use the
 * inflated view.
 */
package com.wellanex.howard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellanex.howard.R;

/**
 * 自定义万能Dialog, 通过 Builder 设置布局、文字、宽度、位置和动画
 */
public class AlertDialog extends Dialog {

    private View mContentView;

    public AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        // getView and setOnClickListener look up ids in the view passed by create, so they work
        // only on dialogs built by Builder.
        getView(viewId).setOnClickListener(listener);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException at
        // the caller's assignment.
        return (T) mContentView.findViewById(viewId);
    }

    public static class Builder {
        private final Context mContext;
        private View mView;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mGravity = Gravity.CENTER;
        private int mAnimations = 0;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setContentView(int layoutId) {
            mView = LayoutInflater.from(mContext).inflate(layoutId, null);
            return this;
        }

        public Builder setText(int viewId, CharSequence text) {
            ((TextView) mView.findViewById(viewId)).setText(text);
            return this;
        }

        // 宽度全屏
        public Builder fullWith() {
            mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            return this;
        }

        // 从底部弹出
        public Builder fromBottom(boolean isAnimation) {
            if (isAnimation) {
                // fromBottom(false) moves the dialog down without changing the animation; calls
                // apply in order, so whichever of fromBottom(true) or addDefaultAnimation runs
                // last sets it.
                mAnimations = android.R.style.Animation_InputMethod;
            }
            mGravity = Gravity.BOTTOM;
            return this;
        }

        // 默认动画
        public Builder addDefaultAnimation() {
            mAnimations = android.R.style.Animation_Dialog;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(mContext, R.style.dialog);
            dialog.mContentView = mView;
            dialog.setContentView(mView);
            Window window = dialog.getWindow();
            window.setGravity(mGravity);
            // 0 means no animation was chosen, leaving the theme's default.
            if (mAnimations != 0) {
                window.setWindowAnimations(mAnimations);
            }
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = mWidth;
            // Height always wraps the content; only width is configurable.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
