/*
 * Holder that groups image-loading listener types and declares no methods of its own.
 */
package com.pelrorex.club.common.utils.imageloader;

/**
 * 图片加载回调
 */
public interface ImageCallbacks {

    /**
     * Reports the size of the loaded image, before the view scales it.
     */
    interface OnSizeListener {
        void onImageSize(int width, int height);
    }
}
