package com.youzan.mobile.growinganalytics.view;

import android.view.View;

/**
 * Callback that receives the view that was clicked.
 */
public interface ViewClickListener {
    /**
     * @param view 被点击的 View 对象
     */
    void onClick(View view);
}
