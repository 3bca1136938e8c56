/*
 * Detects when the soft keyboard appears or hides. On every global layout pass it compares the
 * root view height with the window's visible frame, calls the listener only when the state
 * changes, and stores the last measured difference in keyboardHeight.
 */
package com.pelrorex.club.ui.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 键盘可见监听
 */
public final class KeyboardWatcher {

    /**
     * Shared by every watched activity. It holds the last measured difference, including the small
     * difference left while the keyboard is hidden.
     */
    public static int keyboardHeight = 0;

    /**
     * Watch keyboard visibility changes;
     */
    public static void watchKeyboard(final Activity activity, final OnKeyboardVisibilityListener listener) {
        if (activity == null) {
            throw new NullPointerException("Parameter:activity must not be null");
        }
        // Precondition: the activity has already set its content view, because the first child of
        // the content frame is what gets watched.
        final View contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            // The threshold is 100 dp converted to pixels. At 480 dpi it is 480 / 160 × 100 = 300
            // px.
            private final int keyboardThreshold = Math.round(activity.getResources().getDisplayMetrics().densityDpi/ 160.0F * 100.0F);
            private boolean wasVisible = false;

            @Override
            public final void onGlobalLayout() {
                contentView.getWindowVisibleDisplayFrame(visibleFrame);
                int deltaHeight = contentView.getRootView().getHeight() - visibleFrame.height();
                keyboardHeight = deltaHeight;
                boolean visible = deltaHeight > this.keyboardThreshold;
                // Only changes are reported. wasVisible starts as false, so the first layout pass
                // calls the listener only if the keyboard is already open.
                if (visible != this.wasVisible) {
                    this.wasVisible = visible;
                    listener.onVisibilityChanged(visible);
                }
            }
        });
    }
}
