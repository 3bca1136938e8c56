/*
 * Shows a web page in a WebCommonFragment under its own title bar. onCreate reads the WebViewItem
 * and sets the title when the item has one. It then creates the fragment on a first start, or
 * finds the one the fragment manager restored. The fragment receives share info and, when no title
 * was given, a listener that copies the page's title into the bar. getKeyFragment hands that same
 * fragment to the base activity.
 */
package com.pelrorex.club.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelrorex.club.common.base.BaseFragment;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.WebViewItem;
import com.pelrorex.club.ui.fragment.WebCommonFragment;

/**
 * 通用网页: hosts WebCommonFragment with the WebViewItem it was started with (extra
 * "webview_item"); the title bar shows the item's title, else the page's own title.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_WEBVIEW_ITEM = "webview_item";

    private WebCommonFragment fragment;

    public static void start(Context context, WebViewItem item) {
        Intent i = new Intent(context, WebActivity.class);
        i.putExtra(EXTRA_WEBVIEW_ITEM, item);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        findViewById(R.id.web_back).setOnClickListener(this);

        // item may be null, and every later use checks for that.
        WebViewItem item = (WebViewItem) getIntent().getSerializableExtra(EXTRA_WEBVIEW_ITEM);
        final TextView titleView = (TextView) findViewById(R.id.web_title);
        if (item != null && !TextUtils.isEmpty(item.getTitle())) {
            titleView.setText(item.getTitle());
        }

        // After a recreation the fragment manager restores the fragment itself; adding another
        // here would put two into web_content.
        if (savedInstanceState == null) {
            fragment = WebCommonFragment.getInstance(item);
            getSupportFragmentManager().beginTransaction().add(R.id.web_content, fragment).commit();
        } else {
            fragment = (WebCommonFragment) getSupportFragmentManager().findFragmentById(R.id.web_content);
        }
        if (item != null) {
            // The share text comes from a string resource, and no image is passed.
            fragment.updateShareInfo(item.getTitle(), getString(R.string.share_content), item.getUrl(), null);
        }
        // This condition is the inverse of the one that set the title, so exactly one source fills
        // the bar. It runs on every onCreate, so a restored fragment gets the listener again.
        if (item == null || TextUtils.isEmpty(item.getTitle())) {
            fragment.setOnReceivedTitleListener(new WebCommonFragment.OnReceivedTitleListener() {
                @Override
                public void onReceivedTitle(String title) {
                    titleView.setText(title);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.web_back) {
            finish();
        }
    }

    /** The back key first goes back in the page's history. */
    @Override
    protected BaseFragment getKeyFragment() {
        return fragment;
    }
}
