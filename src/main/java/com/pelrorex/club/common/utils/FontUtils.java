/*
 * Lazily loads one shared Typeface from the assets and applies it to TextViews.
 */
package com.pelrorex.club.common.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * 比分数字使用的字体，来自 assets/fonts/score.ttf（DejaVu Sans Bold 的副本），加载一次后复用。
 */
public final class FontUtils {

    private static final String FONT_PATH = "fonts/score.ttf";

    private static Typeface typeface;

    private FontUtils() {
    }

    public static void applyFont(Context context, TextView textView) {
        // Only the first call loads the font; later calls reuse it, whatever context they pass.
        if (typeface == null) {
            // The application's assets are used, so the cached Typeface does not depend on the
            // calling Activity.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
        }
        textView.setTypeface(typeface);
    }
}
