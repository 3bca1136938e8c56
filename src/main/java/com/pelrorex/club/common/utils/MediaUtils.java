/*
 * Builds image URLs and asset Uris, and detects an image file's type from its contents.
 */
package com.pelrorex.club.common.utils;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

/**
 * 图片地址与图片文件工具
 */
public final class MediaUtils {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    private MediaUtils() {
    }

    /**
     * 给图片服务器地址加上尺寸后缀，与 gif 首帧的 "/frm/1" 同为路径段形式：
     * "http://x/a.jpg" 与 size 3 得到 "http://x/a.jpg/size/3"。空地址原样返回。
     */
    public static String addImageSizeSuffix(String url, int size) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Does not check for an existing suffix, so calling it twice appends "/size/N" twice.
        return url + "/size/" + size;
    }

    /**
     * 图片文件的扩展名（带点）。Glide 缓存文件没有图片扩展名，所以按文件头判断类型；
     * 无法识别时为 ".jpg"。
     */
    public static String getImageExtension(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the header is read; no bitmap is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // outMimeType stays null when the file is missing or not a decodable image, which leads to
        // ".jpg".
        String mimeType = options.outMimeType;
        if ("image/png".equals(mimeType)) {
            return ".png";
        }
        if ("image/gif".equals(mimeType)) {
            return ".gif";
        }
        if ("image/webp".equals(mimeType)) {
            return ".webp";
        }
        // Both MIME spellings that a decoder may report for BMP map to the same extension.
        if ("image/bmp".equals(mimeType) || "image/x-ms-bmp".equals(mimeType)) {
            return ".bmp";
        }
        return ".jpg";
    }

    /**
     * assets 目录下文件的 Uri 字符串，例如 "common_bg.png" 得到 "file:///android_asset/common_bg.png"。
     */
    public static String toAssetUri(String assetName) {
        return ASSET_PREFIX + assetName;
    }
}
