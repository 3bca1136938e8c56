/*
 * Uses reflection to call Activity's hidden convertToTranslucent. It finds the listener type by
 * scanning Activity's nested classes for a name containing TranslucentConversionListener, and any
 * failure along the way is swallowed.
 */
package com.pelrorex.club.common.view.swipeback;

import android.app.Activity;

import java.lang.reflect.Method;

/**
 * Makes an activity translucent, so the screen below shows while it slides away.
 */
public class SwipeBackUtils {

    public static void convertActivityToTranslucent(Activity activity) {
        try {
            Class<?> callback = null;
            for (Class<?> c : Activity.class.getDeclaredClasses()) {
                if (c.getSimpleName().contains("TranslucentConversionListener")) {
                    callback = c;
                }
            }
            Method convert = Activity.class.getDeclaredMethod("convertToTranslucent", callback,
                    android.app.ActivityOptions.class);
            convert.setAccessible(true);
            // Both the listener and the options are passed as null, so no callback about the
            // conversion is received.
            convert.invoke(activity, null, null);
        } catch (Throwable ignored) {
            // a hidden API: where it is not there the activity stays opaque
        }
    }
}
