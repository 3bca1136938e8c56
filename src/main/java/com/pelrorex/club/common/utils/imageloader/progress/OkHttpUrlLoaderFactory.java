/*
 * Model loader handed to Glide.using. It turns each String model into an OkHttpStreamFetcher that
 * carries the same ProgressCallback.
 */
package com.pelrorex.club.common.utils.imageloader.progress;

import com.bumptech.glide.load.model.ModelCache;

/**
 * use okhttp
 *
 */
public final class OkHttpUrlLoaderFactory implements com.bumptech.glide.load.model.stream.StreamModelLoader {

    private final ModelCache<String, String> modelCache;
    private ProgressCallback progressListener;

    public OkHttpUrlLoaderFactory(ProgressCallback progressListener) {
        this(progressListener, null);
    }

    private OkHttpUrlLoaderFactory(ProgressCallback progressListener, ModelCache<String, String> modelCache) {
        this.modelCache = modelCache;
        this.progressListener = progressListener;
    }

    @Override
    public com.bumptech.glide.load.data.DataFetcher getResourceFetcher(Object model, int width, int height) {
        // The model must be a String; any other type throws ClassCastException.
        String url = (String) model;
        String urlCache = null;
        // The public constructor passes no ModelCache, so these lookups are skipped and the url
        // itself is used.
        if (modelCache != null) {
            urlCache = modelCache.get(url, width, height);
        }
        if (urlCache == null) {
            if (modelCache != null) {
                modelCache.put(url, width, height, url);
            }
            urlCache = url;
        }

        return new OkHttpStreamFetcher(urlCache, progressListener);
    }
}
