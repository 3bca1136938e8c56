package com.pelrorex.club.common.utils.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.pelrorex.club.common.utils.imageloader.DownloadCallback;
import com.pelrorex.club.common.utils.imageloader.progress.ImageLoadCallback;

/**
 * 图片加载接口类
 *
 */
public interface ImageLoader {

    /**
     * An empty url shows defaultResId directly. A non-empty url uses defaultResId both while
     * loading and on failure.
     */
    void loadImageWithPlaceholder(Context context, String url, int defaultResId, ImageView imageView);

    void loadImageWithFallback(String url, int placeholderResId, ImageView imageView);

    void loadTransformedImage(String url, int placeholderResId, ImageView imageView, int cornerRadiusDp, int leftRightMarginDp, int topBottomMarginDp);

    /**
     * Whatever the view is already showing stays in place while the new image loads.
     */
    void loadImage(String url, ImageView imageView);

    void loadImageWithCallback(String url, ImageView imageView, ImageLoadCallback callback);

    void clearDiskCache(Context context);

    void clearMemory(Context context);

    String getCacheSize(Context context);

    /**
     * The callback reports success or failure. saveDir is created when it is missing.
     */
    void downloadImage(Context context, String url, String saveDir, String fileName, DownloadCallback callback);

    /**
     * Circle image of the given size with a ring of the given colour; defaultResId while loading and on failure.
     */
    void displayImage(String url, int defaultResId, ImageView imageView, int borderColor, int width, int height);

    /**
     * The listener gets the loaded image's width and height before it is shown.
     */
    void displayImage(String url, ImageView imageView, int defaultResId, ImageCallbacks.OnSizeListener listener);

    /**
     * Round icon (avatar); defaultResId while loading and on failure.
     */
    void displayIcon(String url, int defaultResId, ImageView imageView);

    /**
     * The loader of the shared ImageLoaderManager.
     */
    static ImageLoader getInstance() {
        return ImageLoaderManager.getInstance().getImageLoader();
    }
}
