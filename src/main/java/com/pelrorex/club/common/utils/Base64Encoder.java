/*
 * Wrapper around android.util.Base64 that produces a single line of text with no line breaks.
 */
package com.pelrorex.club.common.utils;

import android.util.Base64;

/**
 * Base64 编码（不换行），用于请求参数
 */
public final class Base64Encoder {

    private Base64Encoder() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
