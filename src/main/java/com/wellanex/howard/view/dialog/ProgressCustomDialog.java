/*
 * Wraps a single loading dialog that shows a message over the current screen, and cancels any
 * dialog still held before building a new one. Callers either set the text with setContent and
 * then call show, or pass the text straight to showProgressDialog; update changes it later, routed
 * through the optional Handler when one was given. dismiss hides the dialog but keeps the
 * reference, while cancel also drops it, so later update and isShow calls see no dialog. The
 * enableFocus flag, read by the inner dialog, decides whether losing window focus closes it.
 */
package com.wellanex.howard.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellanex.howard.R;

/**
 * 公用进度提示框
 */
public class ProgressCustomDialog {
    private CustomProgressDialog mCustomProgressDialog;
    private String               mContent;
    private Context              mContext;
    private Handler              mHandler;
    /**
     * When false (the default), the dialog dismisses itself as soon as its window loses focus;
     * true keeps it on screen.
     */
    private boolean              enableFocus;

    /**
     * Each CustomProgressDialog constructor assigns this from its own layout, so it always refers
     * to the most recently built dialog's image.
     */
    private ImageView            loadingProcessView;

    /**
     * Returns null before the first show and after cancel.
     */
    public CustomProgressDialog dialog() {
        return mCustomProgressDialog;
    }

    public ProgressCustomDialog(Context ctx) {
        mContext = ctx;
    }

    /**
     * With a Handler, update posts text changes to that Handler's thread instead of touching the
     * view on the caller's thread.
     */
    public ProgressCustomDialog(Context ctx, Handler handler) {
        mContext = ctx;
        mHandler = handler;
    }

    /**
     * 设置加载提示消息
     */
    public ProgressCustomDialog setContent(String content) {
        mContent = content;
        return this;
    }

    /**
     * Dialog tip enableFocus
     * 
     * @param enableFocus  失去焦点 dialog是否消失
     */
    public ProgressCustomDialog setContent(String content, boolean enableFocus) {
        mContent = content;
        this.enableFocus = enableFocus;
        return this;
    }

    /**
     * showProgressDialog
     * 
     * @param strMessage 需要显示的提示内容
     * @return ProgressCustomDialog 当前对象
     */
    public ProgressCustomDialog showProgressDialog(String strMessage) {
        // The previous dialog is cancelled first so only one is held and on screen at a time;
        // otherwise the old one would stay visible with no reference left to close it.
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.cancel();
        }
        mCustomProgressDialog = new CustomProgressDialog(mContext, strMessage);
        mCustomProgressDialog.setCanceledOnTouchOutside(false);
        mCustomProgressDialog.show();
        return this;
    }

    public ProgressCustomDialog showDelayProgressDialog(String strMessage) {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.cancel();
        }
        mCustomProgressDialog = new CustomProgressDialog(mContext, strMessage);
        mCustomProgressDialog.setCanceledOnTouchOutside(false);
        mCustomProgressDialog.show();
        return this;
    }

    /**
     * 加载提示消息
     */
    public void show() {
        // Any exception raised while building or showing the dialog is caught and ignored, so
        // callers see no error.
        try {

            if (mCustomProgressDialog != null) {
                mCustomProgressDialog.cancel();
            }
            mCustomProgressDialog = new CustomProgressDialog(mContext, mContent);
            mCustomProgressDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * 更新加载提示消息
     */
    public void update(String str) {
        // Does nothing when no dialog is held, for example after cancel.
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.updateContent(str);
        }
    }

    /**
     * 取消加载提示
     */
    public void dismiss() {
        // Keeps the reference, so dialog() still returns the hidden instance; use cancel to
        // release it.
        if (mCustomProgressDialog != null) {
             mCustomProgressDialog.dismiss();
        }
    }

    /**
     * 取消加载提示
     */
    public void cancel() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.cancel();
            // Clearing the field makes update a no-op and isShow false until the next show.
            mCustomProgressDialog = null;
        }
    }

    public boolean isShow() {
        return mCustomProgressDialog != null && mCustomProgressDialog.isShowing();
    }

    private void showLoadingProgress(boolean flag) {
        if (flag) {
            loadingProcessView.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingProcessView.getDrawable();
            animationDrawable.start();
        } else {
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingProcessView.getDrawable();
            animationDrawable.stop();
            loadingProcessView.setVisibility(View.GONE);
        }
    }

    public class CustomProgressDialog extends Dialog {
        private TextView tvMsg;

        public CustomProgressDialog(Context context, String strMessage) {
            this(context, R.style.Custom_Progress, strMessage);
        }

        public CustomProgressDialog(Context context, int theme, String strMessage) {
            super(context, theme);
            setContentView(R.layout.public_dialog_progress_lay1);
            // Centers the dialog window on screen before it is shown.
            getWindow().getAttributes().gravity = Gravity.CENTER;

            tvMsg = (TextView) findViewById(R.id.progress_content1);
            loadingProcessView = (ImageView) findViewById(R.id.loading_progress);
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_loadingimg1);
            if (tvMsg != null) {
                tvMsg.setText(strMessage);
            }
            setCanceledOnTouchOutside(false);
        }

        /**
         * 更新dialog
         */
        public void updateContent(final String txt) {
            // With a Handler the text is posted to that Handler's thread, so update may be called
            // from a worker thread; without one it is set at once on the calling thread.
            if (mHandler != null) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (tvMsg != null) {
                            tvMsg.setText(txt);
                        }
                    }
                });
            } else {
                if (tvMsg != null) {
                    tvMsg.setText(txt);
                }
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            // Closes the dialog when focus moves to another window, unless setContent was called
            // with enableFocus true.
            if (!hasFocus && !enableFocus) {
                dismiss();
            }
        }
    }

}
