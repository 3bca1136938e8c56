/*
 * Adds no behaviour; both constructors pass straight to SwipeRefreshLayout, and the two-argument
 * one serves layout inflation.
 */
package com.pelrorex.club.ui.view.pullrefreshview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container around a list: the support library's SwipeRefreshLayout, whose
 * OnRefreshListener (onRefresh()), setRefreshing(boolean) and setEnabled(boolean) are the ones
 * callers use through this name.
 */
public class PullToRefreshView extends SwipeRefreshLayout {

    public PullToRefreshView(Context context) {
        super(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
