/*
 * Forwards every call to one ImageLoader, which the constructor sets to GlideImageLoader.
 * getInstance creates the shared object lazily under a class lock, and ImageLoader.getInstance
 * reaches its loader through getImageLoader. Several public overloads are aliases. Both
 * displayImage(url, res, view) and loadImage(url, res, view) reach loadImageWithPlaceholder with
 * the view's own context, and displayRoundImage reaches loadImageWithFallback.
 */
package com.pelrorex.club.common.utils.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.pelrorex.club.common.utils.imageloader.DownloadCallback;
import com.pelrorex.club.common.utils.imageloader.progress.ImageLoadCallback;

/**
 * 图片加载工具类
 *
 */
public class ImageLoaderManager {

    private static ImageLoaderManager instance = null;

    /**
     * Set once in the constructor and never replaced, so all callers of one manager share the same
     * loader.
     */
    private ImageLoader imageLoader;

    /**
     * The constructor is public, so an object made with new gets its own loader, separate from the
     * shared instance.
     */
    public ImageLoaderManager() {
        imageLoader = new GlideImageLoader();

    }

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both saw null from creating two objects.
     */
    public static ImageLoaderManager getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderManager.class) {
                if (instance == null) {
                    instance = new ImageLoaderManager();
                }
            }
        }
        return instance;
    }

    public void loadImageWithPlaceholder(String url, int defaultResId, ImageView imageView) {
        // The view's own context is passed on, so callers need only the view.
        imageLoader.loadImageWithPlaceholder(imageView.getContext(), url, defaultResId, imageView);
    }

    /**
     * load image with default resource
     */
    public void loadImageWithFallback(String url, int placeholderResId, ImageView imageView) {
        imageLoader.loadImageWithFallback(url, placeholderResId, imageView);
    }

    public void loadTransformedImage(String url,
                         int placeholderResId,
                         ImageView imageView,
                         int cornerRadiusDp,
                         int leftRightMarginDp,
                         int topBottomMarginDp) {
        imageLoader.loadTransformedImage(
                url,
                placeholderResId,
                imageView,
                cornerRadiusDp,
                leftRightMarginDp,
                topBottomMarginDp);
    }

    /**
     * 不做其他处理直接加载
     * 加载过程中使用默认图片
     * 加载失败不使用默认图片
     */
    public void loadImage(String url, ImageView imageView) {
        imageLoader.loadImage(url, imageView);
    }

    public void loadImageWithCallback(String url, ImageView imageView, ImageLoadCallback callback) {
        imageLoader.loadImageWithCallback(url, imageView, callback);
    }

    /**
     * 清楚glide 缓存信息
     */
    public void clearCache(Context context) {
        // The application context is passed to both calls. Disk clearing moves to a new thread
        // when called from the main thread, while memory clearing happens only when this is called
        // from the main thread.
        imageLoader.clearDiskCache(context.getApplicationContext());
        imageLoader.clearMemory(context.getApplicationContext());
    }

    /**
     * 获取glide 缓存大小
     */
    public String getCacheSize(Context context) {
        return imageLoader.getCacheSize(context);
    }

    public void downloadImage(Context context, String url, String saveDir, String fileName, DownloadCallback callback){
        imageLoader.downloadImage(context, url, saveDir, fileName, callback);
    }

    /**
     * Package-private; ImageLoader.getInstance uses it to hand out the shared loader.
     */
    ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * 直接加载，同 loadImage
     */
    public void displayImage(String url, ImageView imageView) {
        // Same as loadImage: no default resource, and the view's current drawable serves as the
        // placeholder.
        imageLoader.loadImage(url, imageView);
    }

    /**
     * 加载中和加载失败都显示默认图片
     */
    public void displayImage(String url, int defaultResId, ImageView imageView) {
        imageLoader.loadImageWithPlaceholder(imageView.getContext(), url, defaultResId, imageView);
    }

    /**
     * 圆形图片，指定宽高和描边颜色
     */
    public void displayImage(String url, int defaultResId, ImageView imageView, int borderColor, int width, int height) {
        imageLoader.displayImage(url, defaultResId, imageView, borderColor, width, height);
    }

    /**
     * 圆形图片
     */
    public void displayRoundImage(String url, int defaultResId, ImageView imageView) {
        imageLoader.loadImageWithFallback(url, defaultResId, imageView);
    }

    /**
     * 圆形头像
     */
    public void loadAvatar(String url, int defaultResId, ImageView imageView) {
        imageLoader.displayIcon(url, defaultResId, imageView);
    }

    /**
     * 加载中和加载失败都显示默认图片
     */
    public void loadImage(String url, int defaultResId, ImageView imageView) {
        imageLoader.loadImageWithPlaceholder(imageView.getContext(), url, defaultResId, imageView);
    }
}
