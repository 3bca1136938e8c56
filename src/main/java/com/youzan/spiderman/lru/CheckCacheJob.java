/*
 * Finds files in the script and image cache directories that the matching LRU cache holds no key
 * for, and hands them to CacheManager with their lengths in bytes so the caches account for them.
 * Scripts are scanned before images; a directory that is absent or not a directory is skipped, and
 * CacheManager is called only when something new was found.
 */
package com.youzan.spiderman.lru;

import com.youzan.spiderman.cache.CachePaths;
import com.youzan.spiderman.job.Job;
import com.youzan.spiderman.utils.LogUtils;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * This job will compare cache item saved in cache map and actual file in cache folder,
 */
final class CheckCacheJob extends Job {

    @Override
    public final void execute() throws Throwable {
        recordScriptFiles();
        recordImageFiles();
    }

    @Override
    public final void onError(Throwable throwable) {
        // Failures from either scan are only logged.
        LogUtils.logException("CheckCacheJob", throwable);
    }

    private static void recordImageFiles() {
        ImageLruCache cache = ImageLruCache.getInstance();
        LinkedHashMap<String, Long> newItems = new LinkedHashMap<>();
        File folder = new File(CachePaths.getImageDir());
        if (folder.exists() && folder.isDirectory()) {
            // Each file name is used as the cache key, matching how the cache's entryRemoved later
            // resolves the file as new File(dir, key).
            String[] localImagePathList = folder.list();
            for (String key : localImagePathList) {
                if (!cache.contains(key)) {
                    File file = new File(folder, key);
                    newItems.put(key, file.length());
                }
            }
        }
        // An empty scan leaves the cache and the dirty flag untouched.
        if (!newItems.isEmpty()) {
            CacheManager.getInstance().restoreImageEntries(newItems);
        }
    }

    private static void recordScriptFiles() {
        ScriptLruCache cache = ScriptLruCache.getInstance();
        LinkedHashMap<String, Long> items = new LinkedHashMap<>();
        File scriptFolder = new File(CachePaths.getScriptDir());
        if (scriptFolder.exists() && scriptFolder.isDirectory()) {
            String[] localScriptPathList = scriptFolder.list();
            // Files already present as keys keep their recorded size even if their length on disk
            // has changed.
            for (String key : localScriptPathList) {
                //Check if file already in cache.
                if (!cache.contains(key)) {
                    File scriptFile = new File(scriptFolder, key);
                    items.put(key, scriptFile.length());
                }
            }
        }
        if (!items.isEmpty()) {
            CacheManager.getInstance().restoreScriptEntries(items);
        }
    }
}
