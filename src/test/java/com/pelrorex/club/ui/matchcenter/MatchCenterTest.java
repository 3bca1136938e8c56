/*
 * Tests MatchCenterActivity as the app opens it: a MatchHolder is bound to a parsed match and its
 * card is clicked. The intent this starts is replayed into an ActivityController kept in a field,
 * so the live test can later apply a configuration change. PlayerEnv.setUp, called with the Wi-Fi
 * connection type, returns a StubServer. The tests post new live events to it over OkHttp and read
 * its stat reports to learn which stream started. The finished case reuses the same JSON by text
 * replacement, and a third test reaches the event data page from the Match tab's data button.
 */
package com.pelrorex.club.ui.matchcenter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelrorex.club.common.bean.MatchTeam;
import com.pelrorex.club.test.PlayerEnv;
import com.pelrorex.club.test.Screens;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.EventDataActivity;
import com.pelrorex.club.ui.activity.MainActivity;
import com.pelrorex.club.ui.activity.MatchCenterActivity;
import com.pelrorex.club.ui.activity.PlayActivity;
import com.pelrorex.club.ui.adapter.ScoreLiveAdapter;
import com.pelrorex.club.ui.bean.ScoreLiveItem;
import com.pelrorex.club.ui.fragment.MatchContentFragment;
import com.pelrorex.club.ui.holder.MatchHolder;
import com.pelrorex.club.ui.home.ItemParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import club.server.StubServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The match page and its live video, from the app: a match card opens the match page, whose tabs show the match's
 * contents, live events and data page, and which plays a live match's streams (2D, then VR).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchCenterTest {

    /**
     * Match 501 is ongoing at 2:1 with start_tm in seconds; the finished test derives match 502 by
     * replacing "501" and "ongoing" in this text.
     */
    private static final String MATCH_501 = "{\"id\": 501, \"type\": \"match\", \"title\": \"联赛 第12轮\", \"status\": \"ongoing\","
            + " \"start_tm\": 1735718400, \"team1\": {\"id\": 11, \"name\": \"红队\", \"score\": 2},"
            + " \"team2\": {\"id\": 12, \"name\": \"蓝队\", \"score\": 1}}";

    private ActivityController<MatchCenterActivity> controller;

    /** Taps a match card (MatchHolder) for the match and opens the page it starts. */
    private MatchCenterActivity open(MatchTeam match) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        View card = LayoutInflater.from(from).inflate(R.layout.item_single_match, null, false);
        new MatchHolder(card).setData(match);
        card.performClick();
        // setup runs the activity through create, start and resume; the controller is kept so that
        // a later configurationChange reaches the same activity instance.
        controller = Robolectric.buildActivity(MatchCenterActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        return controller.get();
    }

    private static List<ScoreLiveItem> events(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.match_live_detail_recycleview);
        // Reads the adapter's item list directly, so the count reflects the data set on the
        // adapter, not the rows laid out.
        return ((ScoreLiveAdapter) list.getAdapter()).getItems();
    }

    /**
     * Posts a form to the server's new-live-event endpoint for match 501; the phase and relative
     * time are fixed, and only the message and the two scores vary. The response is closed so the
     * connection is released.
     */
    private static void postEvent(StubServer server, String message, int score1, int score2) throws Exception {
        FormBody form = new FormBody.Builder().add("id", "501").add("phase", "2nd half").add("relative_tm", "4500")
                .add("message", message).add("team1_score", "" + score1).add("team2_score", "" + score2).build();
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/base/match/live/event/new")
                .post(form).build()).execute().close();
    }

    private static boolean reported(StubServer server, String gcid) {
        // A stream counts as started once the server has recorded a /xliveplay.php report carrying
        // its gcid.
        return server.statReports().stream().anyMatch(r -> r.startsWith("/xliveplay.php") && r.contains("gcid=" + gcid));
    }

    @Test
    public void liveMatchPlaysItsStreamsAndFollowsTheLiveEvents() throws Exception {
        StubServer server = PlayerEnv.setUp(ConnectivityManager.TYPE_WIFI);
        MatchCenterActivity activity = open(ItemParser.parseMatch(new JSONObject(MATCH_501)));

        // Opens on the live events, newest first; a score shows only where it changed.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.match_pager);
        // Seven events arrive with the first load; of the three tabs, the page opens on the middle
        // one, index 1, the live events.
        PlayerEnv.waitFor("live events", () -> pager.getAdapter() != null && events(activity).size() == 7);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        List<ScoreLiveItem> events = events(activity);
        assertEquals("50107", events.get(0).getKey());
        // Newest first from key 50107 at index 0, so index i holds 5010(7-i): index 4 is 50103 and
        // index 3 is 50104.
        assertTrue(events.get(4).isShowScore());       // 50103 1:0
        assertFalse(events.get(3).isShowScore());      // 50104 still 1:0
        PlayerEnv.waitFor("2D stream plays", () -> reported(server, "8b31e6d04c7a4f2b9e5d1a3c6f8b0010"));
        Screens.save(activity, "match-center-live");

        // Events newer than the newest shown come with the next 10 s poll, on top, once.
        postEvent(server, "Corner to Blue.", 2, 1);
        postEvent(server, "GOAL! Blue level again.", 2, 2);
        // Both posted events arrive with one poll, taking the count from 7 to 9; running another
        // 11 s with no new events then checks that the next poll adds nothing twice.
        PlayerEnv.waitFor("new events", () -> events(activity).size() == 9);
        PlayerEnv.run(11000);
        events = events(activity);
        assertEquals(9, events.size());
        assertEquals("GOAL! Blue level again.", events.get(0).getMessage());
        // The newest event changed the score to 2:2 and shows it; the corner below it kept 2:1,
        // the score before it, so it does not.
        assertTrue(events.get(0).isShowScore());
        assertFalse(events.get(1).isShowScore());

        // Full screen in landscape hides the tabs; the VR button switches to the VR stream.
        activity.findViewById(R.id.play_ctrl_small_change2fullscreen_img).performClick();
        // Landscape is reached by adding the land qualifier and delivering the new configuration
        // through the same controller, after which the match body must be gone.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        assertEquals(View.GONE, activity.findViewById(R.id.match_body).getVisibility());
        activity.findViewById(R.id.full_ctrl_vr_mode_button).performClick();
        PlayerEnv.waitFor("VR stream plays", () -> reported(server, "8b31e6d04c7a4f2b9e5d1a3c6f8b1020"));
    }

    @Test
    public void finishedMatchListsItsContentsAndStatsPageWithoutPlayer() throws Exception {
        PlayerEnv.setUp(ConnectivityManager.TYPE_WIFI);
        // The replacement gives id 502 with status finished; such a match opens on the first tab,
        // index 0, with the player container hidden.
        MatchTeam match = ItemParser.parseMatch(new JSONObject(MATCH_501.replace("501", "502").replace("ongoing", "finished")));
        MatchCenterActivity activity = open(match);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.match_pager);
        PlayerEnv.waitFor("tabs", () -> pager.getAdapter() != null);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.match_player_container).getVisibility());
        WebView web = (WebView) activity.findViewById(R.id.common_webview);
        // The data tab's WebView loads the stats page keyed by the match id.
        assertEquals("http://web.example/match/stats/502", shadowOf(web).getLastLoadedUrl());

        // The highlights video listed for the match opens the player page.
        View page = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MatchContentFragment).findFirst().get().getView();
        RecyclerView contents = (RecyclerView) page.findViewById(R.id.common_list);
        PlayerEnv.waitFor("contents", () -> contents.getAdapter() != null && contents.getAdapter().getItemCount() == 1);
        // The RecyclerView is measured and laid out by hand at 480x800 so that a view holder
        // exists for position 0 before it is clicked.
        contents.measure(0, 0);
        contents.layout(0, 0, 480, 800);
        contents.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void matchTabDataButtonOpensEventData() throws Exception {
        PlayerEnv.setUp(ConnectivityManager.TYPE_WIFI);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
        tabs.getChildAt(1).performClick();
        // PlayerEnv.run gives the newly shown Match tab 100 ms before its data button is tapped.
        PlayerEnv.run(100);
        main.findViewById(R.id.match_data).performClick();

        EventDataActivity data = Robolectric.buildActivity(EventDataActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        WebView web = (WebView) data.findViewById(R.id.common_webview);
        assertEquals("https://web.example/data/league", shadowOf(web).getLastLoadedUrl());
        Screens.save(data, "event-data");
    }
}
