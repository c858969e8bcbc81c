/*
 * Shows and updates a platform ProgressDialog as a loading indicator; the returned Dialog is the
 * handle that updateMessage expects.
 */
package com.wellanex.howard.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

    /** 加载中对话框 */
    public static class CustomProgressDialog {

        public static Dialog show(Context context, String msg) {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(msg);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return dialog;
        }

        public static void updateMessage(Dialog dialog, String msg) {
            // Any other Dialog type is silently left unchanged.
            if (dialog instanceof ProgressDialog) {
                ((ProgressDialog) dialog).setMessage(msg);
            }
        }
    }
}
