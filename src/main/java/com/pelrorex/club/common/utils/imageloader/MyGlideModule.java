package com.pelrorex.club.common.utils.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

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
        // One size, a fixed eighth of the maximum heap, is passed to both builder calls. The cast
        // applies before the division, so a 256 MB heap gives 32 MB to each.
        builder.setMemoryCache(new LruResourceCache(maxSize));
        builder.setBitmapPool(new LruBitmapPool(maxSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide)
    {
        // Network images go through the app's one OkHttpClient (HttpClient), like every other
        // request, instead of Glide's own HttpURLConnection.
        glide.register(com.bumptech.glide.load.model.GlideUrl.class, java.io.InputStream.class,
                new com.bumptech.glide.load.model.ModelLoaderFactory<com.bumptech.glide.load.model.GlideUrl, java.io.InputStream>() {
            @Override
            public com.bumptech.glide.load.model.ModelLoader<com.bumptech.glide.load.model.GlideUrl, java.io.InputStream> build(
                    Context context, com.bumptech.glide.load.model.GenericLoaderFactory factories) {
                return new com.bumptech.glide.load.model.ModelLoader<com.bumptech.glide.load.model.GlideUrl, java.io.InputStream>() {
                    @Override
                    public com.bumptech.glide.load.data.DataFetcher<java.io.InputStream> getResourceFetcher(
                            final com.bumptech.glide.load.model.GlideUrl url, int width, int height) {
                        return new com.bumptech.glide.load.data.DataFetcher<java.io.InputStream>() {
                            private okhttp3.Call call;
                            private okhttp3.ResponseBody body;

                            @Override
                            public java.io.InputStream loadData(com.bumptech.glide.Priority priority) throws Exception {
                                call = com.pelrorex.club.common.net.HttpClient.getClient()
                                        .newCall(new okhttp3.Request.Builder().url(url.toStringUrl()).build());
                                okhttp3.Response response = call.execute();
                                body = response.body();
                                if (!response.isSuccessful()) {
                                    throw new java.io.IOException("Request failed with code: " + response.code());
                                }
                                return body.byteStream();
                            }

                            @Override
                            public void cleanup() {
                                if (body != null) {
                                    body.close();
                                }
                            }

                            @Override
                            public String getId() {
                                return url.getCacheKey();
                            }

                            @Override
                            public void cancel() {
                                if (call != null) {
                                    call.cancel();
                                }
                            }
                        };
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }
}
