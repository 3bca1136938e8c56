/*
 * Computes an MD5 digest of a string and returns it as hex text.
 */
package com.pelrorex.club.common.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public final class Md5Utils {

    private Md5Utils() {
    }

    /**
     * UTF-8 字节的 MD5，32 位小写十六进制。
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two lowercase hex digits, high nibble first. For example, the
                // byte 0x0A gives "0a", so a 16-byte digest gives 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required MessageDigest algorithm, so this is only reached on an unusual
            // runtime; the error is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
