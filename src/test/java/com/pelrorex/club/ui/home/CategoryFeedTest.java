/*
 * Runs MainActivity against the local backend and follows the Hot page and the second category
 * page through live updates, read marks and paging. The Hot list's rows are read as HolderItem,
 * whose position is the layout used and whose data is the bean bound to it. This lets the test
 * check both the order of the rows and the objects the app changes in place. Scores are pushed
 * through the backend's live event endpoint and picked up by the app's own poller. Paging is
 * driven by scrolling to the end and dragging the refresh layout with synthetic touches.
 */
package com.pelrorex.club.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelrorex.club.common.base.ListAdapter;
import com.pelrorex.club.common.bean.BaseItem;
import com.pelrorex.club.common.bean.MatchTeam;
import com.pelrorex.club.common.holder.HolderItem;
import com.pelrorex.club.test.LocalBackend;
import com.pelrorex.club.test.PlayerEnv;
import com.pelrorex.club.test.Screens;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.MainActivity;
import com.pelrorex.club.ui.activity.WebNewsActivity;
import com.pelrorex.club.ui.bean.GraphicPost;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Hot tab's headline page (focus carousel, selected match, contents) with the live
 * match's score brought up to date by the poller; a tapped item is marked read and stays read
 * after a reload; a category pages by key to its end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryFeedTest {

    @Test
    public void headlineLiveScoreReadMarkAndPagingToTheEnd() throws Exception {
        LocalBackend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.home_tab_layout);
        // Four tabs: Hot plus the categories served by the backend.
        PlayerEnv.waitFor("tabs", () -> tabs.getTabCount() == 4);
        ViewPager pager = (ViewPager) main.findViewById(R.id.home_vp);
        RecyclerView hot = (RecyclerView) pager.getChildAt(0).findViewById(R.id.common_list);
        ListAdapter<HolderItem> rows = (ListAdapter<HolderItem>) hot.getAdapter();
        PlayerEnv.waitFor("headline", () -> rows.getItemCount() > 0);
        assertEquals(R.layout.item_focus, rows.getItem(0).position);
        assertEquals(R.layout.item_single_match, rows.getItem(1).position);
        // Twelve rows, so ten rows follow the focus carousel and the match card.
        assertEquals(12, rows.getItemCount());

        // the headline made the card at 1:1; the score poll brings it to 2:1
        MatchTeam match = (MatchTeam) rows.getItem(1).getData();
        PlayerEnv.waitFor("live score", () -> match.getTeam1().getScore() == 2);
        // Home -> Matches -> Home: the shown page polls again and takes the desk's next score
        ViewGroup tabBar = (ViewGroup) main.findViewById(R.id.main_tabs);
        tabBar.getChildAt(1).performClick();
        tabBar.getChildAt(0).performClick();
        // A goal event for match 501 at 3:1, sent with its own OkHttpClient straight to the
        // backend rather than through the app.
        FormBody goal = new FormBody.Builder().add("id", "501").add("relative_tm", "3000")
                .add("message", "GOAL!").add("team1_score", "3").add("team2_score", "1").build();
        new OkHttpClient().newCall(new Request.Builder().url(LocalBackend.start().baseUrl()
                + "/base/match/live/event/new").post(goal).build()).execute().close();
        // The poller asks every 10 s.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && match.getTeam1().getScore() != 3; ) {
            // Each turn runs 10 ms of looper time and then sleeps 10 ms, so the poller's network
            // thread can answer in between.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(3, match.getTeam1().getScore());
        Screens.save(main, "home-feed");

        BaseItem news = (BaseItem) rows.getItem(2).getData();
        assertFalse(news.isRead());
        // Row 2 is the first content row after the carousel and the match card.
        hot.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The mark is set on the bean at tap time, before the opened screen is built.
        assertTrue(news.isRead());
        assertEquals(WebNewsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tabs.getTabAt(0).select();   // reselect: reload, the mark comes from ReadHistoryStore
        // A reload gives row 2 a new bean object; waiting on identity rather than content tells
        // the reloaded list apart from the old one.
        PlayerEnv.waitFor("reload", () -> rows.getItem(2).getData() != news);
        assertTrue(((BaseItem) rows.getItem(2).getData()).isRead());
        // Row 3 was never tapped, so the mark belongs to the item, not to the page.
        assertFalse(((BaseItem) rows.getItem(3).getData()).isRead());

        // 足球 pages by the last item's key: 10, 20 more, the last 2, then nothing new
        tabs.getTabAt(1).select();
        View page = pager.getChildAt(1);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.common_list);
        ListAdapter<HolderItem> football = (ListAdapter<HolderItem>) list.getAdapter();
        PlayerEnv.waitFor("first page", () -> football.getItemCount() == 10);
        // The first page has 10 rows; one pull adds 20 to reach 30, the next adds the last 2 to
        // reach 32, and a third pull at the end leaves 32.
        for (int expected : new int[]{30, 32, 32}) {
            // Scrolling to the last row first puts the list at its end, so the drag counts as a
            // pull up.
            list.scrollToPosition(football.getItemCount() - 1);
            PlayerEnv.run(100);
            pullUp(page.findViewById(R.id.common_refresh_layout));
            PlayerEnv.run(1000);
            assertEquals(expected, football.getItemCount());
        }
        Set<String> keys = new HashSet<>();
        for (int i = 0; i < football.getItemCount(); i++) {
            Object data = football.getItem(i).getData();
            // Content rows carry either a GraphicPost or a BaseItem, and both give the key that
            // paging goes by.
            keys.add(data instanceof GraphicPost ? ((GraphicPost) data).getKey() : ((BaseItem) data).getKey());
        }
        // 32 distinct keys for 32 rows, so no page repeated an item.
        assertEquals(32, keys.size());
    }

    /** The user drags the list up past its end. */
    private static void pullUp(View refreshLayout) {
        // All events share this down time, and move i is stamped i*10 ms later.
        long t = SystemClock.uptimeMillis();
        // Presses at y 600; 20 moves of 25 px each then raise the finger to y 100, where it lifts
        // at 300 ms, making a 500 px upward drag.
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 600, 0));
        for (int i = 1; i <= 20; i++) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200, 600 - i * 25, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 200, 100, 0));
    }
}
