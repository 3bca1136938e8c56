// Stand-in for the Youzan SDK's com.youzan.spiderman.cache.CacheItem: one cached file, an image or a script, by key.
package com.youzan.spiderman.cache;

public class CacheItem {
    private final String key;
    private final boolean image;

    public CacheItem(String key, boolean image) {
        this.key = key;
        this.image = image;
    }

    public String getKey() {
        return key;
    }

    public boolean isImage() {
        return image;
    }

    public boolean isScript() {
        return !image;
    }
}
