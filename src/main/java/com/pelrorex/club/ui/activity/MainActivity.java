/*
 * Runs the bottom tab bar and keeps one fragment per tab in a shared container. Tabs are switched
 * with hide and show, not replace, so each tab keeps its state. The tab views come from TAB_TAGS
 * and TAB_TITLES, which must stay in the same order as newTab's cases. Each tab view carries its
 * index as its tag, and onClick passes that index to selectTab. currentTab records the shown tab
 * for onResume and for refresh on a second tap. Push extras, from the launch intent or from
 * onNewIntent, go to openPushedItem, which builds an item and opens its screen.
 */
package com.pelrorex.club.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorex.club.common.base.BaseFragment;
import com.pelrorex.club.common.bean.BaseItem;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.ActivityItem;
import com.pelrorex.club.ui.bean.GalleryItem;
import com.pelrorex.club.ui.bean.NewsItem;
import com.pelrorex.club.ui.bean.PushData;
import com.pelrorex.club.ui.bean.VideoItem;
import com.pelrorex.club.ui.bean.WebViewItem;
import com.pelrorex.club.ui.error.ItemNavigator;
import com.pelrorex.club.ui.fragment.DiscoverFragment;
import com.pelrorex.club.ui.fragment.TabCommunityFragment;
import com.pelrorex.club.ui.fragment.TabHomeFragment;
import com.pelrorex.club.ui.fragment.TabMatchFragment;
import com.pelrorex.club.ui.fragment.TabMeFragment;

/**
 * 主页: the five tabs (home, match, community, discover, me). Opened by LogoActivity, which hands
 * on a push notification's extras: the pushed item ("data", a PushData) is opened on top.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /** Each tab's fragment is kept under its class name. */
    private static final String[] TAB_TAGS = {
            TabHomeFragment.class.getName(),
            TabMatchFragment.class.getName(),
            TabCommunityFragment.class.getName(),
            DiscoverFragment.class.getName(),
            TabMeFragment.class.getName(),
    };

    /**
     * Matched by index with TAB_TAGS. A new tab must be added here, there and in newTab.
     */
    private static final int[] TAB_TITLES = {
            R.string.tab_home, R.string.tab_match, R.string.tab_community, R.string.tab_discover, R.string.tab_me,
    };

    private LinearLayout tabBar;

    /**
     * Stays -1 until the first selectTab, so that call never takes the refresh path and onResume
     * notifies no tab before it.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSwipeBackEnable(false);
        tabBar = (LinearLayout) findViewById(R.id.main_tabs);
        for (int i = 0; i < TAB_TAGS.length; i++) {
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.item_main_tab, tabBar, false);
            tab.setText(TAB_TITLES[i]);
            tab.setTag(i);
            tab.setOnClickListener(this);
            tabBar.addView(tab);
        }
        // This runs on recreation too. Since currentTab starts at -1, it hides every restored tab
        // except the first and shows the first, so a recreated page always opens on tab 0.
        selectTab(0);
        // Only on a fresh start, because after recreation the same launch intent would open the
        // pushed item a second time.
        if (savedInstanceState == null) {
            openPushedItem(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openPushedItem(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the shown tab is told it is on screen again; the hidden tabs are not notified.
        Fragment current = currentTab < 0 ? null : getSupportFragmentManager().findFragmentByTag(TAB_TAGS[currentTab]);
        if (current instanceof BaseFragment) {
            ((BaseFragment) current).onFragmentPageShow();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag set in onCreate holds the tab's index.
        selectTab((Integer) v.getTag());
    }

    /**
     * Shows the tab's fragment (made on first use) and hides the others; tapping the shown tab
     * again refreshes it.
     */
    private void selectTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment selected = fm.findFragmentByTag(TAB_TAGS[index]);
        if (index == currentTab) {
            if (selected instanceof BaseFragment) {
                ((BaseFragment) selected).refreshFragment();
            }
            return;
        }
        // The shown tab is hidden first, so that what it stops (the shared score poller) is
        // stopped before the selected tab starts it again.
        FragmentTransaction hiding = fm.beginTransaction();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment shown = i == index ? null : fm.findFragmentByTag(TAB_TAGS[i]);
            if (shown != null && !shown.isHidden()) {
                hiding.hide(shown);
            }
        }
        // commitNow applies the hides at once, so they are finished before the show transaction is
        // built.
        hiding.commitNow();
        FragmentTransaction ft = fm.beginTransaction();
        if (selected == null) {
            selected = newTab(index);
            ft.add(R.id.main_content, selected, TAB_TAGS[index]);
        } else {
            ft.show(selected);
        }
        for (int i = 0; i < TAB_TAGS.length; i++) {
            tabBar.getChildAt(i).setSelected(i == index);
        }
        ft.commitNow();
        currentTab = index;
        // During onCreate the new fragment is not resumed yet, so onFragmentPageShow is left to
        // onResume. Later switches happen while the activity is resumed and notify here.
        if (selected instanceof BaseFragment && selected.isResumed()) {
            ((BaseFragment) selected).onFragmentPageShow();
        }
    }

    /**
     * Index 4, and any other index outside 0–3, falls to the default case: the me tab.
     */
    private static Fragment newTab(int index) {
        switch (index) {
            case 0:
                return TabHomeFragment.newInstance();
            case 1:
                return TabMatchFragment.newInstance();
            case 2:
                return TabCommunityFragment.newInstance();
            case 3:
                return DiscoverFragment.newInstance();
            default:
                return TabMeFragment.newInstance();
        }
    }

    /**
     * Opens the screen of the item a push notification points at, by the push's type: news and
     * activity pages, videos, galleries; another type with a url opens that web page.
     */
    private void openPushedItem(Intent intent) {
        PushData push = (PushData) intent.getSerializableExtra("data");
        if (push == null || push.getData() == null) {
            return;
        }
        PushData.PushExtra pushed = push.getData();
        String type = push.getType();
        // The inner extra's title is used; the push's own title is the fallback when that one is
        // empty.
        String title = TextUtils.isEmpty(pushed.getTitle()) ? push.getTitle() : pushed.getTitle();
        String url = pushed.getUrl();
        BaseItem item;
        if ("news".equals(type)) {
            item = new NewsItem();
        } else if ("activity".equals(type)) {
            ActivityItem activityItem = new ActivityItem();
            activityItem.setUrl(url);
            item = activityItem;
        } else if ("video".equals(type)) {
            VideoItem videoItem = new VideoItem();
            // A url starting with "http" is treated as a direct play url. Anything else, null
            // included, is stored as playCode2.
            if (url != null && url.startsWith("http")) {
                videoItem.setPlayUrl(url);
            } else {
                videoItem.setPlayCode2(url);
            }
            item = videoItem;
        } else if ("gallery".equals(type)) {
            item = new GalleryItem();
        } else {
            // Any other type opens its url in WebActivity and skips the item path. With no url,
            // nothing opens.
            if (!TextUtils.isEmpty(url)) {
                WebActivity.start(this, new WebViewItem(url, title));
            }
            return;
        }
        // Only news, activity, video and gallery reach this point. Id, title and image are set the
        // same way on each, then ItemNavigator opens the built item.
        item.setType(type);
        item.setId(pushed.getId());
        item.setTitle(title);
        item.setImage(pushed.getImage());
        ItemNavigator.navigate(this, item);
    }
}
