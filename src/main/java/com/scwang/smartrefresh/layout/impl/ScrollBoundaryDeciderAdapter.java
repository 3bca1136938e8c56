/*
 * Decides whether refresh or load-more may start for a content view. A decider set through
 * setScrollBoundaryDecider answers both questions; otherwise ScrollBoundaryUtil answers from the
 * last event stored by setActionEvent. The setters are package-private, so only code in this
 * package feeds it, and each check reads the fields as they are at call time.
 */
package com.scwang.smartrefresh.layout.impl;

import android.view.MotionEvent;
import android.view.View;

import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.util.ScrollBoundaryUtil;

/**
 * 触摸判断内容
 */
public final class ScrollBoundaryDeciderAdapter implements ScrollBoundaryDecider {

    /**
     * Null until setActionEvent is called; it is passed to ScrollBoundaryUtil unchanged.
     */
    protected MotionEvent actionEvent;
    protected ScrollBoundaryDecider boundary;
    protected boolean enableLoadMoreWhenContentNotFull;

    /**
     * A checker set here takes over both checks; while it is null, the event-based checks below
     * run.
     */
    final void setScrollBoundaryDecider(ScrollBoundaryDecider checker) {
        this.boundary = checker;
    }

    final void setActionEvent(MotionEvent motionEvent) {
        this.actionEvent = motionEvent;
    }

    @Override
    public final boolean canRefresh(View content) {
        if (boundary != null) {
            return boundary.canRefresh(content);
        }
        return ScrollBoundaryUtil.canRefresh(content, actionEvent);
    }

    @Override
    public final boolean canLoadMore(View content) {
        if (boundary != null) {
            return boundary.canLoadMore(content);
        }
        // The flag set by setEnableLoadMoreWhenContentNotFull picks which of the two event-based checks is used.
        if (enableLoadMoreWhenContentNotFull) {
            // With the flag on, load-more is allowed exactly when ScrollBoundaryUtil.canScrollDown
            // returns false for this content and event.
            return !ScrollBoundaryUtil.canScrollDown(content, actionEvent);
        } else {
            return ScrollBoundaryUtil.canLoadMore(content, actionEvent);
        }
    }

    /**
     * Takes effect on the next canLoadMore call and has no effect while a custom decider is set.
     */
    public final void setEnableLoadMoreWhenContentNotFull(boolean enable) {
        this.enableLoadMoreWhenContentNotFull = enable;
    }
}
