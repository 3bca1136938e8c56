/*
 * Static helpers that show the soft keyboard for an EditText, or hide it from whichever view
 * currently has focus, using the system InputMethodManager.
 */
package com.pelrorex.club.ui.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * <pre>
 *     desc   : 软键盘相关工具类
 * </pre>
 */
public final class SoftInputUtils {

    /**
     * 显示软键盘
     */
    public static void showSoftInput(Context context, EditText editText){
        // A null context or EditText is ignored quietly.
        if (context == null || editText == null){
            return;
        }
        InputMethodManager imm = getInputMethodManager(context);
        // SHOW_IMPLICIT marks the request as not directly asked for by the user, so the system may
        // choose not to show the keyboard.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Activity context){
        if (context == null) {
            return;
        }
        // With no focused view there is no window token to hide the keyboard from, so the method
        // returns without doing anything.
        View curentView = context.getCurrentFocus();
        if (curentView == null|| context == null || curentView == null){
           return;
        }
        InputMethodManager imm = getInputMethodManager(context);
        imm.hideSoftInputFromWindow(curentView.getWindowToken(), 0);
    }

    /**
     * 获取InputMethodManager
     */
    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

}
