/*
 * Converts dp to pixels by delegating to DensityUtils, with a one-argument form that uses
 * BaseApplication's context.
 */
package com.wellanex.howard.utils;

import android.content.Context;

import com.wellanex.howard.base.BaseApplication;

public class UiUtils {

    public static int dip2px(float dp) {
        return dip2px(BaseApplication.getApplication(), dp);
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtils.dip2px(context, dp);
    }
}
