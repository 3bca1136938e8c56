/*
 * Shows the live event feed for one match in a RecyclerView and polls the server for newer events.
 * loadEvents sends a GET with the match id, and for a poll also sends the key of the adapter's
 * first item as "after". The callback parses the events, marks which ones show a score, and posts
 * the result to the handler as what 100 (success) or 101 (error). handlerCallback reverses the
 * list and then either replaces the adapter contents or adds the new items, scrolling up or
 * counting them in an unread tip. timeUpdater reposts itself every 10 seconds while the page is
 * visible, and isRequesting keeps a second poll from starting while one is still outstanding.
 */
package com.pelrorex.club.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrorex.club.common.base.BaseFragment;
import com.pelrorex.club.common.bean.BaseMatch;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.utils.JsonUtils;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.common.utils.NetworkUtils;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.adapter.ScoreLiveAdapter;
import com.pelrorex.club.ui.bean.ScoreLiveItem;
import com.pelrorex.club.ui.home.ItemParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchLiveScoreFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, IHandlerMessage
{

    ScoreLiveAdapter adapter;
    RecyclerView recyclerView;
    TextView newMessageTips;
    /**
     * Counts events added while the user is scrolled away from the top. It is reset when an idle
     * scroll leaves the first visible position at 1 or less, and it is shown capped at "999+".
     */
    int newMessageCount;
    /**
     * Only the poll runnable sets this flag, and either result message clears it. onRefresh and
     * reload do not set it, so they can run alongside a poll.
     */
    private boolean isRequesting;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Handler handler;
    private BaseMatch match;
    /**
     * Defaults to true so that polling still starts in onViewCreated if setUserVisibleHint is
     * never called.
     */
    private boolean userVisible = true;
    /**
     * Sends a poll only when no request is outstanding and the adapter has items, passing the
     * first item's key as "after". It reposts itself after 10000 ms whether or not it sent a
     * request, so the loop keeps running while the list is empty. An exception thrown before the
     * repost is only printed, and the cycle ends there.
     */
    private Runnable timeUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if (!isRequesting)
                {
                    List<ScoreLiveItem> items = adapter.getItems();
                    if (items != null && items.size() != 0)
                    {
                        isRequesting = true;
                        loadEvents(items.get(0).getKey());
                    }
                }
                handler.postDelayed(this, 10000);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };


    /**
     * The match travels as the serializable "matchInfo" argument, and onCreate reads it back.
     */
    public static MatchLiveScoreFragment newInstance(BaseMatch match)
    {

        MatchLiveScoreFragment fragment = new MatchLiveScoreFragment();

        Bundle args = new Bundle();
        args.putSerializable("matchInfo", match);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be built through
        // newInstance.
        match = (BaseMatch) getArguments().getSerializable("matchInfo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View root = inflater.inflate(R.layout.fragment_match_live_detail, container, false);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The handler must exist before loadEvents runs, because every network callback posts to
        // it.
        handler = new WeakMessageHandler<>(this);
        rootView = view;
        setErrorRootView(rootView);

        recyclerView = (RecyclerView) view.findViewById(R.id.match_live_detail_recycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setPadding(0, 0, 0, 20);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                if (layoutManager instanceof LinearLayoutManager)
                {

                    if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    {
                        int firstItemPos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                        // The unread tip is cleared only after scrolling stops within the first
                        // two rows.
                        if (firstItemPos <= 1)
                        {
                            newMessageCount = 0;
                            newMessageTips.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.match_live_detail_SwipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.Tomato, R.color.Yellow, R.color.Turquoise, R.color.Teal);
        swipeRefreshLayout.setOnRefreshListener(this);

        adapter = new ScoreLiveAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        newMessageTips = (TextView) view.findViewById(R.id.chat_new_message_tips_text);
        newMessageTips.setOnClickListener(this);

        // Without a network connection only the error view is shown and no poll is scheduled here.
        // Later polling then depends on resumeTimeUpdate.
        if (!NetworkUtils.isNetworkAvailable(getContext()))
        {
            showCommonErrorView();
        }
        else
        {
            showCommonLoadingView();
            loadEvents(null);

            if (userVisible)
            {
                // The first poll fires 10 seconds after the initial full load.
                handler.postDelayed(timeUpdater, 10000);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.chat_new_message_tips_text)
        {
            // The scroll runs after 500 ms and is skipped if the view is gone, the fragment is
            // detached, a layout or smooth scroll is in progress, or there is at most one item.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (recyclerView == null || !isAdded())
                    {
                        return;
                    }
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (recyclerView.isComputingLayout() || linearLayoutManager.isSmoothScrolling())
                    {
                        return;
                    }
                    if (adapter == null || adapter.getItemCount() <= 1)
                    {
                        return;
                    }
                    recyclerView.smoothScrollToPosition(0);
                }
            }, 500);
        }
    }

    /**
     * An empty or null "after" means a full load (arg1 = 1 in onTaskSucc). Any other value means
     * an incremental load (arg1 = 2) that asks only for events after that key.
     */
    private void loadEvents(final String after)
    {
        final String matchId = "" + match.getId();
        HttpUrl.Builder urlBuilder = HttpUrl.parse("https://api.example/base/match/live/event").newBuilder();
        urlBuilder.addQueryParameter("id", matchId);
        if (!TextUtils.isEmpty(after))
        {
            urlBuilder.addQueryParameter("after", after);
        }
        Request request = new Request.Builder().url(urlBuilder.build()).get().build();
        HttpClient.enqueue(request, new NetCallback()
        {
            @Override
            public BaseNet onLoadFinish(final String json) throws Exception
            {
                // Returns null when the body is empty or has no "data" object. It returns errno 5
                // with the status value as data when "events" is missing, and otherwise errno
                // 10000 with the parsed list.
                BaseNet baseNet = null;
                if (!TextUtils.isEmpty(json))
                {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject dataJson = JsonUtils.optJsonObject(jsonObject, "data");
                    if (dataJson != null)
                    {
                        baseNet = new BaseNet();
                        baseNet.setData(JsonUtils.optInt(dataJson, "status"));
                        baseNet.setErrno(10000);
                        JSONArray events = dataJson.optJSONArray("events");
                        if (events == null)
                        {
                            baseNet.setErrno(5);
                            return baseNet;
                        }
                        List<ScoreLiveItem> list = new ArrayList<>();
                        // Reached only when the "events" array is present.
                        for (int i = 0; i < events.length(); i++)
                        {
                            // Entries that ItemParser cannot parse (null) are dropped.
                            ScoreLiveItem item = ItemParser.parseScoreLive(events.optString(i));
                            if (item != null)
                            {
                                list.add(item);
                            }
                        }
                        // showScore is set only when the score changes. The first new item is
                        // compared with the adapter's current first item, and each later one with
                        // its predecessor in response order, before handlerCallback reverses the
                        // list. Example: existing top is 1-0 and the new scores are [1-0, 2-0,
                        // 2-0], which gives false, true, false.
                        if(list.size() != 0){
                            List<ScoreLiveItem> mItems = adapter.getItems();
                            for (int i = 0; i < list.size(); i++)
                            {
                                ScoreLiveItem item = list.get(i);

                                if (i == 0)
                                {
                                    if (mItems == null || mItems.size() == 0)
                                    {
                                        item.setShowScore(true);
                                    }
                                    else
                                    {
                                        ScoreLiveItem top = mItems.get(0);
                                        if (top.getTeam1_score() == item.getTeam1_score() && top.getTeam2_score() == item.getTeam2_score())
                                        {
                                            item.setShowScore(false);
                                        }
                                        else
                                        {
                                            item.setShowScore(true);
                                        }

                                    }
                                }
                                else
                                {
                                    ScoreLiveItem top = list.get(i - 1);
                                    if (top.getTeam1_score() == item.getTeam1_score() && top.getTeam2_score() == item.getTeam2_score())
                                    {
                                        item.setShowScore(false);
                                    }
                                    else
                                    {
                                        item.setShowScore(true);
                                    }
                                }

                            }
                        }
                        baseNet.setData(list);
                    }
                }
                return baseNet;
            }

            @Override
            public void onTaskSucc(Object object)
            {
                //refresh UI
                Message msg = Message.obtain();
                msg.what = 100;
                msg.arg1 = TextUtils.isEmpty(after) ? 1 : 2;//1 刷新,2 load more
                // handlerCallback casts obj to a List of ScoreLiveItem, so the object delivered
                // here has to be that list.
                msg.obj = object;
                handler.sendMessage(msg);
            }

            @Override
            public void onTaskError(NetError error)
            {
                Message msg = Message.obtain();
                msg.what = 101;
                msg.obj = error;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (handler != null)
        {
            // Clears the pending timeUpdater posts and queued result messages so that nothing
            // touches the destroyed views.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRefresh()
    {
        // Pull-to-refresh always does a full reload and replaces the list.
        loadEvents(null);
    }

    @Override
    protected final void reload()
    {
        showCommonLoadingView();
        loadEvents(null);
    }

    public final void pauseTimeUpdate()
    {
        if (handler != null)
        {
            Logger.debug("dev", "pauseTimeUpdate");
            // setUserVisibleHint can arrive before onViewCreated, when handler is still null. In
            // that case only userVisible is recorded and onViewCreated schedules the poll.
            handler.removeCallbacks(timeUpdater);
        }
    }

    public final void resumeTimeUpdate()
    {
        if (handler != null)
        {
            Logger.debug("dev", "resumeTimeUpdate");
            // Runs a poll immediately instead of waiting 10 seconds.
            handler.post(timeUpdater);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        userVisible = isVisibleToUser;
        if (isVisibleToUser)
        {
            resumeTimeUpdate();
        }
        else
        {
            pauseTimeUpdate();
        }
    }

    @Override
    public void handlerCallback(Message msg)
    {
        // Every result, success or error, hides the error view and stops the refresh spinner.
        dismissCommonErrorView();
        swipeRefreshLayout.setRefreshing(false);

        switch (msg.what)
        {
            case 100:
            {
                isRequesting = false;
                int flag = msg.arg1;
                List<ScoreLiveItem> items = (List<ScoreLiveItem>) msg.obj;
                // Reverses in place, so a response [a, b, c] is shown as [c, b, a].
                Collections.reverse(items);
                // The empty view appears only when both the adapter and this result are empty. An
                // empty poll result with existing items is simply ignored below.
                if (adapter.getItemCount() == 0 && items.size() == 0)
                {
                    showCommonEmptyView();
                    return;
                }
                if (flag == 1)
                {
                    //重新加载
                    adapter.setItems(items);
                }
                else
                {
                    //增量加载
                    if (items.size() == 0)
                    {
                        return;
                    }
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstPos = layoutManager.findFirstVisibleItemPosition();
                    // Auto-scroll happens only within the first six rows. Example: at position 12,
                    // three new items raise the count to 3 and the tip shows "3".
                    boolean isTop = firstPos <= 5;
                    adapter.addItems(items);
                    if (isTop)
                    {
                        recyclerView.smoothScrollToPosition(0);
                    }
                    else
                    {
                        newMessageCount += items.size();
                        if (newMessageCount > 0)
                        {
                            String countText = newMessageCount >= 999 ? "999+" : String.valueOf(newMessageCount);
                            newMessageTips.setText(getString(R.string.new_message_count, countText));
                            newMessageTips.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            break;
            case 101:
            {
                // Clearing the flag lets the next poll go out. Items already shown are kept, and
                // the error view appears only when the list is empty.
                isRequesting = false;
                if (adapter.getItemCount() == 0)
                {
                    showCommonErrorView();
                }
            }
        }
    }
}
