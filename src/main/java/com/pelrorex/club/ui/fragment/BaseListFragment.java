/*
 * Loads pages of rows from the network into a RecyclerView inside a SmartRefreshLayout that
 * handles pull-to-refresh and load-more. Subclasses supply the request, the JSON parser and the
 * adapter. fetchPage sends the request through HttpClient, and its callbacks post result messages
 * to a WeakMessageHandler, which hands them to handlerCallback to update the list. Two flags
 * control requests: loading turns away new requests until finishRefresh clears it, and loadingMore
 * decides whether appendData adds a page or replaces the rows. The content view is built and the
 * first load started only while rootView is null.
 */
package com.pelrorex.club.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.pelrorex.club.common.base.BaseFragment;
import com.pelrorex.club.common.bean.BaseItem;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.holder.HolderItem;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.common.utils.NetworkUtils;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.adapter.BaseListAdapter;
import com.pelrorex.club.ui.bean.GraphicPost;
import com.pelrorex.club.ui.error.NetErrorHandler;
import com.pelrorex.club.ui.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * <pre>
 *     desc   : 列表页面基类，实现RecyclerView的基本操作
 * </pre>
 */
public abstract class BaseListFragment extends BaseFragment implements OnLoadMoreListener,
        OnRefreshListener, IHandlerMessage {

    /**
     * Log tag used by handlerCallback, onRefresh and onLoadMore.
     */
    public static final String TAG = BaseListFragment.class.getSimpleName();

    /**
     * Message codes for fetchPage results: refresh and load-more each have a success code and a
     * failure code, and handlerCallback handles both failure codes in one branch.
     */
    protected static final int MSG_REFRESH_SUCC = 1;
    protected static final int MSG_REFRESH_FAIL = 2;

    protected static final int MSG_LOAD_MORE_SUCC = 3;
    protected static final int MSG_LOAD_MORE_FAIL = 4;

    /**
     * 状态变量1：加载中，此状态下不能做其他事情
     */
    private boolean loading = false;

    /**
     * 状态变量2：是否处在加载更多中
     */
    protected boolean loadingMore;

    /**
     * Cached content view: onCreateView builds it and starts loading only while this is null, and
     * onDestroyView clears it so the next onCreateView rebuilds the view.
     */
    private View rootView;

    protected WeakMessageHandler<BaseListFragment> handler;
    protected SmartRefreshLayout refreshLayout;

    protected RecyclerView recyclerView;
    protected BaseListAdapter adapter;

    /**
     * Rows shown by the adapter. When this list is empty, requestData, onFragmentPageShow and the
     * failure branch treat the load as a first load.
     */
    protected List<HolderItem> items = new ArrayList<>();

    /**
     * 用户状态
     */
    protected int userStatus = 3;

    /**
     * 最后一项数据的 key
     */
    protected String lastKey;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The handler is created before any request is sent, because every fetchPage callback
        // posts to it.
        handler = new WeakMessageHandler<>(this);
        // Only the first creation, or the first after onDestroyView, inflates and starts loading.
        // initViews must run before startLoading because startLoading uses refreshLayout.
        if (rootView == null) {
            rootView = createContentView(inflater, container);
            setErrorRootView(rootView);

            initViews(rootView);

            startLoading();
        }
        return rootView;
    }

    /**
     * Subclasses may return a different layout, but initViews still looks up the common_list and
     * common_refresh_layout ids inside it.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_common_list_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // handlerCallback reads a null adapter as "destroyed" and drops any result that arrives
        // after this point.
        adapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    /**
     * 刷新当前 Fragment 的内容
     */
    @Override
    public void refreshFragment() {
        // A refresh already in progress is left alone. Otherwise the list scrolls to the top and
        // autoRefresh starts the refresh, which reaches requestData through onRefresh.
        if (loading) {
            return;
        }
        recyclerView.scrollToPosition(0);
        refreshLayout.autoRefresh();
    }

    protected void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.common_list);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.common_refresh_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // 分割线
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), 0, R.drawable.split_drawable));

        // The adapter is created after the layout manager is set, and it is stored in the field
        // that handlerCallback checks.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * 各Fragment页面开始加载数据（首次进入时）
     */
    protected void startLoading() {
        // Load-more stays off until onDataLoaded receives a non-empty first page.
        refreshLayout.setEnableLoadMore(false);
        requestData();
    }

    private void requestData() {
        // 如果正在加载中，直接返回，不做后续操作，避免重复加载。
        if (loading) {
            return;
        }
        // With no network, loading is not set. An empty list gets the full error view, and a list
        // that already has rows only stops the refresh indicators.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(getContext(), R.string.no_net);
            if (items == null || items.size() == 0) {
                // 首次加载时显示错误提示
                showCommonErrorView();
            } else {
                // 非首次加载，使用 Toast 提示即可
                finishWithError();
            }
            return;
        } else {
            // loading is set to true only here and in onLoadMore. Every end path clears it through
            // finishRefresh, which lets the next request start.
            loading = true;
        }

        // This path always fetches the first page, so a successful result replaces the rows.
        fetchPage(false);
    }

    private void fetchPage(final boolean loadMore) {
        // The full loading view appears only when there is nothing on screen yet, so a refresh
        // over existing rows keeps them visible.
        if (!loadMore && items.size() == 0) {
            showCommonLoadingView();
        }
        Request request = buildRequest(loadMore);
        // If a subclass returns no request, finishWithError clears loading so that a later refresh
        // can still run.
        if (request == null) {
            finishWithError();
            return;
        }
        // The callbacks do not touch views. They only post messages, and handlerCallback does the
        // UI work.
        HttpClient.request(request, new NetCallback() {
            @Override
            public void onTaskError(NetError error) {
                Message msg = Message.obtain();
                // The captured loadMore flag picks the failure code, which tells handlerCallback
                // whether a first page or a further page failed.
                msg.what = loadMore ? MSG_LOAD_MORE_FAIL : MSG_REFRESH_FAIL;
                msg.obj = error;
                handler.sendMessage(msg);
            }

            @Override
            public void onTaskSucc(Object cookie) {
                Message msg = Message.obtain();
                msg.what = loadMore ? MSG_LOAD_MORE_SUCC : MSG_REFRESH_SUCC;
                msg.obj = cookie;
                handler.sendMessage(msg);
            }

            @Override
            public BaseNet onLoadFinish(String json) throws Exception {
                // An empty response body gives null without calling parseResponse.
                if (!TextUtils.isEmpty(json)) {
                    return parseResponse(json);
                }
                return null;
            }
        });
    }

    /**
     * 构建请求获取数据
     */
    protected abstract Request buildRequest(boolean loadMore);

    /**
     * 构建Adapter
     */
    protected abstract BaseListAdapter createAdapter();

    /**
     * 解析网络返回的数据
     */
    protected abstract BaseNet parseResponse(String json);

    /**
     * 重新加载数据
     */
    @Override
    protected final void onRetry() {
        // A retry starts over as a first load, which also turns load-more off again.
        startLoading();
    }

    @Override
    public int getFragmentUserStatus() {
        return this.userStatus;
    }

    /**
     * 页面显示时，如果发现没有数据，则发送请求
     */
    @Override
    public void onFragmentPageShow() {
        super.onFragmentPageShow();
        // The recyclerView check skips this before onCreateView has run, and requestData returns
        // early by itself if a load is already running.
        if ((items == null || items.size() == 0) && recyclerView != null) {
            requestData();
        }
    }

    @Override
    public void handlerCallback(Message msg) {
        Logger.info(TAG, "handlerCallback >>> " + msg.toString());
        // A result that arrives after onDestroy has no list left to update.
        if (adapter == null) {
            return;
        }

        NetError error;
        List<HolderItem> dataList;
        switch (msg.what) {
            case MSG_REFRESH_SUCC:
                // The cast assumes the success cookie is the List<HolderItem> that came from
                // parseResponse.
                dataList = (List<HolderItem>) msg.obj;
                onDataLoaded(dataList);
                break;
            case MSG_LOAD_MORE_SUCC:
                dataList = (List<HolderItem>) msg.obj;
                // For load-more, appendData must run before finishRefresh, because finishRefresh
                // clears loadingMore, and appendData would then replace the rows instead of adding
                // to them.
                dismissCommonErrorView();
                // A null page leaves the existing rows as they are, but the indicators are still
                // stopped.
                if (dataList != null) {
                    appendData(dataList);
                }
                finishRefresh();
                break;
            case MSG_LOAD_MORE_FAIL:
            case MSG_REFRESH_FAIL:
                error = (NetError) msg.obj;
                // finishWithError first stops both indicators and hides the error view, so the
                // view chosen below is the one that stays on screen.
                finishWithError();
                if (items == null || items.size() == 0) {
                    NetErrorHandler.handleError(getContext(), error);
                    // With an empty list, error code 3 shows the empty view and any other code
                    // shows the error view. appendData(null) only passes the current, empty, list
                    // to the adapter.
                    if (error.getErrorCode() == 3) {
                        showCommonEmptyView();
                    } else {
                        showCommonErrorView();
                    }
                    appendData(null);
                } else {
                    // When rows are already shown, a failure only shows a toast and the list is
                    // kept.
                    ToastUtils.show(getContext(), R.string.load_fail);
                }
                break;
        }
    }

    /**
     * Every path that ends a request goes through here. If it were skipped, loading would stay
     * true and both requestData and onLoadMore would refuse all later requests.
     */
    private void finishRefresh() {
        loading = false;
        loadingMore = false;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * 刷新数据，下拉重新加载
     */
    @Override
    public final void onRefresh(RefreshLayout refreshlayout) {
        // Pull-down uses the same loading guard and network check as the first load, and always
        // fetches the first page.
        Logger.info(TAG, " >>> onRefresh" + getClass().getSimpleName());
        requestData();
    }

    /**
     * 加载更多数据
     */
    @Override
    public final void onLoadMore(RefreshLayout refreshlayout) {
        Logger.info(TAG, " >>> onLoadMore");
        // With no rows there is no page to continue from, so the indicator is stopped at once.
        if (items == null || items.size() == 0) {
            finishRefresh();
            return;
        }

        // While another request is running, no second request is started; the load-more indicator
        // is stopped instead.
        if (loading) {
            finishRefresh();
        } else {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ToastUtils.show(getContext(), R.string.no_net);
                finishWithError();
                return;
            }
            // Both flags are set before the fetch. loadingMore makes appendData add this page
            // after the existing rows.
            loading = true;
            loadingMore = true;

            fetchPage(true);
        }
    }

    /**
     * 结束Loading，并隐藏错误页面。
     */
    private void finishWithError() {
        // Callers that want to show an error or empty view call this first, because it dismisses
        // the error view.
        finishRefresh();
        dismissCommonErrorView();
    }

    /**
     * 首次拉去数据
     */
    protected void onDataLoaded(List<HolderItem> dataList) {
        // finishRefresh runs first, so loadingMore is false and appendData replaces the rows. For
        // example, 20 new rows over 40 old ones leave 20.
        finishRefresh();
        if (dataList != null && dataList.size() != 0) {
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.setEnableRefresh(true);

            appendData(dataList);
            dismissCommonErrorView();
        } else {
            if (items != null) {
                items.clear();
            }
            showCommonEmptyView();
            adapter.notifyDataSetChanged();
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.setEnableRefresh(false);
        }
    }

    /**
     * A non-empty page replaces the rows unless loadingMore is set. For example, 20 rows plus a
     * 10-row load-more page gives 30 rows. The adapter is updated even for a null or empty page.
     */
    private void appendData(List<HolderItem> dataList) {
        if (dataList != null && dataList.size() > 0) {
            if (!loadingMore) {
                items.clear();
            }

            if (items != null) {
                items.addAll(dataList);
            }
        }
        // 刷新列表显示
        adapter.setItems(items);
    }

    /**
     * Stores the key of the last row in lastKey and returns true only when that key is non-empty.
     * An empty list, a null last row or a row with null data returns false and keeps the old
     * lastKey.
     */
    protected boolean updateLastKey() {
        int lastIndex = items.size() - 1;
        if (lastIndex < 0) {
            return false;
        }
        HolderItem lastItem = items.get(lastIndex);
        if (lastItem == null) {
            return false;
        }
        // A post row holds a GraphicPost; every other row a BaseItem.
        Object data = lastItem.getData();
        // Data that is not null and not a GraphicPost is cast to BaseItem, so any other type
        // throws a ClassCastException here. Null data becomes an empty key.
        String key = data instanceof GraphicPost ? ((GraphicPost) data).getKey() : (data != null ? ((BaseItem) data).getKey() : "");
        // key 为空时不更新 lastKey
        if (!TextUtils.isEmpty(key)) {
            lastKey = key;
            return true;
        }
        return false;
    }
}
