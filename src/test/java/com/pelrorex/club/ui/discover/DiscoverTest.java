/*
 * Opens the Discover tab of MainActivity against LocalBackend and taps its rows to check which
 * page each one starts. The list holds four rows and does not page further. Row 0 goes to the shop
 * browser with a fixed address and the row's title; rows 1 and 2 go to EventDataActivity and
 * WebNewsActivity. Intents are read from main's shadow one per tap, in order.
 */
package com.pelrorex.club.ui.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelrorex.club.common.bean.BaseItem;
import com.pelrorex.club.common.holder.HolderItem;
import com.pelrorex.club.common.base.ListAdapter;
import com.pelrorex.club.test.LocalBackend;
import com.pelrorex.club.test.PlayerEnv;
import com.pelrorex.club.test.Screens;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.EventDataActivity;
import com.pelrorex.club.ui.activity.MainActivity;
import com.pelrorex.club.ui.activity.WebNewsActivity;
import com.pelrorex.club.ui.activity.YouzanActivity;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Discover tab lists the server's activities; row 0 opens the club shop's fixed link in
 * the Youzan browser, the bfcheetah://data row the match data page, the others their web page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverTest {

    @Test
    public void discoverListOpensShopDataAndActivityPages() throws Exception {
        // Started inside this test, since the class has no setup of its own.
        LocalBackend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Finds the tab by its label text, not by its index.
            if ("Discover".contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
                tabs.getChildAt(i).performClick();
            }
        }
        // The tab's fragment is found by its class name, which is the tag it is shown under.
        View tab = main.getSupportFragmentManager().findFragmentByTag("com.pelrorex.club.ui.fragment.DiscoverFragment").getView();
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.common_list);
        ListAdapter<HolderItem> rows = (ListAdapter<HolderItem>) list.getAdapter();
        // Waits for all four rows, then runs 100 ms more before load-more is tried.
        PlayerEnv.waitFor("activities", () -> rows.getItemCount() == 4);
        PlayerEnv.run(100);
        // the list comes whole: a pull at its end leaves the rows as they were
        assertTrue(((SmartRefreshLayout) tab.findViewById(R.id.common_refresh_layout)).autoLoadMore());
        // Gives 1000 ms for any load to finish; the count staying at four shows the list came
        // whole.
        PlayerEnv.run(1000);
        assertEquals(4, rows.getItemCount());
        Screens.save(main, "discover");

        // row 0: the shop's fixed link, whatever the row's own url, under the row's title
        Intent shop = tap(main, list, 0);
        assertEquals(YouzanActivity.class.getName(), shop.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(YouzanActivity.class, shop).setup().get();
        // The browser must load the fixed shop address, whatever url the row itself carries.
        assertEquals("https://kdt.im/Fpjx6h", shadowOf((WebView) page.findViewById(R.id.youzan_browser)).getLastLoadedUrl());
        // The page's title must be the title of row 0's item.
        assertEquals(((BaseItem) rows.getItem(0).getData()).getTitle(),
                ((TextView) page.findViewById(R.id.youzan_title)).getText().toString());

        assertEquals(EventDataActivity.class.getName(), tap(main, list, 1).getComponent().getClassName());
        assertEquals(WebNewsActivity.class.getName(), tap(main, list, 2).getComponent().getClassName());
    }

    /**
     * Clicks the row's view holder and returns the intent it recorded; getNextStartedActivity
     * removes that intent from the shadow's queue, so each call sees only the intent its own tap
     * started. The row must already be laid out, or findViewHolderForAdapterPosition returns null.
     */
    private static Intent tap(Activity main, RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }
}
