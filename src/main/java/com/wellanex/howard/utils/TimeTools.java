/*
 * Parses fixed-format timestamps into epoch milliseconds, and formats a millisecond duration as
 * zero-padded hours, minutes and seconds, either into three TextViews or as one colon-separated
 * string.
 */
package com.wellanex.howard.utils;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeTools {

    /** "yyyy-MM-dd HH:mm:ss" 转毫秒 */
    public static long strToMillis(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateTime).getTime();
        } catch (Exception e) {
            // A null or unparseable string gives 0 rather than an exception.
            return 0;
        }
    }

    /** 倒计时 时:分:秒 */
    public static void setCountTime(long millis, TextView hours, TextView minutes, TextView seconds) {
        // For example, 3,725,000 ms is 3725 s, which shows as 01, 02 and 05. Hours are not wrapped
        // at 24, so 360,000 s shows "100".
        long totalSeconds = millis / 1000;
        hours.setText(twoDigits(totalSeconds / 3600));
        minutes.setText(twoDigits(totalSeconds % 3600 / 60));
        seconds.setText(twoDigits(totalSeconds % 60));
    }

    /** 倒计时文字 HH:mm:ss */
    public static String getHours(long millis) {
        long totalSeconds = millis / 1000;
        return twoDigits(totalSeconds / 3600) + ":" + twoDigits(totalSeconds % 3600 / 60) + ":" + twoDigits(totalSeconds % 60);
    }

    private static String twoDigits(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
