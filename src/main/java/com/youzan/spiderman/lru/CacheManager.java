/*
 * Keeps the image and script LRU caches in step with files on disk and persists their key-to-size
 * maps as JSON. loadCaches reads the saved maps into the caches, marks them loaded and queues
 * CheckCacheJob; trackFile records newly written files; saveCachesIfDirty writes both maps back.
 * Load, track and save run as tasks on one single-thread executor, so they execute in submission
 * order, and the dirty flag tells whether anything needs saving.
 */
package com.youzan.spiderman.lru;

import com.google.gson.reflect.TypeToken;
import com.youzan.spiderman.cache.CacheItem;
import com.youzan.spiderman.cache.CachePaths;
import com.youzan.spiderman.job.JobExecutor;
import com.youzan.spiderman.utils.FileUtils;
import com.youzan.spiderman.utils.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CacheManager {

    /**
     * Created lazily by the first getInstance call and kept afterwards.
     */
    private static CacheManager instance = null;

    /**
     * Set whenever cache contents may differ from the saved maps; cleared once a save task is
     * queued.
     */
    private boolean dirty = false;
    /**
     * False until the load task has run; tracking, saving and check scheduling do nothing before
     * then.
     */
    boolean loaded = false;
    ScriptLruCache scriptCache;
    ImageLruCache imageCache;

    /**
     * A single thread, so load, track and save tasks never overlap one another.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private CacheManager() {
        scriptCache = ScriptLruCache.getInstance();
        imageCache = ImageLruCache.getInstance();
    }

    public static CacheManager getInstance() {
        if (null == instance) {
            instance = new CacheManager();
        }
        return instance;
    }

    public final void loadCaches() {
        // Calls after loading has finished do nothing; a call made while a load task is still
        // queued queues another one.
        if (!loaded) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    LinkedHashMap<String, Long> imageMap = (LinkedHashMap<String, Long>) CacheMapStorage.loadImageMap();
                    if (imageMap != null) {
                        imageCache.putAll(imageMap);
                    }
                    LinkedHashMap<String, Long> scriptMap = (LinkedHashMap<String, Long>) CacheMapStorage.loadScriptMap();
                    if (scriptMap != null) {
                        scriptCache.putAll(scriptMap);
                    }
                    // Set before scheduling because scheduleCheckJob is ignored while loaded is
                    // false.
                    loaded = true;
                    scheduleCheckJob();
                }
            });
        }
    }

    public final void saveCachesIfDirty() {
        if (dirty) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (loaded) {
                        LinkedHashMap<String, Long> imageMap = imageCache.snapshot();
                        File imageCacheMap = new File(CachePaths.getCacheDir(), "lru_cache_map_image");
                        try {
                            // A failed write of one map is printed and does not stop the other map
                            // from being written.
                            Type imageMapType = new TypeToken<LinkedHashMap<String, Long>>() {
                            }.getType();
                            FileUtils.writeFile(imageCacheMap.getPath(), JsonUtils.toJson(imageMap, imageMapType));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        LinkedHashMap<String, Long> scriptMap = scriptCache.snapshot();
                        File mapFile = new File(CachePaths.getCacheDir(), "lru_cache_map_script");
                        try {
                            Type scriptMapType = new ScriptMapTypeToken().getType();
                            FileUtils.writeFile(mapFile.getPath(), JsonUtils.toJson(scriptMap, scriptMapType));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Cleared as soon as the task is queued; a track or restore after this sets it again
            // for the next save.
            dirty = false;
        }
    }

    public final void scheduleCheckJob() {
        if (loaded) {
            JobExecutor.getInstance().submit(new CheckCacheJob());
            // Marks dirty so that entries added by the check job are written by the next
            // saveCachesIfDirty.
            dirty = true;
        }
    }

    /**
     * Records a file under its item key with its length in bytes as the size; keys already present
     * keep their old size, items that are neither image nor script are ignored, and tasks that run
     * before loading finishes are dropped.
     */
    public final void trackFile(final CacheItem item, final File file) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    if (item.isImage()) {
                        String key = item.getKey();
                        dirty = true;
                        if (imageCache.get(key) == null) {
                            // The length is read when the task runs, not when trackFile is called.
                            imageCache.put(key, file.length());
                        }
                    } else if (item.isScript()) {
                        String key = item.getKey();
                        dirty = true;
                        if (scriptCache.get(key) == null) {
                            scriptCache.put(key, file.length());
                        }
                    }
                }
            }
        });
    }

    /**
     * Called by CheckCacheJob with files found on disk but missing from the cache; marking dirty
     * lets the next save persist them.
     */
    final void restoreScriptEntries(LinkedHashMap<String, Long> map) {
        dirty = true;
        scriptCache.putAll(map);
    }

    final void restoreImageEntries(LinkedHashMap<String, Long> map) {
        dirty = true;
        imageCache.putAll(map);
    }

}
