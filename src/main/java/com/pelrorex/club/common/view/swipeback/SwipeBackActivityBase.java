/*
 * Contract an activity implements to expose its swipe-back layout and to let callers switch the
 * swipe-to-close on or off or trigger it.
 */
package com.pelrorex.club.common.view.swipeback;

/**
 * What an activity with swipe-to-close offers (AllActivity).
 */
public interface SwipeBackActivityBase {

    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    /**
     * 滑动关闭当前Activity
     */
    void scrollToFinishActivity();
}
