/*
 * Called by KeyboardWatcher with true when the keyboard appears and false when it hides.
 */
package com.pelrorex.club.ui.keyboard;

/**
 * 主要描述：软键盘显示状态切换监听。
 */
public interface OnKeyboardVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
