/*
 * Loads a paged list of content items for one match id and shows them through the list machinery
 * of BaseListFragment. newInstance stores the id in the arguments, initViews reads it back, and
 * buildRequest puts it in the query. parseResponse turns the JSON body into holder items and marks
 * the ones already read, and onHolderClick records a read before navigating. When a load delivers
 * no items, an optional empty listener is told, so a host can react to a match that has no
 * content.
 */
package com.pelrorex.club.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelrorex.club.common.bean.BaseItem;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.holder.BaseHolder;
import com.pelrorex.club.common.holder.HolderItem;
import com.pelrorex.club.common.holder.OnHolderClickListener;
import com.pelrorex.club.ui.adapter.BaseListAdapter;
import com.pelrorex.club.ui.cache.ReadHistoryStore;
import com.pelrorex.club.ui.error.ItemNavigator;
import com.pelrorex.club.ui.home.ContentListParser;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *    desc 详情页内容区列表（限定了matchId）
 */

public final class MatchContentFragment extends BaseListFragment implements OnHolderClickListener {

    /**
     * Stays 0 until initViews reads it from the arguments, so a request built before that would
     * carry id 0.
     */
    private long matchId;

    public interface OnEmptyListener {
        void onEmpty();
    }

    private OnEmptyListener emptyListener;

    /**
     * Stores the id under the same "match_id" key that initViews reads, so the value is kept when
     * the fragment is re-created from its arguments bundle.
     */
    public static MatchContentFragment newInstance(long matchId) {
        MatchContentFragment contentFragment = new MatchContentFragment();
        Bundle args = new Bundle();
        args.putLong("match_id", matchId);
        contentFragment.setArguments(args);

        return contentFragment;
    }

    @Override
    protected final void initViews(View rootView) {
        super.initViews(rootView);

        matchId = getArguments().getLong("match_id");
    }

    //set adapter，holderClickListener
    @Override
    protected final BaseListAdapter createAdapter() {
        BaseListAdapter adapter = new BaseListAdapter(getActivity());
        adapter.setOnHolderClickListener(this);

        return adapter;
    }

    @Override
    protected final BaseNet parseResponse(String string) {

        BaseNet net = new BaseNet<>();

        // An empty or null body returns null rather than a BaseNet, so callers must handle a null
        // result separately from a parse failure.
        if (TextUtils.isEmpty(string)) {
            net = null;

        } else {
            try {
                JSONObject jo = new JSONObject(string);
                List<HolderItem> data = ContentListParser.parseContents(jo);
                // 10000 is set only after ContentListParser returns. A JSONException from either
                // the constructor or the parser leaves data unset and errno at 5.
                net.setErrno(10000);
                net.setData(data);

                // Runs after setData on the same list object, so the read flags it fills in show
                // up in the returned data.
                ReadHistoryStore.getInstance(getContext()).fillReadStatus(data);

            } catch (JSONException e) {
                e.printStackTrace();
                net.setErrno(5);
            }
        }

        return net;
    }


    @Override
    protected final Request buildRequest(boolean loadMore) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse("https://api.sportsapp.example/base/match/content/list").newBuilder();
        urlBuilder.addQueryParameter("id", String.valueOf(matchId));
        // The page size is fixed at 20, and the first page sends no cursor.
        urlBuilder.addQueryParameter("limit", "20");

        if(loadMore) {
            // On load-more the "after" cursor is added only when updateLastKey reports a key;
            // otherwise the request carries just id and limit.
            if (updateLastKey()) {
                urlBuilder.addQueryParameter("after", lastKey);
            }
        }

        return new Request.Builder().url(urlBuilder.build()).get().build();
    }

    @Override
    public final void onHolderClick(BaseHolder holder, View view) {
        BaseItem data = (BaseItem) holder.getData();
        // Only the first click on an unread item writes to the read store and refreshes the
        // holder. Navigation happens on every click.
        if (!data.isRead()) {
            data.setRead(true);

            ReadHistoryStore.getInstance(getContext()).markRead(data);
            holder.setData(data);
        }

        ItemNavigator.navigate(getContext(), data);
    }

    public final void setEmptyListener(OnEmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    @Override
    protected final void onDataLoaded(List<HolderItem> list) {
        super.onDataLoaded(list);

        // A null list and an empty list both fire the callback, and it fires again on every load
        // that delivers no items.
        if((list == null || list.size() == 0) && emptyListener != null) {
            emptyListener.onEmpty();
        }
    }
}
