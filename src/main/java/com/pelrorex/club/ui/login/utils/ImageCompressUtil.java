/*
 * Downsamples an image file to fit roughly 480x800, turns it upright from its EXIF orientation,
 * and writes it as a JPEG into the app's cache directory, returning the new file's path.
 * compressImage runs the whole chain: a bounds-only decode, a sampled decode, readRotation, then
 * getCacheDirPath for the output folder. The two update-path helpers build fixed file names in
 * that same cache directory.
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
 * 图片压缩工具类
 */
public final class ImageCompressUtil {

    /**
     * 根据路径压缩图片
     */
    public static String compressImage(Context context, String filePath, String subImagePath)
            throws FileNotFoundException {
        // 根据路径获取bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode: no pixels are loaded, so this call returns null and only fills
        // outWidth and outHeight.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;

        int inSampleSize = 1;

        // Example: a 3000 by 4000 image gives a height ratio of round(4000/800) = 5 and a width
        // ratio of round(3000/480) = 6, so the larger value, 6, is used and the decode comes out
        // near 500 by 667.
        if (outHeight > 800 || outWidth > 480) {
            final int heightRatio = Math.round(((float) outHeight) / ((float) 800));
            final int widthRatio = Math.round(((float) outWidth) / ((float) 480));

            // Taking the larger ratio keeps both sides at or under their limits rather than
            // fitting just one of them.
            inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // This decode may return null for an unreadable file. The rotation step checks for that,
        // and a null bitmap is reported before any output file is written.
        bitmap = BitmapFactory.decodeFile(filePath, options);

        // 读取图片旋转角度
        int degree = readRotation(filePath);
        // Rotation is applied to the already downsampled bitmap, so only the small copy is
        // transformed. A 90 or 270 degree turn swaps its width and height.
        if (degree != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap correctBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            bitmap = correctBitmap;
        }
        if (bitmap == null) {
            throw new FileNotFoundException("Unable to decode image: " + filePath);
        }
        // 输出压缩后的图片
        String cachePath = getCacheDirPath(context);
        File file = new File(cachePath, subImagePath);
        // Opening the stream throws FileNotFoundException when the cache path or the subImagePath
        // file cannot be created, which is the same exception the method uses for a failed decode.
        FileOutputStream os = new FileOutputStream(file);
        // getByteCount is the in-memory size. At 4 bytes per pixel the 35000000 threshold is
        // 8750000 pixels, so only larger bitmaps drop to quality 80.
        if (bitmap.getByteCount() > 35000000) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }
        return file.getPath();
    }

    /**
     * 读取要压缩的图片的旋转角度
     */
    private static int readRotation(String path) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing orientation tag reads as 1, the normal orientation, which falls to the
            // default branch and gives 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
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
                // Mirrored and transposed orientations are not handled and give 0, the same as an
                // unreadable file.
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Returns null when context is null. Otherwise it prefers the external cache when the SD card
     * is reported mounted and that directory exists, and falls back to internal cache.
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

    /**
     * Builds a path in the same cache directory that compressImage writes to.
     */
    public static String getUpdateImagePath(Context context) {
        return getCacheDirPath(context) + File.separator + "update.png";
    }

    public static String getUpdateTempImagePath(Context context) {
        return getCacheDirPath(context) + File.separator + "update_tem.png";
    }

}
