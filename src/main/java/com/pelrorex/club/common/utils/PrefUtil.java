/*
 * Thin reads and writes on the app's default SharedPreferences file.
 */
package com.pelrorex.club.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用的默认 SharedPreferences 读写
 */
public final class PrefUtil {

    private PrefUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        // Every call resolves the same default file for the package, so any Context of the app
        // reads the same values.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk asynchronously, but a following read on the same prefs already sees
        // the new value in memory.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
