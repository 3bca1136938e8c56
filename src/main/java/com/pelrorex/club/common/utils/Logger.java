/*
 * Static logging facade; every method passes its tag and message to android.util.Log at a fixed
 * level.
 */
package com.pelrorex.club.common.utils;

import android.util.Log;

/**
 * 日志工具: thin static wrapper over android.util.Log.
 */
public final class Logger {

    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        // String.valueOf turns a null message into the text null, so a null never reaches Log.
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Short alias for debug; log below is another alias with the same effect.
     */
    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warnWithThrowable(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
