/*
 * Outcome of an image download, success or failure, with no data passed.
 */
package com.pelrorex.club.common.utils.imageloader;

/**
 * 图片下载结果回调
 */
public interface DownloadCallback {

    void onSuccess();

    void onFailure();
}
