/*
 * Time helpers: the current time in seconds, and date and duration formatting. Server second
 * values must be multiplied by 1000 before being passed to the format methods.
 */
package com.pelrorex.club.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具。服务端的时间（start_tm、stream_tm 等）是秒，format* 方法接受毫秒。
 */
public final class TimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private TimeUtils() {
    }

    /**
     * 当前时间，单位秒。
     */
    public static long now() {
        // Integer division drops the milliseconds, which matches the second-based server times.
        return System.currentTimeMillis() / 1000L;
    }

    public static String formatTime(long ms, String pattern) {
        // A new SimpleDateFormat is created on every call, because instances are not thread-safe
        // and must not be shared.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    /**
     * 帖子、评论的发布时间：1 分钟内"刚刚"，1 小时内"N分钟前"，1 天内"N小时前"，
     * 今年内"MM-dd HH:mm"，更早"yyyy-MM-dd"。
     */
    public static String formatTime(long ms) {
        // A time in the future gives a negative diff, which shows as "刚刚". For example, 90 minutes
        // ago gives 5,400,000 ms, which is under DAY and shows as "1小时前".
        long diff = System.currentTimeMillis() - ms;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ms);
        // Years are compared in the device's time zone, so a post from the last day of the
        // previous year shows the full date.
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return formatTime(ms, "MM-dd HH:mm");
        }
        return formatTime(ms, "yyyy-MM-dd");
    }

    /**
     * 日期，如 "03-12"。
     */
    public static String formatDate(long ms) {
        return formatTime(ms, "MM-dd");
    }

    /**
     * 视频时长（秒）：不足 1 小时为 "mm:ss"，否则 "H:mm:ss"。
     */
    public static String formatDuration(long seconds) {
        // For example, 3725 seconds gives h 1, m 2, s 5, which becomes "1:02:05"; 65 seconds gives
        // "01:05".
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            // Locale.US keeps the digits ASCII whatever the device language is.
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
