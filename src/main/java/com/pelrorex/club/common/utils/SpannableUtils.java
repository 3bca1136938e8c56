/*
 * Builds a SpannableString with one coloured span.
 */
package com.pelrorex.club.common.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 文字高亮
 */
public final class SpannableUtils {

    private SpannableUtils() {
    }

    /**
     * 把 text 中第一次出现的 target 染成 colorRes 的颜色；找不到时原样返回。
     */
    public static SpannableString highlight(Context context, String text, String target, int colorRes) {
        SpannableString result = new SpannableString(text);
        // A null target means no match, so the text comes back without a span.
        int start = target == null ? -1 : text.indexOf(target);
        if (start >= 0) {
            // The span covers the first match only. For example, text "abcd" with target "bc"
            // colours indices 1 to 3, exclusive at the end.
            result.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)),
                    start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
