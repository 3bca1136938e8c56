/*
 * Shows one community's talent ranking with the current user's own row above the list. start puts
 * the community id into the intent, and onCreate reads it back, wires the own-row holder, the list
 * adapter and the error root, then calls loadRanking. The request's callbacks only post a message
 * to the handler, so every view change happens in handlerCallback. onRetry sends the same request
 * again after a failure.
 */
package com.pelrorex.club.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.adapter.TopManAdapter;
import com.pelrorex.club.ui.bean.TalenItem;
import com.pelrorex.club.ui.holder.TalentHolder;
import com.pelrorex.club.ui.login.utils.LoginHelper;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 达人排行榜: a community's talent ranking (TopManAdapter) with the user's own row (TalentHolder)
 * above it.
 */
public class TopManActivity extends BaseActivity implements View.OnClickListener, IHandlerMessage {

    /**
     * Key shared by start and onCreate. A missing extra leaves communityId at -1, and that is
     * still sent as "-1".
     */
    private static final String EXTRA_COMMUNITY_ID = "community_id";

    /** GET community_id=, user_id=: the ranking (users) and the user's own row (mine). */
    private static final String RANK_URL = "https://api.club.example/lboard/post/content/people";

    /**
     * Message codes for handlerCallback. Anything other than MSG_RANK_SUCC with a non-null body is
     * shown as a network error.
     */
    private static final int MSG_RANK_SUCC = 1;
    private static final int MSG_RANK_FAIL = 2;

    private long communityId;
    private WeakMessageHandler<TopManActivity> handler;
    private TopManAdapter adapter;
    private View myRankView;
    private TalentHolder myRank;

    /** The ranking endpoint's data. */
    static class Ranking {
        List<TalenItem> users;
        TalenItem mine;
    }

    public static void start(Activity activity, long communityId) {
        Intent intent = new Intent(activity, TopManActivity.class);
        intent.putExtra(EXTRA_COMMUNITY_ID, communityId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_man);
        // Must exist before loadRanking runs, because both network callbacks post through it.
        handler = new WeakMessageHandler<>(this);
        communityId = getIntent().getLongExtra(EXTRA_COMMUNITY_ID, -1);
        findViewById(R.id.top_man_back).setOnClickListener(this);
        myRankView = findViewById(R.id.top_man_mine);
        myRank = new TalentHolder(this, myRankView);
        adapter = new TopManAdapter(this);
        ((ListView) findViewById(R.id.top_man_list)).setAdapter(adapter);
        // Set before loadRanking, which starts with showLoading, so the loading, error and empty
        // states have their root.
        setErrorRootView(findViewById(R.id.top_man_body));
        loadRanking();
    }

    private void loadRanking() {
        showLoading();
        // The user id is read from the stored login values. addQueryParameter encodes both values.
        HttpUrl url = HttpUrl.parse(RANK_URL).newBuilder()
                .addQueryParameter("community_id", String.valueOf(communityId))
                .addQueryParameter("user_id", LoginHelper.getValue(this, "user_id"))
                .build();
        HttpClient.enqueue(new Request.Builder().url(url).get().build(), new NetCallback<Ranking>() {
            @Override
            public void onTaskSucc(Ranking ranking) {
                // Only posts the result; the adapter and the own row are touched later, in
                // handlerCallback.
                handler.obtainMessage(MSG_RANK_SUCC, ranking).sendToTarget();
            }

            @Override
            public void onTaskError(NetError error) {
                handler.obtainMessage(MSG_RANK_FAIL, error).sendToTarget();
            }
        });
    }

    @Override
    public void handlerCallback(Message msg) {
        // A reply that arrives after finish() is dropped, so the views of a closing page are not
        // updated.
        if (isFinishing()) {
            return;
        }
        // A success message whose ranking is null falls through to showNetError, like a failed
        // request.
        if (msg.what == MSG_RANK_SUCC && msg.obj != null) {
            hideError();
            Ranking ranking = (Ranking) msg.obj;
            // The list is handed over even when null; whether it is empty is checked after the
            // rows and the own row are set.
            adapter.setItems(ranking.users);
            // A guest has no row of their own.
            myRankView.setVisibility(ranking.mine == null ? View.GONE : View.VISIBLE);
            // bind is called even when mine is null; the row's view has just been hidden in that
            // case.
            myRank.bind(ranking.mine);
            // Both a missing list and an empty one lead to the empty state.
            if (ranking.users == null || ranking.users.isEmpty()) {
                showEmpty();
            }
        } else {
            showNetError();
        }
    }

    /**
     * Retrying from the error view reissues the request with the same community id and the user id
     * stored at that moment.
     */
    @Override
    protected void onRetry() {
        loadRanking();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_man_back) {
            finish();
        }
    }
}
