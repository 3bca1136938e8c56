/*
 * Configures Glide: it sizes the in-memory caches and routes GlideUrl loads through the app's
 * shared OkHttp client.
 */
package com.pelrorex.club.common.utils.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.pelrorex.club.common.net.HttpClient;

import java.io.InputStream;

/**
 * Glide 配置，设置缓存大小
 */
public class MyGlideModule implements GlideModule
{
    @Override
    public void applyOptions(Context context, GlideBuilder builder)
    {
        // 缓存大小取最大堆内存的 1/8
        int maxSize = (int) Runtime.getRuntime().maxMemory() / 8;
        // The memory cache and the bitmap pool each get a full eighth, so together they may hold a
        // quarter of the heap; for example, a 256 MB heap gives 32 MB to each.
        builder.setMemoryCache(new LruResourceCache(maxSize));
        builder.setBitmapPool(new LruBitmapPool(maxSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide)
    {
        // Network images go through the app's one OkHttpClient (HttpClient), like every other
        // request, instead of Glide's own HttpURLConnection.
        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(HttpClient.getClient()));
    }
}
