// Stand-in for MobSDK's com.mob.tools.utils.DeviceHelper: the device id comes from Settings.Secure.ANDROID_ID.
package com.mob.tools.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceHelper {
    private static DeviceHelper instance;
    private final Context context;

    private DeviceHelper(Context context) {
        this.context = context;
    }

    public static synchronized DeviceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** No telephony here: the ANDROID_ID stands for the IMEI ("000000000000000" when there is none). */
    public String getIMEI() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null || id.isEmpty() ? "000000000000000" : id;
    }
}
