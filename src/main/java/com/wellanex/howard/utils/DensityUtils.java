/*
 * Reads screen size and density from the Context: getScreenW and getScreenH use the resources'
 * metrics, while the variants ending in 2 ask the default display for its real metrics, which
 * include system bars.
 */
package com.wellanex.howard.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DensityUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenW(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenH(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /** 含状态栏、导航栏的屏幕宽度 */
    public static int getScreenW2(Context context) {
        return realMetrics(context).widthPixels;
    }

    /** 含状态栏、导航栏的屏幕高度 */
    public static int getScreenH2(Context context) {
        return realMetrics(context).heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
