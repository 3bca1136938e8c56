/*
 * Lazily created singleton over the "LoginInfoPrefs" SharedPreferences file that offers string
 * get, string put and clear-all.
 */
package com.pelrorex.club.ui.login.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPreferences {
    private static volatile LoginPreferences instance = null;

    private SharedPreferences preferences;

    private LoginPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("LoginInfoPrefs", 0);
        }
        preferences = preferences;
    }

    /**
     * Double-checked locking on a volatile field creates one instance. The application context is
     * kept so the singleton never holds on to an Activity.
     */
    public static LoginPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginPreferences.class) {
                if (instance == null) {
                    instance = new LoginPreferences(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public final String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public final void putString2(String key, String value) {
        // commit writes the change synchronously before returning.
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Removes every key in this file, including third-party tokens saved through LoginHelper.
     */
    public final void clear2() {
        preferences.edit().clear().commit();
    }
}
