/*
 * Loads images into views with Glide. Each load method builds one Glide request for an ImageView,
 * choosing the placeholder, error drawable, transformation, disk caching and listeners, then hands
 * the request to into(). loadImageWithCallback swaps in OkHttpUrlLoaderFactory for that one
 * request, so download progress reaches the caller on the view's thread. The other methods clear
 * Glide's caches, measure its photo cache directory, and copy a downloaded image out of Glide's
 * disk cache into a chosen folder. No state is kept between calls; everything goes through Glide's
 * shared instance.
 */
package com.pelrorex.club.common.utils.imageloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelrorex.club.common.utils.FileUtils;
import com.pelrorex.club.common.utils.MediaUtils;
import com.pelrorex.club.common.utils.NetworkUtils;
import com.pelrorex.club.common.utils.imageloader.DownloadCallback;
import com.pelrorex.club.common.utils.imageloader.progress.ImageLoadCallback;
import com.pelrorex.club.common.utils.imageloader.progress.OkHttpUrlLoaderFactory;
import com.pelrorex.club.common.utils.imageloader.progress.ProgressCallback;
import com.pelrorex.club.common.utils.imageloader.transform.ImageTransformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

/**
 * glide 实现类
 *
 */
public final class GlideImageLoader implements ImageLoader {

