package com.pelrorex.club.common.utils.imageloader.progress;

/**
 * 下载进度回调接口
 *
 */
public interface ProgressCallback {
    /**
     * @param bytesRead  已读取的字节数
     * @param totalBytes 总字节数
     */
    void onProgressUpdate(int bytesRead, int totalBytes);
}
