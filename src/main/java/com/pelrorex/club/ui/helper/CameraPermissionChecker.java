/*
 * Two static helpers: one asks the package manager whether the device has any camera, the other
 * converts a fixed dp sum to pixels.
 */
package com.pelrorex.club.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.pelrorex.club.common.utils.AppUtil;

/**
 * Whether the device has a camera to take a comment picture with.
 */
public final class CameraPermissionChecker {

    private CameraPermissionChecker() {
    }

    public static boolean hasCamera(Context context) {
        // A null context answers false rather than throwing. FEATURE_CAMERA_ANY also counts front
        // and external cameras.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * The width a comment row (item_match_post_item) keeps beside its picture: 15 dp padding on
     * each side, the 36 dp avatar and its 10 dp gap.
     */
    public static int getHorizontalInset(Activity activity) {
        // The dp values sum to 76 before conversion to pixels.
        return AppUtil.dip2px(activity, 15 + 36 + 10 + 15);
    }
}
