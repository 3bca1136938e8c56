package com.pelrorex.club.ui.helper;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the device has a camera to take a comment picture with.
 */
public final class CameraPermissionChecker {

    private CameraPermissionChecker() {
    }

    public static boolean hasCamera(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
