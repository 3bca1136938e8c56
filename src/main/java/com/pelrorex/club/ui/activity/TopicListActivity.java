/*
 * Opens one community's posts with one tab per team. start passes the community body as a
 * serializable extra, together with the index of the tapped team. onCreate builds a
 * TabTopicFragment and a title for each team in the body's order and hands both lists to
 * TabPagerAdapter. It then links the tab bar to the pager and finally selects the tapped team.
 */
package com.pelrorex.club.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.adapter.TabPagerAdapter;
import com.pelrorex.club.ui.bean.CommunityList;
import com.pelrorex.club.ui.bean.TeamItem;
import com.pelrorex.club.ui.fragment.TabTopicFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区帖子列表: one community's posts, a tab (TabTopicFragment) per team of it, opened on the
 * team that was tapped.
 */
public class TopicListActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_BODY = "body";
    private static final String EXTRA_POSITION = "position";

    public static void start(Context context, CommunityList.BodyBean body, int position) {
        Intent intent = new Intent(context, TopicListActivity.class);
        intent.putExtra(EXTRA_BODY, body);
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        // Horizontal drags turn the tabs, so they must not close the page.
        setSwipeBackEnable(false);
        // body must be present and hold a non-null team list, because getName and getData are used
        // without checks.
        CommunityList.BodyBean body = (CommunityList.BodyBean) getIntent().getSerializableExtra(EXTRA_BODY);
        findViewById(R.id.topic_list_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.topic_list_title)).setText(body.getName());

        // Both lists are filled in the same loop, so index i of each belongs to team i.
        List<TabTopicFragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (TeamItem team : body.getData()) {
            fragments.add(TabTopicFragment.newInstance(team));
            titles.add(team.getName());
        }
        ViewPager pager = (ViewPager) findViewById(R.id.topic_list_pager);
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, titles));
        ((TabLayout) findViewById(R.id.topic_list_tabs)).setupWithViewPager(pager);
        // Selected only after the adapter and the tabs are set, so the pager already has its
        // pages. For example, position 2 opens the third team's tab, and a missing extra opens the
        // first tab.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topic_list_back) {
            finish();
        }
    }
}
