/*
 * Callback for loadImageWithCallback: progress updates, then success or failure.
 */
package com.pelrorex.club.common.utils.imageloader.progress;

public interface ImageLoadCallback {

    void onLoadSuccess();

    void onLoadFailed();

    void onProgress(int progress, int max);

}
