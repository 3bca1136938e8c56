/*
 * Writes a thumbnail of an image file into the app's cache directory and returns its path.
 * saveThumbnail first decodes only the bounds to pick a sample size against a 180-pixel target,
 * then decodes for real, turns the result upright from its EXIF orientation and saves it as a JPEG
 * at quality 100. buildThumbPath joins a file name onto the same cache directory that
 * getCacheDirPath picks.
 */
package com.pelrorex.club.ui.login.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.pelrorex.club.common.utils.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图像缩放工具类
 */
public final class ThumbnailUtil {
    /**
     * 根据路径压缩图片
     */
    public static String saveThumbnail(Context context, String filePath, String subImagePath)
            throws FileNotFoundException {
        // 根据路径获取bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;

        int inSampleSize = 1;

        // Example: a 1200 by 900 image gives round(1200/180) = 7 and round(900/180) = 5, so the
        // sample size is 7 and the decode comes out near 171 by 128.
        if (outHeight > 180 || outWidth > 180) {
            final int heightRatio = Math.round(((float) outHeight) / ((float) 180));
            final int widthRatio = Math.round(((float) outWidth) / ((float) 180));

            // The larger ratio is chosen so that neither side ends up far above 180.
            inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // A failed decode leaves bitmap null, which is reported before any output file is created.
        bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            throw new FileNotFoundException("Unable to decode image: " + filePath);
        }

        // 读取图片旋转角度
        int degree = readRotation(filePath);
        // The rotation is done on the small decoded bitmap. A 90 or 270 degree turn swaps its
        // width and height.
        if (degree != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap correctBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            bitmap = correctBitmap;
        }
        // 输出压缩后的图片
        String cachePath = getCacheDirPath(context);
        // subImagePath is resolved against the cache directory. If the file cannot be opened, the
        // FileOutputStream constructor throws FileNotFoundException.
        File file = new File(cachePath, subImagePath);
        FileOutputStream os = new FileOutputStream(file);
        // Quality is always 100 here, with no size-based reduction.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        return file.getPath();
    }

    /**
     * 读取要压缩的图片的旋转角度
     */
    private static int readRotation(String path) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag falls back to ORIENTATION_NORMAL and gives 0. An unreadable file also
            // gives 0.
            int orientation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Builds a path in the directory that saveThumbnail writes to. The result matches the returned
     * path when fileName equals subImagePath.
     */
    public static String buildThumbPath(Context context, String fileName) {
        return getCacheDirPath(context) + File.separator + fileName;
    }

    /**
     * Returns null for a null context. Otherwise it uses the external cache when the SD card is
     * reported mounted and that directory exists, and the internal cache if not.
     */
    private static String getCacheDirPath(Context context) {
        if (context == null) {
            return null;
        }
        String dirPath;
        if (NetworkUtils.isSdCardMounted() && context.getExternalCacheDir() != null) {
            dirPath = context.getExternalCacheDir().getPath();
        } else {
            dirPath = context.getCacheDir().getPath();
        }
        return dirPath;
    }

}
