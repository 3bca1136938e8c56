package com.youzan.spiderman.lru;

import com.youzan.spiderman.cache.CachePaths;
import com.youzan.spiderman.utils.LogUtils;

import java.io.File;

/**
 * tracking image cache files, deletes the file when its entry is removed.
 */
final class ImageLruCache extends LruCache2<String, Long> {

    private String dir;

    private static ImageLruCache instance = null;

    static ImageLruCache getInstance() {
        if (null == instance) {
            instance = new ImageLruCache(CacheLimits.getImageLimit());
        }
        return instance;
    }

    private ImageLruCache(int maxSize) {
        super(maxSize);
        this.dir = CachePaths.getImageDir();
    }

    /**
     * Each value is a file size in bytes, so the LRU max size acts as a byte budget.
     */
    @Override
    protected final long sizeOf(Long value) {
        return value;
    }

    /**
     * Deletes the backing file for a removed or evicted entry; a replaced entry keeps its file. A
     * failed delete is only logged.
     */
    @Override
    protected final void entryRemoved(boolean evicted, String key, Long oldValue, Long newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);

        File image = new File(this.dir, key);
        if (newValue == null && image.exists()) {
            if (!image.delete()) {
                LogUtils.logWarning("ImageLruCache", "delete return false, file:" + image);
            }
        }
    }
}
