/*
 * Shows short toasts through the application context, so a toast keeps no activity referenced. The
 * one-argument form takes that context from BaseApplication.
 */
package com.wellanex.howard.utils;

import android.content.Context;
import android.widget.Toast;

import com.wellanex.howard.base.BaseApplication;

public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String msg) {
        showToast(BaseApplication.getApplication(), msg);
    }
}
