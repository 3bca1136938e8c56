package com.pelrorex.club.common.utils.imageloader;

import com.bumptech.glide.request.e;

/**
 * Both callbacks return false and do nothing. It is used where a listener is needed but no
 * reaction is wanted.
 */
final class EmptyRequestListener<T,R> implements e<T, R> {
    @Override
    public boolean b() {
        // nothing
        return false;
    }

    @Override
    public boolean a() {
        // nothing
        return false;
    }
}
