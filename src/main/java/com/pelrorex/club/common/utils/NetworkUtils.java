/*
 * Static connectivity and storage checks built on ConnectivityManager and Environment. The
 * context-free isNetworkAvailable depends on state that init stores, so init must run before it.
 */
package com.pelrorex.club.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * 网络与存储状态工具。无参的 isNetworkAvailable() 使用 init(Context) 在应用启动时保存的 Context。
 */
public final class NetworkUtils {

    /** getNetworkType 的返回值 */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_WIFI = 2;

    /**
     * Holds the application context rather than an Activity, so keeping it in a static field does
     * not hold on to any screen.
     */
    private static Context appContext;

    private NetworkUtils() {
    }

    /**
     * 应用启动时调用一次。
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the service is unavailable or no network is active; callers treat both
        // as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        // Before init, appContext is null and getSystemService would throw, so this overload must
        // not be used earlier.
        return isNetworkAvailable(appContext);
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == NETWORK_WIFI;
    }

    /**
     * @return 0 无网络，1 移动网络（非 Wi-Fi 的其他连接），2 Wi-Fi
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, Ethernet included, counts as NETWORK_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
