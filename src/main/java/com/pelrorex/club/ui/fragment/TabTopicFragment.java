/*
 * Shows one community's post feed as a list: a header with the post count, the community's icon
 * and name, then an optional talent-ranking entry, then the posts. The base list fragment drives
 * loading through buildRequest, parseResponse and updateLastKey, and reports results through its
 * handler. A refresh also starts a separate ranking request. Whichever of the two responses
 * arrives second places the ranking at index 1, so it appears once whatever the order. Event-bus
 * events and the send button trigger reloads or open other screens.
 */
package com.pelrorex.club.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.holder.BaseHolder;
import com.pelrorex.club.common.holder.HolderItem;
import com.pelrorex.club.common.holder.OnHolderClickListener;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.utils.JsonUtils;
import com.pelrorex.club.statistics.BaofengStatistics;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.TopManActivity;
import com.pelrorex.club.ui.adapter.HolderListAdapter;
import com.pelrorex.club.ui.bean.CircleHeadItem;
import com.pelrorex.club.ui.bean.GraphicPost;
import com.pelrorex.club.ui.bean.TalenUsers;
import com.pelrorex.club.ui.bean.TeamItem;
import com.pelrorex.club.ui.error.ShareHelper;
import com.pelrorex.club.ui.holder.PostViewHolder;
import com.pelrorex.club.ui.holder.TalentRankHolder;
import com.pelrorex.club.ui.home.ItemParser;
import com.pelrorex.club.ui.listener.OnEventBusInterface;
import com.pelrorex.club.ui.listener.RefreshGraphicPostEvent;
import com.pelrorex.club.ui.topic.activity.ReplyTopicActivity;
import com.pelrorex.club.ui.topic.activity.TopicCommentsActivity;
import com.pelrorex.club.ui.topic.view.PostCommentView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabTopicFragment extends BaseListFragment implements OnHolderClickListener {

    /**
     * Shared by the ranking callback, parseResponse and handlerCallback. The same instance is kept
     * and only its data replaced, so the items.contains check can recognise it after a reload.
     */
    HolderItem             talentHolder;
    private ImageView      sendPostButton;
    /**
     * Read from the arguments in initViews and used for every request, the header and the click
     * targets. It must be set before any load runs.
     */
    private TeamItem       team;

    /**
     * The team travels as a Serializable under "data", the key initViews reads back.
     */
    public static TabTopicFragment newInstance(TeamItem teamItem) {
        TabTopicFragment fragment = new TabTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", teamItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_tab_circle, container, false);
    }


    @Override
    protected final void initViews(View view) {
        super.initViews(view);
        sendPostButton = (ImageView) view.findViewById(R.id.send_post);
        sendPostButton.setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            team = (TeamItem) bundle.getSerializable("data");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so events only reach this fragment while
        // its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onFragmentPageShow() {
        super.onFragmentPageShow();
        // Records a statistics event each time the page is shown, not only when it is first
        // created.
        BaofengStatistics.onUmengEvent(getContext(), "socialpage");
    }

    @Override
    public void handlerCallback(Message msg) {
        // Message 10001 comes from the ranking callback. MSG_REFRESH_SUCC follows a list load. The
        // two requests race, so both messages check whether the ranking still needs inserting; the
        // contains test stops a second copy. Index 1 keeps it directly under the header, which a
        // non-empty list holds at index 0.
        super.handlerCallback(msg);
        // Talent ranking or list loaded: insert the ranking below the header if not shown yet
        if ((msg.what == 10001 || msg.what == MSG_REFRESH_SUCC) && talentHolder != null
                && adapter != null && items != null && items.size() > 0 && !items.contains(talentHolder)) {
            items.add(1, talentHolder);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final Request buildRequest(boolean loadMore) {
        // A refresh sends no limit, while a load-more asks for 20 posts after the last post's key.
        HttpUrl.Builder urlBuilder = HttpUrl.parse("https://api.club.example/lboard/post/list").newBuilder();
        if (loadMore) {
            urlBuilder.addQueryParameter("limit", "20");
        } else {
            // On refresh, also load the talent ranking of the community
            HttpUrl.Builder talentBuilder = HttpUrl.parse("https://api.club.example/lboard/post/content/people").newBuilder();
            // This request runs alongside the list request returned below. It does not block it
            // and is not counted in the list's own success or failure.
            talentBuilder.addQueryParameter("community_id", String.valueOf(team.getId()));
            HttpClient.send(new Request.Builder().url(talentBuilder.build()).get().build(), new NetCallback<TalenUsers>(){

                @Override
                public final BaseNet<TalenUsers> onLoadFinish(String response) throws Exception {
                    return new Gson().fromJson(response, new TypeToken<BaseNet<TalenUsers>>() {
                    }.getType());
                }

                @Override
                public final void onTaskError(NetError error) {
                    super.onTaskError(error);
                }

                @Override
                public final void onTaskSucc(TalenUsers data) {
                    // Creates the holder on the first success and afterwards updates the existing
                    // one. Any copy already in items then shows the new data without a second
                    // insertion.
                    if (talentHolder == null) {
                        talentHolder = ItemParser.wrapTalent(data);
                    } else {
                        talentHolder.setData(data);
                    }
                    // Insertion happens in handlerCallback through the handler, not here in the
                    // network callback.
                    handler.sendEmptyMessage(10001);
                }
            });
        }
        // If no post key can be found, the load-more request goes out without a key parameter.
        if (loadMore && updateLastKey()) {
            urlBuilder.addQueryParameter("key", lastKey);
        }
        urlBuilder.addQueryParameter("community_id", String.valueOf(team.getId()));
        return new Request.Builder().url(urlBuilder.build()).get().build();
    }

    @Override
    protected final boolean updateLastKey() {
        // Only the last item is checked. For example, a list of just [header, ranking] has no
        // GraphicPost at its end, so this returns false and lastKey keeps its previous value.
        int index = items.size() - 1;
        if (index < 0) {
            return false;
        }
        HolderItem holderItem = items.get(index);
        if (holderItem == null) {
            return false;
        }
        // A list ending in the header or the ranking (no posts yet) has no key.
        GraphicPost graphicPost = holderItem.getData() instanceof GraphicPost ? (GraphicPost) holderItem.getData() : null;
        String key = "";
        if (graphicPost != null) {
            key = graphicPost.getKey();
        }
        if (!TextUtils.isEmpty(key)) {
            lastKey = key;
            return true;
        }
        return false;
    }




    @Override
    protected final HolderListAdapter createAdapter() {
        HolderListAdapter topicAdapter = new HolderListAdapter(getActivity());
        topicAdapter.setOnHolderClickListener(this);
        return topicAdapter;
    }


    @Override
    protected final BaseNet parseResponse(String responseString) {
        BaseNet baseNet = new BaseNet();
        List holders = new ArrayList();
        try {
            JSONObject data = JsonUtils.optJsonObject(new JSONObject(responseString), "data");
            // Only a refresh rebuilds the header and inserts an already loaded ranking. A
            // load-more page contains posts alone, which are appended to the existing list.
            if (!loadingMore) {
                int commentNum = JsonUtils.optInt(data, "count");
                CircleHeadItem circleHeadItem = new CircleHeadItem();
                circleHeadItem.setCommentCount(commentNum);
                circleHeadItem.setImage(team.getIcon());
                circleHeadItem.setTitle(team.getName());
                holders.add(0, ItemParser.wrapCircleHead(circleHeadItem));
                if (talentHolder != null) {
                    holders.add(1, talentHolder);
                }
            }
            appendHolders(JsonUtils.optJsonArray(data, "list"), holders);
            // 10000 marks a successful parse. Any JSONException, including one from appendHolders,
            // gives errno 5 and discards the whole page.
            baseNet.setErrno(10000);
            baseNet.setData(holders);
        } catch (JSONException e) {
            e.printStackTrace();
            baseNet.setErrno(5);
        }
        return baseNet;
    }

    /**
     * Each element is read as text and reparsed as a JSON object. An element that isn't object
     * text throws and fails the whole page. Elements ItemParser returns null for are skipped, so
     * the output can be shorter than the array.
     */
    private static void appendHolders(JSONArray itemHolders, List<HolderItem> holders) throws JSONException {
        if (itemHolders != null) {
            for (int i = 0; i < itemHolders.length(); i++) {
                HolderItem holderItem;
                String s = itemHolders.optString(i);
                if (s == null) {
                    holderItem = null;
                } else {
                    holderItem = ItemParser.parseItem(new JSONObject(s));
                }
                if (holderItem != null) {
                    holders.add(holderItem);
                }
            }
        }
    }

    @Override
    public final void onHolderClick(BaseHolder holder, View view) {
        if (holder instanceof PostViewHolder) {
            GraphicPost graphicPost = (GraphicPost) holder.getData();
            // A null view means the whole item was tapped. Both this and the comment-count tap
            // open the comments screen, differing only in the boolean passed. The share view
            // shares the post.
            if (view == null) {
                TopicCommentsActivity.start(getActivity(), graphicPost.getId(), false);
            } else if (view.getId() == R.id.iv_share) {
                ShareHelper.share(getActivity(), graphicPost);
            } else if (view.getId() == R.id.tv_comment_num) {
                TopicCommentsActivity.start(getActivity(), graphicPost.getId(), true);
            }
        } else if (holder instanceof TalentRankHolder) {
            // Tapping the ranking opens the full talent list for this community.
            TopManActivity.start(getActivity(), team.getId());
        }
    }


    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first. Only the send-post button is handled here.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.send_post) {
            ReplyTopicActivity.start(getContext(), team.getId());
        }

    }

    @Subscribe
    public void onEvent(OnEventBusInterface.SenPostEvent SenPostEvent){
        // Each event posts the reload to the fragment's handler instead of running it on the
        // thread that delivered the event.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshFragment();
            }
        });
    }

    @Subscribe
    public void onEvent(RefreshGraphicPostEvent refreshGraphicPostEvent){
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshFragment();
            }
        });
    }

    @Subscribe
    public void onEvent(PostCommentView.EventDelete event){
        // Only a successful delete reloads the list. A failed one leaves it unchanged.
        if (event.succ) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshFragment();
                }
            });
        }
    }

}
