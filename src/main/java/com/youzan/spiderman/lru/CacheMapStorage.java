/*
 * Reads the JSON key-to-size maps that CacheManager saves as lru_cache_map_image and
 * lru_cache_map_script in the cache directory. Each loader returns null when its file is missing,
 * empty or cannot be read, printing the IOException in that last case, and CacheManager skips a
 * null map.
 */
package com.youzan.spiderman.lru;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.youzan.spiderman.cache.CachePaths;
import com.youzan.spiderman.utils.FileUtils;
import com.youzan.spiderman.utils.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

final class CacheMapStorage {

    static Map<String, Long> loadImageMap() {
        File cacheMapFile = new File(CachePaths.getCacheDir(), "lru_cache_map_image");
        Map<String, Long> imageMap = null;
        if (cacheMapFile.exists()) {
            try {
                String mapContent = FileUtils.readFile(cacheMapFile.getPath());
                if (!TextUtils.isEmpty(mapContent)) {
                    Type type = new TypeToken<LinkedHashMap<String, Long>>() {
                    }.getType();
                    // Parsing into a LinkedHashMap keeps entries in the order they appear in the
                    // JSON.
                    imageMap = (Map<String, Long>) JsonUtils.fromJson(mapContent, type);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageMap;
    }

    static Map<String, Long> loadScriptMap() {
        File cacheMapFile = new File(CachePaths.getCacheDir(), "lru_cache_map_script");
        Map<String, Long> scriptMap = null;
        if (cacheMapFile.exists()) {
            try {
                String mapContent = FileUtils.readFile(cacheMapFile.getPath());
                if (!TextUtils.isEmpty(mapContent)) {
                    Type type = new TypeToken<LinkedHashMap<String, Long>>() {
                    }.getType();
                    scriptMap = (Map<String, Long>) JsonUtils.fromJson(mapContent, type);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return scriptMap;
    }
}
