/*
 * Drives PlayActivity under Robolectric with one fixed video item and works its controls, checking
 * the small and full-screen controller texts and the report requests the stub server records. Each
 * test calls PlayerEnv.setUp with a network type before open(); setUp returns the StubServer whose
 * statReports() the tests read. open() then builds the page from the intent that
 * PlayActivity.start leaves on a plain host activity. The player answers asynchronously, so the
 * tests poll the views with PlayerEnv.waitFor and move time on with PlayerEnv.run instead of
 * asserting straight after a click.
 */
package com.pelrorex.club.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrorex.club.player.cloud.util.PlayerUtils;
import com.pelrorex.club.test.PlayerEnv;
import com.pelrorex.club.test.Screens;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.VideoItem;
import com.pelrorex.club.ui.error.VideoPlayHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;


import club.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video item opens PlayActivity, whose player plays it through the presenter, the club
 * VodPlayer, BFCloudVodPlayer, the stream controller and StreamPlayerVod; then the user's controls.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    /**
     * Kept so the full-screen test can push a configuration change into the running page; activity
     * holds the controller's get() as it was right after open().
     */
    private ActivityController<PlayActivity> controller;
    private PlayActivity activity;

    /**
     * Builds the one item every test plays, with a play code and three rates; the full-screen test
     * relies on there being exactly three, so its definition menu has three rows and position 2 is
     * the last.
     */
    private static VideoItem item() {
        VideoItem item = VideoItem.buildVideoItem("集锦", 502, null, null, null);
        item.setType("video");
        item.setPlayCode2("servicetype=1&uid=club&fid=vod-502-highlights");
        item.setRates(PlayerEnv.rates(30, 20, 10));
        return item;
    }

    /** Starts the page the way ItemNavigator does once VideoPlayHelper leaves the item to the app. */
    private void open() {
        VideoItem item = item();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // tryPlayVideo must return false, the case where the item is left to the app's own
        // PlayActivity; if it returned true the test would stop here.
        assertFalse(VideoPlayHelper.tryPlayVideo(from, item));
        PlayActivity.start(from, item);
        // Nothing is really launched: the host's shadow records the started intent, and a new
        // controller runs PlayActivity through create, start and resume with that intent.
        controller = Robolectric.buildActivity(PlayActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the small controller's position text equals position exactly, for example
     * "00:02" two seconds into play.
     */
    private void waitForPosition(String position) throws InterruptedException {
        PlayerEnv.waitFor("position " + position, () -> text(R.id.play_ctrl_small_pos).equals(position));
    }

    @Test
    public void videoItemPlaysAndPausesAndSeeks() throws Exception {
        StubServer server = PlayerEnv.setUp(ConnectivityManager.TYPE_WIFI);
        open();
        // The duration text appears once the player is prepared; "01:35" is 95 seconds, the same
        // length the decode test gives its media as 95000 ms.
        PlayerEnv.waitFor("prepared", () -> text(R.id.play_ctrl_small_dur).equals("01:35"));
        waitForPosition("00:02");
        Screens.save(activity, "play-vod");
        // The play report must have reached the server for this item; the whole report list is the
        // failure message, so a miss shows what was sent instead.
        assertTrue(server.statReports().toString(), server.statReports().stream()
                .anyMatch(r -> r.startsWith("/xplay.php") && r.contains("gcid=5f0c2a7e91d34b60a1c8e2f4b7d9a030")));

        View playPause = activity.findViewById(R.id.play_ctrl_small_play_pause_img);
        // The first click pauses; after 600 ms for the pause to take hold, the position must stay
        // the same over a further 2000 ms.
        playPause.performClick();
        PlayerEnv.run(600);
        String pausedAt = text(R.id.play_ctrl_small_pos);
        PlayerEnv.run(2000);
        assertEquals(pausedAt, text(R.id.play_ctrl_small_pos));
        // The second click resumes, seen as the position moving away from pausedAt.
        playPause.performClick();
        PlayerEnv.waitFor("resumed", () -> !text(R.id.play_ctrl_small_pos).equals(pausedAt));

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.play_ctrl_small_seekbar);
        // The seek goes through the bar's own listener in the order a drag gives it: start
        // tracking, move, stop tracking.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        // Progress here is in milliseconds, so 60000 is one minute; the string comparison works
        // because the text is zero-padded mm:ss, so "01:03" sorts after "01:00" and "00:59" before
        // it.
        seekBar.setProgress(60000);
        listener.onStopTrackingTouch(seekBar);
        PlayerEnv.waitFor("seeked", () -> text(R.id.play_ctrl_small_pos).compareTo("01:00") >= 0);
    }

    @Test
    public void fullScreenSwitchesQualityAndBackReturns() throws Exception {
        PlayerEnv.setUp(ConnectivityManager.TYPE_WIFI);
        // Runs before open(), so the stored definition title is already null when the page starts.
        PlayerUtils.saveDefinitionTitle(null);
        open();
        waitForPosition("00:01");

        // The button only requests landscape, and Robolectric does not rotate by itself, so the
        // test sets the land qualifier and delivers the new configuration through the controller.
        activity.findViewById(R.id.play_ctrl_small_change2fullscreen_img).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        controller.configurationChange(land);
        // The full-screen controller exists only after the change, so the wait checks that the
        // view is there before reading its label.
        PlayerEnv.waitFor("full screen", () -> activity.findViewById(R.id.full_ctrl_difination_text) != null
                && text(R.id.full_ctrl_difination_text).contains("超清"));

        activity.findViewById(R.id.full_ctrl_difination_text).performClick();
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.definition_menu_recyclerview);
        // A RecyclerView creates view holders only during layout, so the menu is measured and laid
        // out by hand before position 2 is looked up.
        menu.measure(0, 0);
        menu.layout(0, 0, 400, 600);
        // There is one row per rate given in item(); the row at position 2 is the last, and the
        // label must change to that row's title.
        assertEquals(3, menu.getAdapter().getItemCount());
        RecyclerView.ViewHolder lowest = menu.findViewHolderForAdapterPosition(2);
        lowest.itemView.performClick();
        PlayerEnv.waitFor("switched", () -> text(R.id.full_ctrl_difination_text).contains("标清"));
        Screens.save(activity, "play-vod-full");

        // Back in full screen is consumed: onKeyDown returns true, and the page returns to
        // portrait instead of finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mobileDataAsksBeforePlaying() throws Exception {
        // On mobile data the page must stop before playback and show the continue prompt.
        PlayerEnv.setUp(ConnectivityManager.TYPE_MOBILE);
        open();
        PlayerEnv.waitFor("prompt", () -> activity.findViewById(R.id.play_ctrl_3g_continue_play_btn) != null
                && activity.findViewById(R.id.play_ctrl_3g_continue_play_btn).isShown());
        Screens.save(activity, "play-vod-mobile");
        // The position text may only be empty or "00:00": removing "00:00" must leave nothing, so
        // no playback moved on while the prompt was shown.
        assertEquals("", text(R.id.play_ctrl_small_pos).replace("00:00", ""));

        // Confirming continues playback until the position reaches one second.
        activity.findViewById(R.id.play_ctrl_3g_continue_play_btn).performClick();
        waitForPosition("00:01");
    }

    @Test
    public void decodeErrorFallsBackToSoftDecoding() throws Exception {
        StubServer server = PlayerEnv.setUp(ConnectivityManager.TYPE_WIFI);
        // A one-element array lets the lambda count its calls; the provider is asked for media
        // info once per data source set on a shadow MediaPlayer.
        int[] players = {0};
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            // The media is 95000 ms long, and rendering starts at 1 ms so the page sees video.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(95000, 0);
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            // Only the first source fails, 1500 ms into play; the replay gets media without an
            // error.
            if (players[0]++ == 0) {
                info.scheduleErrorAtOffset(1500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
            }
            return info;
        });
        open();
        // The lowest definition plays, so the hard-decoded play that fails (1012) is started
        // again with soft decoding; each play's report names its decode mode.
        PlayerEnv.waitFor("failure reported", () -> server.statReports().stream()
                .anyMatch(r -> r.startsWith("/xplayfeel.php") && r.contains("dcode=1&errcode=1012")));
        PlayerEnv.waitFor("soft play", () -> server.statReports().stream()
                .anyMatch(r -> r.startsWith("/xplay.php") && r.contains("dcode=0&errcode=0")));
        // Exactly two sources were prepared: the failing hard-decoded one and the soft-decoded
        // retry.
        assertEquals(2, players[0]);
    }
}
