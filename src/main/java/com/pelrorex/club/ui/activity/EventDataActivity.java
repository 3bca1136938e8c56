/*
 * Shows the league's data page in a MatchDataFragment under a title bar with a back button. The
 * fragment is built and added only on a fresh start. After recreation the fragment manager has
 * already restored it, so onCreate looks it up by its container id instead. Either way the field
 * that getKeyFragment returns points at the fragment on screen.
 */
package com.pelrorex.club.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelrorex.club.common.base.BaseFragment;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.WebViewItem;
import com.pelrorex.club.ui.fragment.MatchDataFragment;

/**
 * 赛事数据页 (the match tab's "match data" button, Discover's data entry): hosts MatchDataFragment
 * on the league's data page (tables, scorers, results).
 */
public class EventDataActivity extends BaseActivity implements View.OnClickListener {

    /** The league's data page. */
    static final String EVENT_DATA_URL = "https://web.example/data/league";

    /**
     * Handed to the base class through getKeyFragment so the back key reaches the page; both
     * branches of onCreate set it.
     */
    private MatchDataFragment fragment;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, EventDataActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_data);
        findViewById(R.id.event_data_back).setOnClickListener(this);

        // A saved state means the fragment manager has already re-added the fragment, so adding it
        // again would stack a second copy in the container.
        if (savedInstanceState == null) {
            fragment = MatchDataFragment.newInstance(new WebViewItem(EVENT_DATA_URL, getString(R.string.event_data_title)));
            getSupportFragmentManager().beginTransaction().add(R.id.event_data_content, fragment).commit();
        } else {
            fragment = (MatchDataFragment) getSupportFragmentManager().findFragmentById(R.id.event_data_content);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.event_data_back) {
            finish();
        }
    }

    /** The back key first goes back in the page's history. */
    @Override
    protected BaseFragment getKeyFragment() {
        return fragment;
    }
}
