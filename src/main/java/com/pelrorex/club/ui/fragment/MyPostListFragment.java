/*
 * Shows the signed-in user's posts, paged by a key cursor taken from the last loaded post.
 * buildRequest sends the user id from LoginHelper; on load-more it also sends a limit and the key
 * that updateLastKey reads from the last GraphicPost in items. parseResponse reads data.list and
 * wraps each entry through ItemParser. Clicks open the comments screen or share the post. Two
 * EventBus events trigger a refresh, which is why the fragment registers in onViewCreated and
 * unregisters in onDestroyView.
 */
package com.pelrorex.club.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.holder.BaseHolder;
import com.pelrorex.club.common.holder.HolderItem;
import com.pelrorex.club.common.holder.OnHolderClickListener;
import com.pelrorex.club.common.utils.JsonUtils;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.adapter.BaseListAdapter;
import com.pelrorex.club.ui.bean.GraphicPost;
import com.pelrorex.club.ui.error.ShareHelper;
import com.pelrorex.club.ui.home.ItemParser;
import com.pelrorex.club.ui.listener.RefreshGraphicPostEvent;
import com.pelrorex.club.ui.login.utils.LoginHelper;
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

public final class MyPostListFragment extends BaseListFragment implements OnHolderClickListener{

    public static MyPostListFragment newInstance(){
        return new MyPostListFragment();
    }
    
    @Override
    protected final Request buildRequest(boolean loadMore) {
        HttpUrl.Builder builder = HttpUrl.parse("https://api.sportsapp.example/lboard/my/post/list").newBuilder();
        builder.addQueryParameter("user_id", LoginHelper.getValue(getContext(), "user_id"));

        // The limit is sent only on load-more, so the first request carries just the user id.
        if(loadMore) {
            builder.addQueryParameter("limit", "20");
        }

        // If load-more finds no key, the request goes out with no key parameter.
        if(loadMore) {
            if(updateLastKey()) {
                builder.addQueryParameter("key", lastKey);
            }
        }

        return new Request.Builder().url(builder.build()).get().build();
    }

    /**
     * Overrides the base cursor logic. It returns true and sets lastKey only when the last item
     * wraps a GraphicPost with a non-empty key. An empty list (size 0 gives lastItemPos -1), a
     * null item, a null post or an empty key all return false and leave lastKey unchanged.
     */
    @Override
    protected final boolean updateLastKey() {
        int size = items.size();
        int lastItemPos = size - 1;
        if(lastItemPos < 0) {
            return false;
        }

        HolderItem item = items.get(lastItemPos);
        if(item == null) {
            return false;
        }

        // The cast assumes every item's data is a GraphicPost; any other type throws
        // ClassCastException here.
        GraphicPost completePost = (GraphicPost) item.getData();
        String key = completePost != null ? completePost.getKey() : "";
        if(!TextUtils.isEmpty(key)) {
            lastKey = key;
            return true;

        } else {
            return false;
        }
    }

    @Override
    protected final BaseListAdapter createAdapter() {
        BaseListAdapter adapter = new BaseListAdapter(getActivity());
        adapter.setOnHolderClickListener(this);

        return adapter;
    }

    @Override
    protected final BaseNet parseResponse(String string) {

        // No empty-body check comes first: new JSONObject on an empty string throws JSONException,
        // so the result is errno 5 rather than null.
        BaseNet net = new BaseNet<>();
        List<HolderItem> data = new ArrayList<>();

        try {
            JSONObject jo = new JSONObject(string);
            JSONObject obj = JsonUtils.optJsonObject(jo, "data");

            // If optJsonArray gives null, parsePosts adds nothing, and the response still gets
            // errno 10000 with an empty list.
            JSONArray array = JsonUtils.optJsonArray(obj, "list");
            parsePosts(array, data);

            net.setErrno(10000);
            net.setData(data);

        } catch (JSONException e) {
            e.printStackTrace();
            net.setErrno(5);
        }

        return net;
    }

    private static void parsePosts(JSONArray array, List<HolderItem> data) throws JSONException {
        if(array == null) {
            return;
        }

        int count = array.length();
        for(int i = 0; i < count; i++) {
            // Each element is taken as text and parsed again by ItemParser. Entries for which
            // wrapPost returns null are skipped.
            String postObjStr = array.optString(i);
            HolderItem item = postObjStr == null ? null : ItemParser.wrapPost(ItemParser.parsePost(postObjStr));
            if(item != null) {
                data.add(item);
            }
        }
    }

    @Override
    public final void onHolderClick(BaseHolder holder, View view) {
        GraphicPost completePost = (GraphicPost) holder.getData();
        // A null view means the whole item was clicked and opens comments with false. The
        // comment-count view opens the same screen with true. Clicks on any other view are
        // ignored.
        if(view == null) {
            TopicCommentsActivity.start(getActivity(),completePost.getId(),false);
        } else if(view.getId() == R.id.iv_share) {
            ShareHelper.share(getActivity(), completePost);
        } else if(view.getId() == R.id.tv_comment_num) {
            TopicCommentsActivity.start(getActivity(),completePost.getId(),true);
        }
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with unregister in onDestroyView so events stop once the views are gone; EventBus
        // throws if the same subscriber registers twice without unregistering.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDestroyView() {

        EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }

    @Subscribe
    public final void onEvent(RefreshGraphicPostEvent event) {
        // Posting to handler moves refreshFragment onto the handler's thread instead of running it
        // on the thread that delivered the event.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                refreshFragment();
            }
        });
    }

    @Subscribe
    public final void onEvent(PostCommentView.EventDelete event) {
        // Only a delete that reports succ triggers a refresh; a failed delete leaves the list as
        // it is.
        if(event.succ){
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    refreshFragment();
                }
            });
        }
    }
}
