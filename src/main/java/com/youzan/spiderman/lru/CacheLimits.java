/*
 * Holds byte limits for the image and script LRU caches; applyLowMemoryLimits halves them when
 * CachePaths.isLowMemory() is true and only has effect before each cache's getInstance, which
 * reads its limit once.
 */
package com.youzan.spiderman.lru;

import com.youzan.spiderman.cache.CachePaths;

/**
 * Static content holder for cache limit,
 */
public final class CacheLimits {
    private static int imageLimit = 50 * 1024 * 1024;
    private static int scriptLimit = 30 * 1024 * 1024;

    public static void applyLowMemoryLimits() {
        if (CachePaths.isLowMemory()) {
            imageLimit = 25 * 1024 * 1024;
            scriptLimit = 15 * 1024 * 1024;
        }
    }

    public static int getImageLimit() {
        return imageLimit;
    }

    public static int getScriptLimit() {
        return scriptLimit;
    }
}
