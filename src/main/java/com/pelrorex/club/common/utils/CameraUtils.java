/*
 * Static queries for a camera feature and for the ANDROID_ID device identifier.
 */
package com.pelrorex.club.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * 摄像头检测与设备标识
 */
public final class CameraUtils {

    private CameraUtils() {
    }

    public static boolean hasCamera(Context context) {
        // This checks the FEATURE_CAMERA system feature reported by the package manager.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 设备标识（ANDROID_ID），用于 cookie coplay_cid 和请求参数 did。
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id becomes an empty string, so callers never get null.
        return id == null ? "" : id;
    }
}
