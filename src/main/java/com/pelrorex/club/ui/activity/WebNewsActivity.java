/*
 * Opens a news or activity item in a WebNewsFragment. buildWebViewItem turns the item from the
 * intent into a WebViewItem carrying a url, title, type and comment key. On first creation the
 * fragment gets that WebViewItem and the item as a NewsItem, while a recreated activity reuses the
 * restored fragment. Share info is set on every creation, and keyboard visibility changes are
 * posted on the default EventBus.
 */
package com.pelrorex.club.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrorex.club.common.base.BaseFragment;
import com.pelrorex.club.common.bean.BaseItem;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.ActivityItem;
import com.pelrorex.club.ui.bean.NewsItem;
import com.pelrorex.club.ui.bean.WebViewItem;
import com.pelrorex.club.ui.fragment.WebNewsFragment;
import com.pelrorex.club.ui.keyboard.KeyboardWatcher;
import com.pelrorex.club.ui.keyboard.OnKeyboardVisibilityListener;
import com.pelrorex.club.ui.listener.OnEventBusInterface;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * 资讯/活动页: hosts WebNewsFragment for a news item (its page on web.example, where WebBridge sets
 * the login cookies, with the comment bar) or an activity item (its own url; type "activity" hides the bar). The comments of the page
 * are those of "id_type_title". Keyboard changes are posted as OnSoftKeyboardEvent for the bar.
 */
public class WebNewsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key shared by start and onCreate.
     */
    private static final String EXTRA_ITEM = "news_item";

    /** The page of a news item. */
    private static final String NEWS_PAGE_URL = "https://web.example/news/detail/%d";

    private WebNewsFragment fragment;

    /** item: a NewsItem, or an ActivityItem (type "activity"). */
    public static void start(Context context, BaseItem item) {
        Intent i = new Intent(context, WebNewsActivity.class);
        i.putExtra(EXTRA_ITEM, item);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_news);
        findViewById(R.id.web_news_back).setOnClickListener(this);

        // item must be present, because its title is read without a check.
        BaseItem item = (BaseItem) getIntent().getSerializableExtra(EXTRA_ITEM);
        ((TextView) findViewById(R.id.web_news_title)).setText(item.getTitle());

        // Built even after a recreation, because its url is needed for the share info below.
        WebViewItem webViewItem = buildWebViewItem(item);
        if (savedInstanceState == null) {
            // ActivityItem extends NewsItem, so an activity item also passes this check and
            // reaches the fragment as a NewsItem.
            NewsItem newsItem = item instanceof NewsItem ? (NewsItem) item : null;
            fragment = WebNewsFragment.getInstance(webViewItem, newsItem);
            getSupportFragmentManager().beginTransaction().add(R.id.web_news_content, fragment).commit();
        } else {
            fragment = (WebNewsFragment) getSupportFragmentManager().findFragmentById(R.id.web_news_content);
        }
        // Unlike WebActivity, this share info carries the item's image.
        fragment.updateShareInfo(item.getTitle(), getString(R.string.share_content), webViewItem.getUrl(), item.getImage());

        // Registered on every onCreate. Each change only posts an event, and the activity does
        // nothing else with it.
        KeyboardWatcher.watchKeyboard(this, new OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                EventBus.getDefault().post(new OnEventBusInterface.OnSoftKeyboardEvent(visible));
            }
        });
    }

    private static WebViewItem buildWebViewItem(BaseItem item) {
        WebViewItem webViewItem = new WebViewItem();
        // ActivityItem is tested first, since it is also a NewsItem; it keeps its own url. Any
        // other item gets the news page built from its id: id 42 fills %d with "42", and Locale.US
        // keeps the digits ASCII.
        if (item instanceof ActivityItem) {
            webViewItem.setUrl(((ActivityItem) item).getUrl());
        } else {
            webViewItem.setUrl(String.format(Locale.US, NEWS_PAGE_URL, item.getId()));
        }
        webViewItem.setTitle(item.getTitle());
        webViewItem.setType(item.getType());
        // The comment key joins id, type and title with underscores: id 42, type "activity", title
        // "Final" gives "42_activity_Final". A changed title therefore gives a different key.
        webViewItem.setTopicSourceId(item.getId() + "_" + item.getType() + "_" + item.getTitle());
        return webViewItem;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.web_news_back) {
            finish();
        }
    }

    /** The back key first goes back in the page's history. */
    @Override
    protected BaseFragment getKeyFragment() {
        return fragment;
    }
}
