/*
 * Lifecycle glue for one activity. onActivityCreate clears the window background and builds the
 * layout, onPostCreate attaches it once the content exists, and release drops both references.
 * Calling onPostCreate before onActivityCreate fails on a null layout.
 */
package com.pelrorex.club.common.view.swipeback;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * Sets up the swipe-to-close layout for one activity (used by AllActivity).
 */
public class SwipeBackActivityHelper {

    private Activity activity;

    private SwipeBackLayout swipeBackLayout;

    public SwipeBackActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onActivityCreate() {
        // The window becomes transparent so the screen below can show while the content slides
        // away. The theme background is put back onto the content in attachToActivity.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().getDecorView().setBackgroundDrawable(null);
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    public void onPostCreate() {
        swipeBackLayout.attachToActivity(activity);
    }

    public View findViewById(int id) {
        return swipeBackLayout != null ? swipeBackLayout.findViewById(id) : null;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void release() {
        swipeBackLayout = null;
        activity = null;
    }
}
