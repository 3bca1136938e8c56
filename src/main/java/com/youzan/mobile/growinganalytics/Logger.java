/*
 * Writes log lines under LogConfig.TAG, adding "[prefix] " when a prefix is given and printing a
 * null message as empty text.
 */
package com.youzan.mobile.growinganalytics;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * utility to print the log messages.
 */
public final class Logger {

    public static final LogPrinter printer = new LogPrinter();

    public static final class LogPrinter {

        private LogPrinter() { }

        /**
         * Logs at error level at once, on the calling thread, whatever the debug setting.
         */
        public static void logError(String prefix, String message) {
            Log.e(LogConfig.TAG, (prefix == null ? "" : ("[" + prefix + "] ")) + (message == null ? "" : message));
        }

        /**
         * Only when LogConfig.isDebug() holds, the line is posted to the main looper and written
         * later on the main thread; prefix "Net" with message "ok" prints "[Net] ok".
         */
        public static void logDebug(final String prefix, final String message) {
            final LogConfig.LogLevel logLevel = LogConfig.level;
            if (LogConfig.isDebug()) {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(LogConfig.TAG, (prefix == null ? "" : ("[" + prefix + "] ")) + (message == null ? "" : message));

                    }
                });

            }
        }
    }
}
