/*
 * Shows the list of activity entries from one endpoint in a single page. Pull-to-refresh is off
 * and load-more sends no request. Each time the page is shown, a statistics event is recorded. A
 * click takes one of three routes: the first entry opens YouzanActivity with a fixed address and
 * that entry's title, and an activity whose URL matches the bfcheetah data scheme opens
 * EventDataActivity. Every other entry goes to ItemNavigator.
 */
package com.pelrorex.club.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrorex.club.common.bean.BaseItem;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.holder.BaseHolder;
import com.pelrorex.club.common.holder.HolderItem;
import com.pelrorex.club.common.holder.OnHolderClickListener;
import com.pelrorex.club.statistics.BaofengStatistics;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.EventDataActivity;
import com.pelrorex.club.ui.activity.YouzanActivity;
import com.pelrorex.club.ui.adapter.BaseListAdapter;
import com.pelrorex.club.ui.bean.ActivityItem;
import com.pelrorex.club.ui.error.ItemNavigator;
import com.pelrorex.club.ui.home.HomeDataParser;
import com.pelrorex.club.ui.home.ItemParser;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DiscoverFragment extends BaseListFragment implements OnHolderClickListener {
  public DiscoverFragment() {
  }

  public static DiscoverFragment newInstance() {
    return new DiscoverFragment();
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Refresh is switched off; the footer, header and state are read and dropped.
    refreshLayout.setEnableRefresh(false);
    refreshLayout.getRefreshFooter();
    refreshLayout.getRefreshHeader();
    refreshLayout.getState();
  }

  @Override protected View createContentView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.fragment_tab_find, container, false);
  }

  @Override public void onFragmentPageShow() {
    super.onFragmentPageShow();
    BaofengStatistics.onUmengEvent(getContext(), "discoverpage");
  }

  @Override protected BaseListAdapter createAdapter() {
    BaseListAdapter adapter = new BaseListAdapter(getActivity());
    adapter.setOnHolderClickListener(this);
    return adapter;
  }

  @Override protected BaseNet parseResponse(String data) {
    BaseNet response = new BaseNet();

    try {
      JSONObject object = new JSONObject(data);
      // Entries come from the data object's activities array. If the array is missing, the result
      // is an empty list that still reports errno 10000.
      object = HomeDataParser.optJsonObject(object, "data");

      List<HolderItem> items = new ArrayList<>();
      JSONArray array = HomeDataParser.optJsonArray(object, "activities");
      if (array != null) {
        ItemParser.addItems(array, items);
      }

      response.setErrno(10000);
      response.setData(items);
    } catch (JSONException e) {
      e.printStackTrace();
      // Errno 5 marks a body that could not be parsed as JSON; no items are set then.
      response.setErrno(5);
    }

    return response;
  }

  /**
   * The list comes whole in one page, so a load-more has nothing to ask for (no request).
   */
  @Override protected Request buildRequest(boolean isLoadingMore) {
    if (isLoadingMore) {
      return null;
    }
    HttpUrl.Builder urlBuilder =
        HttpUrl.parse("https://api.club.example/base/activity/list").newBuilder();

    Request.Builder builder = new Request.Builder().url(urlBuilder.build());
    return builder.get().build();
  }

  @Override public void onHolderClick(BaseHolder holder, View view) {
    // Every holder's data is cast to BaseItem, and the entry at position 0 is further cast to
    // ActivityItem.
    final BaseItem data = (BaseItem) holder.getData();
    if (holder.getPosition() == 0) {
      // The first entry always opens the store page, not its own link
      ActivityItem act = (ActivityItem) data;
      Context context = getContext();
      act.getUrl();
      String title = act.getTitle();
      Intent intent = new Intent(context, YouzanActivity.class);
      intent.putExtra("url", "https://kdt.im/Fpjx6h");
      intent.putExtra("title", title);
      context.startActivity(intent);
    } else if (TextUtils.equals(data.getType(), "activity") && TextUtils.equals(((ActivityItem) data).getUrl(), "bfcheetah://data")) {
      EventDataActivity.start(getActivity());
    } else {
      ItemNavigator.navigate(getContext(), data);
    }
  }
}
