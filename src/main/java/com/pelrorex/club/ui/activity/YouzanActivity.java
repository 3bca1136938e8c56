/*
 * Shows a shop page under a title bar. The starting intent carries "url" and "title". onCreate
 * sets the title only when it is non-empty, and adds a ShopFragment whose argument is the url only
 * on first creation. ShopFragment loads that url once its view exists.
 */
package com.pelrorex.club.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.fragment.BaseYouzanFragment;

/**
 * 有赞商城页 (Discover's first row): hosts a BaseYouzanFragment on the shop link it was started
 * with (extras "url", "title"); the title bar shows the title.
 */
public class YouzanActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youzan);
        findViewById(R.id.youzan_back).setOnClickListener(this);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.youzan_title)).setText(title);
        }

        // On recreation the fragment manager restores ShopFragment together with its arguments, so
        // nothing is added again.
        if (savedInstanceState == null) {
            ShopFragment fragment = new ShopFragment();
            Bundle args = new Bundle();
            // The url travels as a fragment argument rather than a field, so it survives
            // recreation.
            args.putString("url", getIntent().getStringExtra("url"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.youzan_content, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.youzan_back) {
            finish();
        }
    }

    /** The shop page: loads the "url" argument in the fragment's YouzanBrowser. */
    public static class ShopFragment extends BaseYouzanFragment {

        /**
         * These two ids tell the base fragment which layout to inflate and which view in it is the
         * browser.
         */
        @Override
        protected int getBrowserId() {
            return R.id.youzan_browser;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_youzan;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Runs after super, so getBrowser already returns the browser from the inflated
            // layout.
            getBrowser().loadUrl(getArguments().getString("url"));
        }
    }
}
