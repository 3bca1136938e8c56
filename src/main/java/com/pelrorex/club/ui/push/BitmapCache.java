/*
 * Loads images for push notifications by URL through two cache levels. It checks an in-memory LRU
 * cache keyed by the URL first, then a disk cache keyed by the MD5 of the URL, and downloads over
 * HTTP only when both miss. getInstance builds one process-wide instance lazily; its constructor
 * sizes the memory cache and opens the disk cache in a "thumb" folder. loadBitmap writes a missing
 * disk entry through an editor, reads it back as a snapshot, decodes it with a sample size from
 * calculateInSampleSize and then keeps the result in memory.
 */
package com.pelrorex.club.ui.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.LruCache;

import com.pelrorex.club.common.utils.PackageUtils;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.common.utils.Md5Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapCache {
    private static final String TAG = BitmapCache.class.getSimpleName();

    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully built instance.
     */
    private static volatile BitmapCache instance;

    private LruCache<String, Bitmap> memoryCache;
    /**
     * Stays null when opening fails in the constructor; loadBitmap then catches the exception from
     * using it and returns null.
     */
    private DiskCache diskCache;

    private BitmapCache(Context context) {
        // 获取最大的运行内存
        long maxMemory = Runtime.getRuntime().maxMemory();
        // The limit is in bytes because sizeOf returns each bitmap's byte count, so a 256 MB heap
        // limit gives a 32 MB cache.
        int cacheSize = (int) (maxMemory / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        try {
            Context appContext = context.getApplicationContext();
            // Uses the external cache directory when storage is mounted and that directory exists,
            // and otherwise the internal cache directory.
            String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && appContext.getExternalCacheDir() != null ? appContext.getExternalCacheDir().getPath() : appContext.getCacheDir().getPath();
            File cacheFile = new File(cachePath + File.separator + "thumb");
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
            // Passes the app's version code to open along with the folder.
            diskCache = DiskCache.open(cacheFile, PackageUtils.getVersionCode(context.getApplicationContext()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the context from the first call is used, through its application context; contexts
     * passed on later calls are ignored.
     */
    public static BitmapCache getInstance(Context context) {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache(context);
                }
            }
        }
        return instance;
    }

    private Bitmap getFromMemoryCache(String key) {
        return memoryCache.get(key);
    }

    /**
     * Returns null for an empty URL, a failed download or a failed decode. reqWidth is in pixels,
     * and the target height is derived from it.
     */
    public final Bitmap loadBitmap(String url, int reqWidth) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(url)) {
            return bitmap;
        }
        FileInputStream fis = null;
        bitmap = getFromMemoryCache(url);
        if (bitmap != null) {
            Logger.debug(TAG, "getImageFromCache");
            return bitmap;
        }
        try {
            String key = Md5Utils.md5(url);
            DiskCache.Snapshot snapshot = diskCache.get(key);
            if (snapshot == null) {// 磁盘没有缓存，下载图片
                // If no editor is returned, nothing is downloaded and the lookup below is simply
                // repeated.
                DiskCache.Editor editor = diskCache.edit(key);
                if (editor != null) {
                    OutputStream outputStream = editor.newOutputStream();
                    if (downloadToStream(url, outputStream)) {
                        editor.commit();
                    } else {
                        editor.abort();
                    }
                }
                // Re-reads the entry, which exists only if the download was committed.
                snapshot = diskCache.get(key);
            }
            FileDescriptor fd = null;
            if (snapshot != null) {
                fis = (FileInputStream) snapshot.getInputStream();
                fd = fis.getFD();
            }
            if (fd != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image dimensions into options and does not decode
                // the pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd, null, options);
                // A reqWidth of 300 gives a reqHeight of 200.
                int reqHeight = reqWidth * 2 / 3;
                int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                // Keeps the sample size at least 1 whatever the calculation returns.
                if (inSampleSize <= 0) {
                    inSampleSize = 1;
                }
                Logger.debug(TAG, "inSampleSize-->" + inSampleSize);
                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
            }
            // Checks the memory cache again because another thread may have cached the same URL
            // while this one was downloading or decoding.
            if (bitmap != null && getFromMemoryCache(url) == null) {
                memoryCache.put(url, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Scales by the longer side only. Landscape images compare their width with width, portrait
     * images compare their height with height, and square images are never downsampled. Integer
     * division truncates, so a 1000x600 image with width 300 gives 1000 / 300 = 3.
     */
    private static int calculateInSampleSize(BitmapFactory.Options option, int width, int height) {
        int outWidth = option.outWidth;
        int outHeight = option.outHeight;
        int inSampleSize = 1;
        if (outWidth > outHeight && outWidth > width) {
            inSampleSize = outWidth / width;
        } else if (outWidth < outHeight && outHeight > height) {
            inSampleSize = outHeight / height;
        }
        return inSampleSize;
    }

    /**
     * Copies the HTTP response one byte at a time through 8 KB buffers into the given stream.
     * Returns true only when the whole body was copied and false on an IOException. Closing out
     * also closes the caller's stream.
     */
    private static boolean downloadToStream(String url, OutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
            out = new BufferedOutputStream(outputStream, 8 * 1024);
            int b;
            while ((b = in.read())!= -1) {
                out.write(b);
            }
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null){
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
