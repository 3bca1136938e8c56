package com.pelrorex.club.common.utils.imageloader.progress;

/**
 * This interface enables a callback to respond to the progress of an operation.
 *
 */
interface ProgressListener {

  /**
   * @param bytesRead  Bytes read so far
   * @param totalBytes Total size in bytes
   */
  void onBytesRead(long bytesRead, long totalBytes);
}
