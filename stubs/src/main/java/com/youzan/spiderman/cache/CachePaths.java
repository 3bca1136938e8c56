// Stand-in for the Youzan SDK's com.youzan.spiderman.cache.CachePaths: where the H5 cache lives (under java.io.tmpdir, the app's cache dir on Android).
package com.youzan.spiderman.cache;

import java.io.File;

public class CachePaths {
    private static final long LOW_MEMORY_HEAP = 64L * 1024 * 1024;

    public static File getCacheDir() {
        return new File(System.getProperty("java.io.tmpdir"), "spiderman");
    }

    public static String getImageDir() {
        return new File(getCacheDir(), "image").getPath();
    }

    public static String getScriptDir() {
        return new File(getCacheDir(), "script").getPath();
    }

    /** A heap limit of 64 MiB or less counts as low memory. */
    public static boolean isLowMemory() {
        return Runtime.getRuntime().maxMemory() <= LOW_MEMORY_HEAP;
    }
}
