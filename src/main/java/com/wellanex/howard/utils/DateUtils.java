/*
 * Builds a last-updated label from the current local time, formatted month-day and 24-hour
 * hours:minutes.
 */
package com.wellanex.howard.utils;

import android.content.Context;
import android.text.format.DateFormat;

public class DateUtils {

    /** 下拉刷新的“最后更新”时间 */
    public static String getPullToTimeLable(Context context) {
        return "最后更新：" + DateFormat.format("MM-dd HH:mm", System.currentTimeMillis());
    }
}
