/*
 * Counts bytes as they pass through and reports the running total after every read.
 */
package com.pelrorex.club.common.utils.imageloader.progress;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

/**
 * Progress Source
 *
 */

final class ProgressSource extends ForwardingSource {
    long bytesRead = 0;

    final ProgressResponseBody body;
    public ProgressSource(ProgressResponseBody body, Source delegate) {
        super(delegate);
        this.body = body;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        // End of stream returns -1, which adds nothing, but the listener is still called, so the
        // final total is reported twice. For example, reads of 8192, 8192 and 3616 bytes report
        // 8192, 16384 and 20000, then 20000 again.
        this.bytesRead += bytesRead != -1 ? bytesRead : 0;
        body.listener.onBytesRead(this.bytesRead, body.delegate.contentLength());
        return bytesRead;
    }
}
