/*
 * Calls onLoadMore when a list laid out by the given LinearLayoutManager stops scrolling with its
 * last item fully visible, but only if the last scroll moved toward the end. onScrolled records
 * the sign of each vertical delta, and onScrollStateChanged checks that flag when the state
 * becomes idle.
 */
package com.pelrorex.club.ui.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Holds true only while the most recent onScrolled had a positive dy.
     */
    boolean isSlidingToLast = false;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {

        this.mLinearLayoutManager = linearLayoutManager;

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        // 判断是否滚动到底部
        if (newState == RecyclerView.SCROLL_STATE_IDLE
                && mLinearLayoutManager.findLastCompletelyVisibleItemPosition() == mLinearLayoutManager.getItemCount() - 1
                && isSlidingToLast) {

            //加载更多功能的代码

            onLoadMore();

        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        //dy大于0表示向上滑
        if (dy > 0) {
            //大于0表示正在向上滑动
            isSlidingToLast = true;
        } else {
            // A dy of zero or less clears the flag, so a list that comes to rest after scrolling
            // back up does not trigger a load.
            isSlidingToLast = false;
        }

    }

    /**
     * Called on the UI scroll callback each time a forward scroll stops at the end, so it can run
     * more than once.
     */
    public abstract void onLoadMore();
}
