/*
 * Static helpers for the screen width, dp-to-pixel conversion, the status bar inset and the back
 * button. All of them read from the given Context's resources, so they can be used from any view
 * or activity.
 */
package com.pelrorex.club.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;

/**
 * 屏幕尺寸、dp 换算、状态栏与标题栏的通用方法
 */
public final class AppUtil {

    private AppUtil() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static int getStatusBarHeight(Context context) {
        // The height is looked up by name in the framework resources; if the resource is missing,
        // the result is 0 and no inset is added.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 内容铺到透明状态栏下面时（4.4 起），给 view 顶部加上状态栏高度的内边距。
     */
    public static void fitStatusBar(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This adds to the current top padding, so calling it twice on the same view adds the
            // height twice.
            view.setPadding(view.getPaddingLeft(),
                    view.getPaddingTop() + getStatusBarHeight(view.getContext()),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * 返回按钮：点击关闭所在的 Activity。
     */
    public static void setBackButton(View backView) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // Unwraps ContextWrapper layers until an Activity is found. If none is found, the
                // tap does nothing.
                while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }
}
