package com.pelrorex.club.common.utils.imageloader.progress;

import okhttp3.aa;
import okhttp3.t;

import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Progress Response Body
 *
 */
final class ProgressResponseBody extends aa {

    final aa delegate;

    final ProgressListener listener;

    private BufferedSource bufferedSource;

    public ProgressResponseBody( aa delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    // Returns the content type of the body.
    @Override
    public t a() {
        return delegate.a();
    }

    // Returns the content length.
    @Override
    public long b() {
        return delegate.b();
    }

    // Returns a Buffered Source which will read from the Original Response Body.
    @Override
    public BufferedSource c() {
        // The source is wrapped only once, so repeated calls share one stream and one byte count.
        if (bufferedSource == null) {
            BufferedSource source = delegate.c();
            ForwardingSource forwardingSource = new ProgressSource(this, source);

            bufferedSource = Okio.buffer(forwardingSource);
        }
        return bufferedSource;
    }

}
