/*
 * Dialog base that only adds window sizing. init edits the window's current LayoutParams in place
 * and writes them back, so any other attributes the theme set are kept.
 */
package com.pelrorex.club.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.pelrorex.club.common.utils.AppUtil;

/**
 * 居中的提示对话框基类。setContentView 之后调用 init(activity) 设定窗口大小。
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 窗口宽度为屏幕宽度的 4/5，高度随内容，居中显示。
     */
    public void init(Activity activity) {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Multiplying before dividing matters in integer math: a 1080 px screen gives 864, whereas
        // 4/5 alone would be 0.
        lp.width = AppUtil.getScreenWidth(activity) * 4 / 5;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
