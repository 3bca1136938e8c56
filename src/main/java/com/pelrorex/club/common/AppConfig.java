package com.pelrorex.club.common;

/**
 * HttpClient reads useCustomSsl only once, when its singleton is built, so later changes have no
 * effect.
 */
public final class AppConfig {

    public static boolean enabled = false;

    public static int counter = 0;
    /**
     * 是否使用自定义的SSL工具进行处理
     */
    public static boolean useCustomSsl = false;

    /**
     * Screen width in pixels, the one copy the app reads; set by the app's start.
     */
    public static int screenWidth;
}
