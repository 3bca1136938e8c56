/*
 * Static queries on the PackageManager and runtime permissions. A missing package never throws: it
 * becomes an empty string, 0 or false.
 */
package com.pelrorex.club.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 应用包信息与权限
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    public static String getVersionName(Context context, String packageName) {
        try {
            // The version name of any installed package, not only this app; an empty string means
            // the package was not found.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            // Always reads this app's own version code; the 0 fallback can only occur if its own
            // package is not found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // getPackageInfo throws rather than returning null for an absent package, so the catch
            // is what yields false.
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        // This uses ContextCompat, so it also works below API 23, where permissions are granted at
        // install time.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
