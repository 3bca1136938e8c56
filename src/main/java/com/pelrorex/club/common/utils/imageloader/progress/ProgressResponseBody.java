package com.pelrorex.club.common.utils.imageloader.progress;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Progress Response Body
 *
 */
final class ProgressResponseBody extends ResponseBody {

    final ResponseBody delegate;

    final ProgressListener listener;

    private BufferedSource bufferedSource;

    public ProgressResponseBody( ResponseBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    // Returns the content type of the body.
    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    // Returns the content length.
    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    // Returns a Buffered Source which will read from the Original Response Body.
    @Override
    public BufferedSource source() {
        // The source is wrapped only once, so repeated calls share one stream and one byte count.
        if (bufferedSource == null) {
            BufferedSource source = delegate.source();
            ForwardingSource forwardingSource = new ProgressSource(this, source);

            bufferedSource = Okio.buffer(forwardingSource);
        }
        return bufferedSource;
    }

}
