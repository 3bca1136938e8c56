package com.youzan.mobile.growinganalytics.view;

import android.view.View;

/**
 * Callback that receives the view that fired an event and the event's name.
 */
public interface ViewEventListener {
    /**
     * @param view 触发事件的 View 对象
     * @param eventName 事件名称
     */
    void onViewEvent(View view, String eventName);
}
