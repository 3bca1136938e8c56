/*
 * Recursive size counter for a file or a directory tree.
 */
package com.pelrorex.club.common.utils;

import java.io.File;

/**
 * 文件工具
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * 目录大小（字节），包含所有子目录中的文件；传入普通文件时返回该文件的大小。
     */
    public static long getDirectorySize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        // listFiles returns null when the directory cannot be read; that branch then counts as 0
        // bytes.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Recursion goes one level per subdirectory, and each file contributes its length
                // only once.
                size += getDirectorySize(file);
            }
        }
        return size;
    }
}
