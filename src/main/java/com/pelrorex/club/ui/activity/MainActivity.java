package com.pelrorex.club.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorex.club.common.base.BaseFragment;
import com.pelrorex.club.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页: the five tabs (home, match, community, discover, me). A tab shows once its fragment is
 * in the build.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String[] TAB_FRAGMENTS = {
            "com.pelrorex.club.ui.fragment.TabHomeFragment",
            "com.pelrorex.club.ui.fragment.TabMatchFragment",
            "com.pelrorex.club.ui.fragment.TabCommunityFragment",
            "com.pelrorex.club.ui.fragment.DiscoverFragment",
            "com.pelrorex.club.ui.fragment.TabMeFragment",
    };

    private static final int[] TAB_TITLES = {
            R.string.tab_home, R.string.tab_match, R.string.tab_community, R.string.tab_discover, R.string.tab_me,
    };

    private final List<String> tabs = new ArrayList<>();

    private LinearLayout tabBar;

    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSwipeBackEnable(false);
        tabBar = (LinearLayout) findViewById(R.id.main_tabs);
        for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
            if (isInBuild(TAB_FRAGMENTS[i])) {
                TextView tab = (TextView) getLayoutInflater().inflate(R.layout.item_main_tab, tabBar, false);
                tab.setText(TAB_TITLES[i]);
                tab.setTag(tabs.size());
                tab.setOnClickListener(this);
                tabBar.addView(tab);
                tabs.add(TAB_FRAGMENTS[i]);
            }
        }
        if (!tabs.isEmpty()) {
            selectTab(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Fragment current = currentTab < 0 ? null : getSupportFragmentManager().findFragmentByTag(tabs.get(currentTab));
        if (current instanceof BaseFragment) {
            ((BaseFragment) current).onFragmentPageShow();
        }
    }

    @Override
    public void onClick(View v) {
        selectTab((Integer) v.getTag());
    }

    /**
     * Shows the tab's fragment (made on first use) and hides the others; tapping the shown tab
     * again refreshes it.
     */
    private void selectTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment selected = fm.findFragmentByTag(tabs.get(index));
        if (index == currentTab) {
            if (selected instanceof BaseFragment) {
                ((BaseFragment) selected).refreshFragment();
            }
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            Fragment f = fm.findFragmentByTag(tabs.get(i));
            if (i == index) {
                if (f == null) {
                    selected = Fragment.instantiate(this, tabs.get(i));
                    ft.add(R.id.main_content, selected, tabs.get(i));
                } else {
                    ft.show(f);
                }
            } else if (f != null) {
                ft.hide(f);
            }
            tabBar.getChildAt(i).setSelected(i == index);
        }
        ft.commitNow();
        currentTab = index;
        if (selected instanceof BaseFragment && selected.isResumed()) {
            ((BaseFragment) selected).onFragmentPageShow();
        }
    }

    private static boolean isInBuild(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
