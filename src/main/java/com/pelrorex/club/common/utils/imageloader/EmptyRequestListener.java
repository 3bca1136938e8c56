/*
 * A Glide request listener that ignores both failure and success; each callback returns false, so
 * Glide goes on to its default placeholder, error and target handling.
 */
package com.pelrorex.club.common.utils.imageloader;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class EmptyRequestListener<T,R> implements RequestListener<T, R> {
    @Override
    public boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource) {
        // nothing
        return false;
    }

    @Override
    public boolean onResourceReady(R resource, T model, Target<R> target, boolean isFromMemoryCache, boolean isFirstResource) {
        // nothing
        return false;
    }
}
