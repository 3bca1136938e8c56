// Stand-in for the Youzan SDK's com.youzan.spiderman.utils.LogUtils: warnings and exceptions to the Android log.
package com.youzan.spiderman.utils;

import android.util.Log;

public class LogUtils {
    public static void logException(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }
}
