/*
 * Base class for fragments that show a RecyclerView inside a pull-to-refresh view and a
 * multi-state view. It inflates the shared layout and binds the three views. Subclasses turn on
 * refresh and endless scrolling through initRefresh and initLoadMore, and supply refreshData and
 * loadMore. The isLoading flag links them: load-more calls are skipped while it is set, and
 * finishLoading uses it to decide which indicator to clear.
 */
package com.pelrorex.club.ui.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrorex.club.common.base.BaseFragment;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.listener.EndlessRecyclerOnScrollListener;
import com.pelrorex.club.ui.topic.bean.LoadViewEntity;
import com.pelrorex.club.ui.view.MultiStateView;
import com.pelrorex.club.ui.view.pullrefreshview.PullToRefreshView;

import io.nlopez.smartadapters.adapters.RecyclerMultiAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerFragment extends BaseFragment {

    @BindView(R.id.pull_to_refresh)
    protected PullToRefreshView swipeRefreshLayout;

    @BindView(R.id.recycler_view)
    protected RecyclerView recyclerView;

    @BindView(R.id.multi_state_view)
    protected MultiStateView multiStateView;

    /**
     * This is created in initLoadMore and removed from the adapter in finishLoading, so it stays
     * null if initLoadMore was never called.
     */
    protected LoadViewEntity                   loadViewEntity;
    protected RecyclerMultiAdapter             adapter;
    protected List items           = new ArrayList();
    /**
     * Nothing in this class sets this to true. finishLoading only reads it and clears it.
     */
    protected boolean                          isLoading       = false;
    protected boolean                          hasMore = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent =
                inflater.inflate(R.layout.common_recycler_refresh, container, false);
        return parent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This looks up the same three ids again on the root view and replaces the bound fields.
        // It needs getView() to be non-null, which holds because onCreateView always returns the
        // inflated layout.
        multiStateView = (MultiStateView) getView().findViewById(R.id.multi_state_view);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        swipeRefreshLayout = (PullToRefreshView) getView()
                .findViewById(R.id.pull_to_refresh);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected abstract void refreshData();

    protected abstract void loadMore();

    /**
     * Must run after the views are bound; if swipeRefreshLayout is still null, this throws.
     */
    public final void initRefresh() {
        swipeRefreshLayout
                .setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshData();
                    }
                });
    }

    /**
     * The scroll listener drops load-more triggers while isLoading is true, so a second page
     * request cannot start before finishLoading runs.
     */
    public final void initLoadMore(LinearLayoutManager layoutManager) {
        loadViewEntity = new LoadViewEntity();
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(
                layoutManager) {
            @Override
            public void onLoadMore() {
                if (!isLoading) {
                    loadMore();
                }
            }
        });
    }

    /**
     * A load-more ends by removing the placeholder row, which needs adapter and loadViewEntity to
     * be set. A pull refresh ends by stopping the spinner. Either way isLoading ends false.
     */
    public final void finishLoading() {
        if (isLoading) {
            adapter.delItem(loadViewEntity);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
        isLoading = false;
    }

}
