/*
 * Shows the content list for one category, which newInstance stores in the arguments and
 * startLoading reads back. For tag 0, the headline category, the first page comes from a separate
 * endpoint. If that page holds a single-match item whose match is live, ScoreRefreshManager is
 * started with this fragment as listener. It is stopped and restarted with pause, resume and
 * hidden changes, and each score it reports is written into currentMatch before the list redraws.
 * Clicks mark items read in ReadHistoryStore and then navigate.
 */
package com.pelrorex.club.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrorex.club.common.bean.BaseItem;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.MatchTeam;
import com.pelrorex.club.common.holder.BaseHolder;
import com.pelrorex.club.common.holder.HolderItem;
import com.pelrorex.club.common.holder.OnHolderClickListener;
import com.pelrorex.club.common.utils.Base64Encoder;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.adapter.BaseListAdapter;
import com.pelrorex.club.ui.adapter.HomeContentAdapter;
import com.pelrorex.club.ui.bean.CategoryItem;
import com.pelrorex.club.ui.bean.GraphicPost;
import com.pelrorex.club.ui.bean.ScoreRefreshInfo;
import com.pelrorex.club.ui.cache.ReadHistoryStore;
import com.pelrorex.club.ui.error.ItemNavigator;
import com.pelrorex.club.ui.error.MatchStatusUtils;
import com.pelrorex.club.ui.error.ScoreRefreshManager;
import com.pelrorex.club.ui.home.HomeDataParser;
import com.pelrorex.club.ui.home.ItemParser;
import com.pelrorex.club.ui.topic.activity.TopicCommentsActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CategoryListFragment extends BaseListFragment implements OnHolderClickListener,
    ScoreRefreshManager.ScoreRefreshListener {
  private CategoryItem category;
  private HomeContentAdapter adapter2;
  private MatchTeam currentMatch;

  public CategoryListFragment() {
  }

  public static CategoryListFragment newInstance(CategoryItem category) {
    CategoryListFragment fragment = new CategoryListFragment();

    Bundle args = new Bundle();
    args.putSerializable("home_category_type", category);
    fragment.setArguments(args);

    return fragment;
  }

  @Override protected void startLoading() {
    // When no category was passed, no load is started at all.
    category = (CategoryItem) getArguments().getSerializable("home_category_type");
    if (category != null) {
      super.startLoading();
    }
  }

  @Override protected BaseListAdapter createAdapter() {
    adapter2 = new HomeContentAdapter(getActivity());
    adapter2.setOnHolderClickListener(this);
    return adapter2;
  }

  @Override protected View createContentView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.fragment_home_tab_child_list_layout, container, false);
  }

  @Override protected BaseNet parseResponse(String data) {
    BaseNet response = new BaseNet();

    try {
      List<HolderItem> items;
      // The first page goes through parseHomeData, which can hold a match item. Load-more pages
      // read only the data.contents array, so a missing array gives an empty page rather than an
      // error.
      if (!loadingMore) {
        JSONObject object = new JSONObject(data);
        items = HomeDataParser.parseHomeData(object);
        appendData(items);
      } else {
        JSONObject object = new JSONObject(data);
        object = HomeDataParser.optJsonObject(object, "data");
        items = new ArrayList<>();
        JSONArray array = HomeDataParser.optJsonArray(object, "contents");
        if (array != null) {
          ItemParser.addItems(array, items);
        }
      }

      // Errno 10000 is set when parsing finished and 5 when the JSON could not be read. In that
      // case no items are set.
      response.setErrno(10000);
      response.setData(items);

      // Read flags come from the local store, so entries opened before show as read on this page
      // too.
      ReadHistoryStore.getInstance(getContext()).fillReadStatus(items);
    } catch (JSONException e) {
      e.printStackTrace();
      response.setErrno(5);
    }
    return response;
  }

  private void appendData(List<HolderItem> items) {
    if (items == null || items.size() == 0) {
      return;
    }

    HolderItem item = null;
    // Only the first item laid out as item_single_match is tracked; any later match items get no
    // score refresh.
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).position == R.layout.item_single_match) {
        item = items.get(i);
        break;
      }
    }

    if (item == null) {
      return;
    }

    currentMatch = (MatchTeam) item.getData();
    if (MatchStatusUtils.isMatchLive(currentMatch)) {
      startScoreRefresh();
    }
  }

  /**
   * Only the headline category runs score refresh. Hiding stops it, and showing it again restarts
   * it only if currentMatch is still live.
   */
  @Override public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (isHeadlineCategory()) {
      if (hidden) {
        ScoreRefreshManager.getInstance().stop();
      } else {
        startScoreRefresh();
      }
    }
  }

  private boolean isHeadlineCategory() {
    return category.getTag() == 0;
  }

  @Override public void onPause() {
    super.onPause();
    if (isHeadlineCategory()) {
      ScoreRefreshManager.getInstance().stop();
    }
  }

  @Override public void onResume() {
    super.onResume();
    if (isHeadlineCategory()) {
      startScoreRefresh();
    }
  }

  /**
   * Liveness is checked again here, so resuming or showing never starts refresh for a match that
   * is missing or over.
   */
  private void startScoreRefresh() {
    if (MatchStatusUtils.isMatchLive(currentMatch)) {
      ScoreRefreshManager.getInstance().start(this);
    }
  }

  @Override protected Request buildRequest(boolean isLoadingMore) {
    String url = "https://api.club.example/base/content/list";
    // Example: tag 0 on the first page asks the headline URL with no parameters. Tag 0 on
    // load-more asks the list URL with limit=20. Tag 5 asks the list URL with tags set to the
    // Base64 of the bytes of "5".
    if (category.getTag() == 0 && !isLoadingMore) {
      url = "https://api.club.example/base/headline";
    }
    HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
    if (isLoadingMore) {
      urlBuilder.addQueryParameter("limit", "20");
    }
    // The after parameter, carrying lastKey, is added only when updateLastKey() returns true.
    if (isLoadingMore && updateLastKey()) {
      urlBuilder.addQueryParameter("after", lastKey);
    }
    if (category.getTag() != 0) {
      urlBuilder.addQueryParameter("tags", Base64Encoder.encode(String.valueOf(category.getTag()).getBytes()));
    }

    Request.Builder builder = new Request.Builder().url(urlBuilder.build());
    return builder.get().build();
  }

  @Override public void onHolderClick(BaseHolder holder, View view) {
    // A GraphicPost opens its comments page and is never marked read.
    if (holder.getData() instanceof GraphicPost) {
      TopicCommentsActivity.start(getActivity(), ((GraphicPost) holder.getData()).getId(), false);
      return;
    }
    final BaseItem data = (BaseItem) holder.getData();
    // Only the first click writes to the store. setData binds the holder again so the read style
    // shows at once.
    if (!data.isRead()) {
      data.setRead(true);
      ReadHistoryStore.getInstance(getContext()).markRead(data);
      holder.setData(data);
    }

    ItemNavigator.navigate(getContext(), data);
  }

  @Override public void onScoreRefresh(final ScoreRefreshInfo info) {
    // The change runs through handler. Info that is null or belongs to a different match id is
    // dropped.
    handler.post(new Runnable() {
      @Override public void run() {
        if (info == null || info.getMatchId() != currentMatch.getId()) {
          return;
        }

        // Only the two scores are copied. Example: info reporting 2 and 1 sets team1 to 2 and
        // team2 to 1, then the whole adapter redraws.
        currentMatch.getTeam1().setScore(info.getTeam1().getScore());
        currentMatch.getTeam2().setScore(info.getTeam2().getScore());
        adapter2.notifyDataSetChanged();
      }
    });
  }

  @Override public void onFragmentPageShow() {
    super.onFragmentPageShow();
  }
}
