/*
 * Null-or-empty checks for strings; isNullWithTrim also treats whitespace-only text such as "  "
 * as empty.
 */
package com.wellanex.howard.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** null 或去空格后为空 */
    public static boolean isNullWithTrim(String str) {
        return str == null || str.trim().length() == 0;
    }
}