    /**
     * 加载图片，url 为空时直接加载默认资源
     */
    @Override
    public void loadImageWithPlaceholder(final Context context, final String url, final int defaultResId, final ImageView imageView) {
        // Exceptions raised while building or starting the request are printed and swallowed, so
        // the caller never sees a failure from this method.
        try {
            // With no url there is nothing to fetch, so the default resource itself is loaded as
            // the image. This branch takes the view's context, while the other branch uses the
            // context passed in.
            if (TextUtils.isEmpty(url)) {

                Glide.with(imageView.getContext())
                        .load(Integer.valueOf(defaultResId))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate()
                        .into(imageView);
            } else {
                System.currentTimeMillis();
                // The url is shown with defaultResId while loading and again if the load fails.
                // DiskCacheStrategy.SOURCE keeps only the downloaded original, not resized copies.
                Glide.with(context)
                        .load(url)
                        .placeholder(defaultResId)
                        .error(defaultResId)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)//缓存原图片
                        .listener(new EmptyRequestListener<String, GlideDrawable>())
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载过程中使用默认图片，并做图片变换
     */
    @Override
    public void loadImageWithFallback(String url, int placeholderResId, ImageView imageView) {
        // Same request shape as loadTransformedImage, but ImageTransformation gets only the
        // context, so its own defaults apply. No error drawable is set. displayIcon and
        // ImageLoaderManager.displayRoundImage both end up here.
        Glide.with(imageView.getContext())
                .load(url)
                .placeholder(placeholderResId)
                .dontAnimate()
                .transform(new BitmapTransformation[]{new ImageTransformation(imageView.getContext())})
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * load image with default resource and transformation
     */
    @Override
    public void loadTransformedImage(
            String url,
            int placeholderResId,
            ImageView imageView,
            int cornerRadiusDp,
            int leftRightMarginDp,
            int topBottomMarginDp) {
        // The three dp values are passed to ImageTransformation as given, with no conversion here.
        Glide.with(imageView.getContext())
                .load(url)
                .placeholder(placeholderResId)
                .dontAnimate()
                .transform(new BitmapTransformation[]{new ImageTransformation(
                        imageView.getContext(),
                        cornerRadiusDp,
                        leftRightMarginDp,
                        topBottomMarginDp)})
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * 不做其他处理直接加载
     * 加载过程中使用默认图片
     * 加载失败不使用默认图片
     */
    @Override
    public void loadImage(String url, ImageView imageView) {
        try {
            // Empty urls and urls starting with http are cached normally; anything else, such as a
            // local path, takes the second branch. The view's current drawable is the placeholder,
            // so the old picture stays visible until the new one arrives.
            if (TextUtils.isEmpty(url) || url.startsWith("http")) {//网络可以缓存，本地不需要缓存
                Glide.with(imageView.getContext())
                    .load(url)
                    .dontAnimate()
                    .placeholder(imageView.getDrawable())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
            } else {
                // A signature built from the current time gives each call a new cache key. A local
                // file rewritten at the same path is therefore read again instead of being served
                // from the cache.
                Glide.with(imageView.getContext())
                    .load(url)
                    .dontAnimate()
                    .placeholder(imageView.getDrawable())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .signature(new StringSignature(System.currentTimeMillis() +""))
                    .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 仅加载网络图片，支持进度监听
     */
    @Override
    public void loadImageWithCallback(final String url, final ImageView imageView, final ImageLoadCallback callback) {
        // using() replaces the stream loader for this request only. The fetch goes through
        // OkHttpStreamFetcher, which reports bytes read, so the url is treated as a network
        // address.
        Glide.with(imageView.getContext())
                .using(new OkHttpUrlLoaderFactory(new ProgressCallback() {
                    @Override
                    public void onProgressUpdate(final int bytesRead, final int contentLength) {
                        // Progress arrives on Glide's fetch thread; post() moves each update onto
                        // the view's thread before the callback runs.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(bytesRead, contentLength);
                            }
                        });
                    }
                }))
                .load(url)
                .dontAnimate()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide still put the drawable into the view after
                        // the caller is told.
                        callback.onLoadSuccess();
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false keeps Glide's default failure handling after the caller
                        // is told.
                        callback.onLoadFailed();
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * 清理磁盘缓存
     *
     * @param context 上下文
     */
    @Override
    public void clearDiskCache(final Context context) {
        try {
            // Glide requires clearDiskCache to run off the main thread. From the main thread the
            // work moves to a new thread, and this method returns before clearing finishes; from
            // any other thread it runs synchronously.
            if (Looper.myLooper() == Looper.getMainLooper()) { //主线程中另起线程清理磁盘缓存
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context.getApplicationContext()).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(context.getApplicationContext()).clearDiskCache();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 清理内存缓存
     */
    @Override
    public void clearMemory(Context context) {
        try {
            // Glide's clearMemory must run on the main thread, so calls from any other thread do
            // nothing.
            if (Looper.myLooper() == Looper.getMainLooper()) { //只能在主线程执行
                Glide.get(context.getApplicationContext()).clearMemory(); //清理内存缓存  可以在UI主线程中进行
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取缓存文件大小
     *
     * @param context 上下文
     * @return 缓存大小，出错时为空字符串
     */
    @Override
    public String getCacheSize(Context context) {
        // The empty string is returned only when an exception is caught, for example while
        // measuring the directory.
        String value = "";
        try {
            File cacheDir = Glide.getPhotoCacheDir(context.getApplicationContext());
            double size = FileUtils.getDirectorySize(cacheDir);
            double kiloByte = size / 1024;
            // Anything under 1024 bytes is reported as "0K"; for example, 500 bytes.
            if (kiloByte < 1) {
                return "0K";
            }
            double megaByte = kiloByte / 1024;
            // Below 1 MB the value is shown in KB, rounded half up to two places: 1536 bytes gives
            // kiloByte 1.5 and "1.50KB".
            if (megaByte < 1) {
                // Going through Double.toString makes BigDecimal round the printed decimal digits
                // rather than the double's exact binary value.
                BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
                return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString() + "KB";
            }
            double gigaByte = megaByte / 1024;
            // 3145728 bytes gives megaByte 3.0 and "3.00MB"; from 1024 MB upward the GB branch
            // below is used.
            if (gigaByte < 1) {
                BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
                return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString() + "MB";
            }
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        } catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 下载图片
     *
     * @param context  上下文
     * @param url      资源路径
     * @param saveDir  保存目录
     * @param fileName 保存文件名
     * @param callback 回调 通知保存成功或失败
     */
    @Override
    public void downloadImage(Context context, String url, String saveDir, String fileName, DownloadCallback callback) {
        // With no network or no url, this fails at once on the calling thread, before Glide is
        // touched.
        if (!NetworkUtils.isNetworkAvailable() || TextUtils.isEmpty(url)) {
            callback.onFailure();
            return;
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // get() blocks until Glide has the original file in its disk cache and returns that
            // cache file, so this method must run off the main thread. Any failure there lands in
            // the catch and reports onFailure.
            File cacheFile = (File) Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get(); //返回的是缓存文件
            if (cacheFile == null || !cacheFile.exists()) {
                callback.onFailure();
                return;
            }
            File directory = new File(saveDir);
            if (!directory.exists()) directory.mkdir();
            // The saved name is fileName plus the extension MediaUtils derives from the cache
            // file's path, so callers pass the name without an extension.
            File saveFile = new File(directory, fileName + MediaUtils.getImageExtension(cacheFile.getAbsolutePath()));
            inputStream = new FileInputStream(cacheFile);
            outputStream = new FileOutputStream(saveFile);
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks until read reports the end of the stream.
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            // 通知图片库更新
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The media scanner broadcast lets the gallery index the new file; success is reported
            // only after both the copy and the broadcast.
            scanIntent.setData(Uri.fromFile(saveFile));
            context.sendBroadcast(scanIntent);
            callback.onSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * 指定宽高加载圆形图片，外圈 2dp 描边
     */
    @Override
    public void displayImage(String url, int defaultResId, ImageView imageView, int borderColor, int width, int height) {
        // override fixes the decoded size to width by height, then ImageTransformation draws the
        // ring in borderColor, passing 2 as its width. The default resource is used while loading
        // and on failure.
        Glide.with(imageView.getContext())
                .load(url)
                .placeholder(defaultResId)
                .error(defaultResId)
                .dontAnimate()
                .override(width, height)
                .transform(new ImageTransformation(imageView.getContext(), borderColor, 2))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * 加载完成后回调图片宽高，图片不做裁剪以保留原始宽高比
     */
    @Override
    public void displayImage(String url, ImageView imageView, int defaultResId, final ImageCallbacks.OnSizeListener listener) {
        // dontTransform skips any fit or crop, so the reported size is the drawable's own. The
        // listener receives the intrinsic width and height before Glide sets the image, and is not
        // called on failure.
        Glide.with(imageView.getContext())
                .load(url)
                .placeholder(defaultResId)
                .error(defaultResId)
                .dontAnimate()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        listener.onImageSize(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * 圆形头像
     */
    @Override
    public void displayIcon(String url, int defaultResId, ImageView imageView) {
        // Round icons use the same request as loadImageWithFallback, with a placeholder but no
        // error drawable.
        loadImageWithFallback(url, defaultResId, imageView);
    }

}
