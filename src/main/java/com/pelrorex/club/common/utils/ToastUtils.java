/*
 * Shows short toasts from any thread: a call already on the main thread shows the toast at once,
 * and any other call is posted to a handler bound to the main looper so the toast is built there.
 */
package com.pelrorex.club.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短时 Toast。网络回调在线程池中调用这里，所以不在主线程时转到主线程显示。
 */
public final class ToastUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(Context context, int resId) {
        // The string is looked up on the calling thread, before any hop to the main thread.
        show(context, context.getString(resId));
    }

    public static void show(final Context context, final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
