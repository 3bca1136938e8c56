/*
 * Shows one match above a tab pager. The top is the match card, or, for a live match with streams,
 * a live player. onCreate fills the card from the MatchTeam extra and calls loadMore. Its network
 * callback posts the result as a message to handler, which delivers it to handlerCallback. On
 * success, showMore builds the player and the tabs; on failure the network error view appears, and
 * its retry calls loadMore again. playerView stays null unless showMore creates it, and the
 * orientation, key and lifecycle methods all check it before use.
 */
package com.pelrorex.club.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrorex.club.common.base.BaseFragment;
import com.pelrorex.club.common.bean.MatchMoreItem;
import com.pelrorex.club.common.bean.MatchMoreStream;
import com.pelrorex.club.common.bean.MatchTeam;
import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.player.player.view.BfLivePlayerView;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.adapter.TabPagerAdapter;
import com.pelrorex.club.ui.bean.WebViewItem;
import com.pelrorex.club.ui.error.MatchStatusUtils;
import com.pelrorex.club.ui.fragment.MatchContentFragment;
import com.pelrorex.club.ui.fragment.MatchDataFragment;
import com.pelrorex.club.ui.fragment.MatchLiveScoreFragment;
import com.pelrorex.club.ui.holder.MatchHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 比赛详情页: the match card over three tabs, the match's related contents
 * (MatchContentFragment), its live events (MatchLiveScoreFragment) and its data page
 * (MatchDataFragment on MatchMoreItem.stats_url). The match's extra data (MatchMoreItem) is loaded
 * first and the tabs follow it. A live match with streams of its own plays them in a
 * BfLivePlayerView in place of the card (2D/VR switch in the player's full-screen controls).
 */
public class MatchCenterActivity extends BaseActivity implements View.OnClickListener, IHandlerMessage {

    private static final String EXTRA_MATCH = "match";

    /** GET id=: the match's MatchMoreItem. */
    private static final String MORE_URL = "https://api.club.example/base/match/more";

    /**
     * Message codes for loadMore's result. Anything other than MSG_MORE_SUCC with a non-null
     * payload is treated as failure.
     */
    private static final int MSG_MORE_SUCC = 1;
    private static final int MSG_MORE_FAIL = 2;

    private MatchTeam match;
    /**
     * Its pending messages are removed in onDestroy, so a late response cannot reach a destroyed
     * page.
     */
    private WeakMessageHandler<MatchCenterActivity> handler;
    private ViewPager pager;
    private TabLayout tabLayout;
    /**
     * Null unless the match is live and has streams. The null check in showMore also stops a
     * second player from being added if showMore runs again after a retry.
     */
    private BfLivePlayerView playerView;

    public static void start(Context context, MatchTeam match) {
        Intent i = new Intent(context, MatchCenterActivity.class);
        i.putExtra(EXTRA_MATCH, match);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_center);
        // Horizontal drags turn the tabs, so they must not close the page.
        setSwipeBackEnable(false);
        handler = new WeakMessageHandler<>(this);
        // Read without a null check, so start must always pass a match: the title, the card and
        // loadMore all use it.
        match = (MatchTeam) getIntent().getSerializableExtra(EXTRA_MATCH);

        findViewById(R.id.match_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.match_title)).setText(match.getTitle());

        ViewGroup cardContainer = (ViewGroup) findViewById(R.id.match_card_container);
        View card = LayoutInflater.from(this).inflate(R.layout.item_single_match, cardContainer, false);
        cardContainer.addView(card);
        MatchHolder holder = new MatchHolder(card, 3);
        holder.disableClick();
        holder.resetCardBackground();
        holder.setData(match);

        tabLayout = (TabLayout) findViewById(R.id.match_tab_layout);
        pager = (ViewPager) findViewById(R.id.match_pager);
        setErrorRootView(findViewById(R.id.match_body));
        loadMore();
    }

    private void loadMore() {
        showLoading();
        HttpUrl url = HttpUrl.parse(MORE_URL).newBuilder()
                .addQueryParameter("id", String.valueOf(match.getId())).build();
        HttpClient.enqueue(new Request.Builder().url(url).get().build(), new NetCallback<MatchMoreItem>() {
            @Override
            public void onTaskSucc(MatchMoreItem item) {
                handler.obtainMessage(MSG_MORE_SUCC, item).sendToTarget();
            }

            @Override
            public void onTaskError(NetError error) {
                handler.obtainMessage(MSG_MORE_FAIL, error).sendToTarget();
            }
        });
    }

    @Override
    public void handlerCallback(Message msg) {
        // A response that arrives while the page is finishing is dropped, so no tabs are built on
        // a closing activity.
        if (isFinishing()) {
            return;
        }
        // A success that carries a null item also goes to the error view.
        if (msg.what == MSG_MORE_SUCC && msg.obj != null) {
            hideError();
            showMore((MatchMoreItem) msg.obj);
        } else {
            showNetError();
        }
    }

    @Override
    protected void onRetry() {
        loadMore();
    }

    private void showMore(MatchMoreItem more) {
        if (!TextUtils.isEmpty(more.getBgimage())) {
            ImageLoaderManager.getInstance().loadImage(more.getBgimage(), (ImageView) findViewById(R.id.match_bg));
        }

        boolean live = MatchStatusUtils.isMatchLive(match);
        List<MatchMoreStream> streams = more.getStream();
        // For example, a live match with two streams and no player yet gets a player in place of
        // the header. A finished match, or a live one with an empty stream list, keeps the card.
        if (live && streams != null && !streams.isEmpty() && playerView == null) {
            playerView = new BfLivePlayerView(this);
            ViewGroup playerContainer = (ViewGroup) findViewById(R.id.match_player_container);
            playerContainer.addView(playerView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            findViewById(R.id.match_header).setVisibility(View.GONE);
            playerContainer.setVisibility(View.VISIBLE);
            // Sized right away for the current orientation, because onConfigurationChanged only
            // fires on later changes.
            applyOrientation(getResources().getConfiguration());
            playerView.setMatchInfo(match, streams);
        }

        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        fragments.add(MatchContentFragment.newInstance(match.getId()));
        titles.add(getString(R.string.match_tab_contents));
        fragments.add(MatchLiveScoreFragment.newInstance(match));
        titles.add(getString(R.string.match_tab_live));
        // The data tab exists only when the match has a stats url, so there are either two or
        // three tabs.
        if (!TextUtils.isEmpty(more.getStats_url())) {
            fragments.add(MatchDataFragment.newInstance(new WebViewItem(more.getStats_url(), match.getTitle())));
            titles.add(getString(R.string.match_tab_data));
        }
        // The limit equals the tab count, so every tab's fragment stays alive. The data page
        // therefore keeps its history when the user switches tabs.
        pager.setOffscreenPageLimit(fragments.size());
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, titles));
        tabLayout.setupWithViewPager(pager);
        // A live match opens on its live events.
        pager.setCurrentItem(live ? 1 : 0);
    }

    /**
     * In landscape the player takes the whole screen; in portrait it sits at 16:9 above the tabs.
     */
    private void applyOrientation(Configuration config) {
        boolean landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        int rest = landscape ? View.GONE : View.VISIBLE;
        findViewById(R.id.match_title_bar).setVisibility(rest);
        findViewById(R.id.match_body).setVisibility(rest);
        View playerContainer = findViewById(R.id.match_player_container);
        ViewGroup.LayoutParams lp = playerContainer.getLayoutParams();
        // In portrait the height is width × 9 / 16 in integer arithmetic. For example, a
        // 1080-pixel-wide screen gives 9720 / 16 = 607 pixels, with the .5 dropped.
        lp.height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT
                : getResources().getDisplayMetrics().widthPixels * 9 / 16;
        playerContainer.setLayoutParams(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Without a player, the layout does not change with orientation.
        if (playerView != null) {
            applyOrientation(newConfig);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.match_back) {
            finish();
        }
    }

    /**
     * The back key first goes back in the data page's history, then to the player (landscape:
     * back to portrait; portrait: stop and close).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The adapter is null until showMore sets it, that is, while loading or after a failed
        // load. During that time the key goes straight to the player check and the default
        // handling.
        if (pager.getAdapter() != null) {
            // Asks the adapter for the current page's fragment. Only a BaseFragment that consumes
            // the key stops the chain here.
            Fragment current = ((TabPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            if (current instanceof BaseFragment && ((BaseFragment) current).onKeyDown(keyCode, event)) {
                return true;
            }
        }
        if (playerView != null && playerView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerView != null) {
            // BfPlayerView names the presenter's resume "stop" (see VodPlayerFragment).
            playerView.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any queued load result, so handlerCallback never runs after destroy.
        handler.removeCallbacksAndMessages(null);
        if (playerView != null) {
            playerView.reset();
        }
        super.onDestroy();
    }
}
