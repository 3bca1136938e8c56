/*
 * Thin static wrappers over android.util.Log debug and error calls, passing the tag and message
 * through unchanged.
 */
package com.pelrorex.club.statistics.util;

import android.util.Log;

/**
 * 统计日志
 */
public class StatisticLogHelper {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
