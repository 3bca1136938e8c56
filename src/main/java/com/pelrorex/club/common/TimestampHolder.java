/*
 * Holds one mutable static timestamp, zero until assigned, shared process-wide.
 */
package com.pelrorex.club.common;

public final class TimestampHolder {

    public static long timestamp = 0L;
}
