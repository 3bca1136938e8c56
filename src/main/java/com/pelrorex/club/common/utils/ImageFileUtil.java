/*
 * Builds fixed cache file paths for comment pictures, in either external or internal cache
 * storage.
 */
package com.pelrorex.club.common.utils;

import android.content.Context;

import java.io.File;

/**
 * 评论配图用到的缓存文件路径。目录与 ImageCompressUtil 相同：有 SD 卡时用外部缓存目录，否则用内部缓存目录。
 */
public final class ImageFileUtil {

    private ImageFileUtil() {
    }

    private static String getCacheDirPath(Context context) {
        // Falls back to the internal cache when the card is not mounted or getExternalCacheDir
        // returns null. Because of this, the same call can return different directories as storage
        // state changes.
        if (NetworkUtils.isSdCardMounted() && context.getExternalCacheDir() != null) {
            return context.getExternalCacheDir().getPath();
        }
        return context.getCacheDir().getPath();
    }

    /**
     * 相机拍照的输出文件
     */
    public static String getCameraPhotoPath(Context context) {
        // The file name is fixed, so each new photo overwrites the previous one.
        return getCacheDirPath(context) + File.separator + "comment_camera_cache.png";
    }

    /**
     * 裁剪或压缩后的配图文件（压缩时的文件名为 "comment_pic_cache.png"）
     */
    public static String getPicCachePath(Context context) {
        return getCacheDirPath(context) + File.separator + "comment_pic_cache.png";
    }
}
