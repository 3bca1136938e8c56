/*
 * Drives the app from the splash screen into the home feed and checks where each kind of feed row
 * leads when tapped. The test boots LogoActivity, lets its delayed start run, builds MainActivity
 * from the intent it started, and waits until the first home page's list holds more than five
 * rows. tap then binds one row of a given layout outside the screen, clicks it and returns the
 * intent MainActivity was asked to start. The video intent is also launched, to see playback
 * advance.
 */
package com.pelrorex.club.ui.holder;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelrorex.club.test.PlayerEnv;
import com.pelrorex.club.test.Screens;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.GalleryActivity;
import com.pelrorex.club.ui.activity.LogoActivity;
import com.pelrorex.club.ui.activity.MainActivity;
import com.pelrorex.club.ui.activity.MatchCenterActivity;
import com.pelrorex.club.ui.activity.PlayActivity;
import com.pelrorex.club.ui.activity.WebNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static com.pelrorex.club.test.PlayerEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the app's start, each row of the home feed opens its screen when tapped (news and
 * activity: WebNewsActivity, video: PlayActivity, which plays it, gallery: GalleryActivity, match
 * card: MatchCenterActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedRowsTest {

    /**
     * Set by the test before any call to tap, which reads both fields.
     */
    private MainActivity main;
    private RecyclerView feed;

    /** Binds the first feed row of the layout as the list does, taps it and returns what it started. */
    private Intent tap(int layout) {
        // Scans adapter positions in order, so the first row whose view type equals the layout id
        // is used; the feed uses layout ids as view types.
        RecyclerView.Adapter adapter = feed.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == layout) {
                // A holder made and bound here need not be on screen or laid out, so rows beyond
                // the visible part of the list can be tapped too.
                RecyclerView.ViewHolder row = adapter.createViewHolder(feed, layout);
                adapter.bindViewHolder(row, i);
                row.itemView.performClick();
                // Robolectric hands out each started intent once, so every tap reads only the
                // intent its own click produced.
                return shadowOf(main).getNextStartedActivity();
            }
        }
        fail("no feed row " + feed.getResources().getResourceEntryName(layout));
        // Never reached, since fail throws; it only satisfies the compiler.
        return null;
    }

    private static void assertOpens(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void feedRowsOpenTheirScreens() throws Exception {
        PlayerEnv.setUp(ConnectivityManager.TYPE_WIFI);
        Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Advances the main looper by two seconds of virtual time, so the splash screen's pending
        // start of MainActivity runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(logo).getNextStartedActivity()).setup().get();
        waitFor("home tabs", () -> ((ViewPager) main.findViewById(R.id.home_vp)).getChildCount() > 0);
        // Page 0 of the pager is the first home tab, and its list is the feed under test.
        feed = (RecyclerView) ((ViewPager) main.findViewById(R.id.home_vp)).getChildAt(0).findViewById(R.id.common_list);
        waitFor("feed rows", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 5);
        // Gives pending work half a second before the screenshot and the taps.
        PlayerEnv.run(500);
        Screens.save(main, "4-feed-rows");

        assertOpens(WebNewsActivity.class, tap(R.layout.item_single_news));
        assertOpens(WebNewsActivity.class, tap(R.layout.item_activity));
        assertOpens(GalleryActivity.class, tap(R.layout.item_gallery_big));
        assertOpens(MatchCenterActivity.class, tap(R.layout.item_single_match));

        Intent video = tap(R.layout.item_video);
        assertOpens(PlayActivity.class, video);
        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, video).setup().get();
        // Compares the mm:ss text as a string, which orders correctly for fixed-width values:
        // "00:00" fails, while "00:01" and "01:10" pass.
        waitFor("video plays", () -> ((TextView) player.findViewById(R.id.play_ctrl_small_pos))
                .getText().toString().compareTo("00:01") >= 0);
    }
}
