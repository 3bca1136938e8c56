/*
 * Checks the home tab's category pages across two MainActivity starts that share one app state.
 * The first start loads categories from the local backend, which also fills CategoryStore. The
 * second start runs after the server is stopped, so its tabs can only come from that store.
 * Between the two, reselecting the Hot tab must replace the first row's data, which the test
 * checks by object identity.
 */
package com.pelrorex.club.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.pelrorex.club.common.base.ListAdapter;
import com.pelrorex.club.common.holder.HolderItem;
import com.pelrorex.club.test.LocalBackend;
import com.pelrorex.club.test.PlayerEnv;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.MainActivity;
import com.pelrorex.club.ui.cache.CategoryStore;
import com.pelrorex.club.ui.fragment.CategoryListFragment;
import com.pelrorex.club.ui.fragment.TabHomeFragment;

import club.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home tab (MainActivity's first tab) shows one page per category from the server, with
 * "Hot" in front; the categories are cached and shown from the cache when the server fails;
 * reselecting a tab reloads its page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @Test
    public void tabsFromServerCachedReselectReloadsAndCacheWhenServerFails() throws Exception {
        // The returned handle is kept so the server can be stopped later in the same test.
        StubServer server = LocalBackend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.home_tab_layout);
        PlayerEnv.waitFor("tabs", () -> tabs.getTabCount() > 0);
        assertEquals("Hot 足球 篮球 综合", titles(tabs));
        // The store holds four entries, the same count as the tabs shown.
        assertEquals(4, CategoryStore.getInstance(main).loadCategories().size());
        // the pages belong to the home fragment, not to the activity
        TabHomeFragment home = (TabHomeFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TabHomeFragment.class.getName());
        int pages = 0;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            // Counts only CategoryListFragment children, which should be one per tab.
            pages += f instanceof CategoryListFragment ? 1 : 0;
        }
        assertEquals(4, pages);

        ViewPager pager = (ViewPager) main.findViewById(R.id.home_vp);
        RecyclerView list = (RecyclerView) pager.getChildAt(0).findViewById(R.id.common_list);
        ListAdapter<HolderItem> rows = (ListAdapter<HolderItem>) list.getAdapter();
        PlayerEnv.waitFor("hot page", () -> rows.getItemCount() > 0);
        Object first = rows.getItem(0).getData();
        tabs.getTabAt(0).select();
        // The reload builds new row data, so identity, not equality, shows that the page was
        // fetched again.
        PlayerEnv.waitFor("hot page reloaded", () -> rows.getItem(0).getData() != first);
        assertNotSame(first, rows.getItem(0).getData());

        // the server is down on the next start: the tabs come from the cache
        server.stop();
        // A new activity asks for the categories again; with the server stopped the request fails,
        // and the titles must still match.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout cached = (TabLayout) again.findViewById(R.id.home_tab_layout);
        PlayerEnv.waitFor("cached tabs", () -> cached.getTabCount() > 0);
        assertEquals("Hot 足球 篮球 综合", titles(cached));
        assertTrue(CategoryStore.getInstance(again).loadCategories().size() == 4);
    }

    /**
     * Joins the tab texts with single spaces and no leading space, so tabs A and B give "A B".
     */
    private static String titles(TabLayout tabs) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            s.append(i == 0 ? "" : " ").append(tabs.getTabAt(i).getText());
        }
        return s.toString();
    }
}
