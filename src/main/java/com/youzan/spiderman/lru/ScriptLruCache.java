/*
 * Process-wide LRU cache from script file name to file size in bytes, capped by
 * CacheLimits.getScriptLimit() as read at the first getInstance, which deletes the script file
 * when an entry goes away without a replacement.
 */
package com.youzan.spiderman.lru;

import com.youzan.spiderman.cache.CachePaths;
import com.youzan.spiderman.utils.LogUtils;

import java.io.File;

/**
 * tracking cache file and handle eviction
 */
final class ScriptLruCache extends LruCache2<String, Long> {

    private String dir;

    private static ScriptLruCache instance = null;

    static ScriptLruCache getInstance() {
        if (null == instance) {
            instance = new ScriptLruCache(CacheLimits.getScriptLimit());
        }
        return instance;
    }

    private ScriptLruCache(int maxSize) {
        super(maxSize);
        dir = CachePaths.getScriptDir();
    }

    /**
     * Weight is the byte count itself: a 2 MB file counts 2097152 toward the default 31457280
     * limit.
     */
    @Override
    protected final long sizeOf(Long value) {
        return value;
    }

    /**
     * A null newValue means removal rather than replacement, so only then is the file deleted; a
     * failed delete is only logged.
     */
    @Override
    protected final void entryRemoved(boolean evicted, String key, Long oldValue, Long newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);

        File script = new File(dir, key);
        if (newValue == null && script.exists()) {
            if (!script.delete()) {
                LogUtils.logWarning("ScriptLruCache", "delete return false, file:" + script);
            }
        }
    }
}
