/*
 * Builds a VodPlayPresenter on a real activity with a dynamic proxy as its view, plays one fixed
 * item against the stub server, and checks two logs. viewCalls holds each view call with its
 * arguments, and media holds each DataSource the MediaPlayer opens. Each test runs setUp, then
 * media(...) to install the player behaviour, then play().
 */
package com.pelrorex.club.player.cloud.presenter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;

import com.pelrorex.club.common.bean.WebItem;
import com.pelrorex.club.player.R;
import com.pelrorex.club.player.cloud.util.PlayerUtils;
import com.pelrorex.club.player.player.view.PlayerViewCallback;
import com.pelrorex.club.statistics.DTPlayParaItem;
import com.pelrorex.club.test.PlayerEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import bf.cloud.android.components.mediaplayer.VideoViewSurfaceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the on-demand player rests on: which definition plays, when quality is lowered, and
 * which errors are retried or end the play. The view is a recorder of the presenter's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class VodPlayPresenterTest {

    /**
     * Synchronized because the engine works on its own threads while the test thread reads these
     * lists.
     */
    private final List<String> viewCalls = Collections.synchronizedList(new ArrayList<>());
    private final List<DataSource> media = Collections.synchronizedList(new ArrayList<>());
    private VodPlayPresenter presenter;

    /**
     * Rates are given as 30, 20, 10, so the first rate is 30 and 10 carries the title 标清.
     */
    private static WebItem item() {
        WebItem item = new WebItem();
        item.setTitle("集锦");
        item.setPlayUrl("servicetype=1&uid=club&fid=vod-502-highlights");
        item.setServerDefinitionRates(PlayerEnv.rates(30, 20, 10));
        return item;
    }

    @Before
    public void setUp() throws Exception {
        PlayerEnv.setUp(ConnectivityManager.TYPE_WIFI);
        // Clears any saved title so that a test starts from the default choice.
        PlayerUtils.saveDefinitionTitle(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every view method returns null and only records itself, so the presenter runs without a
        // real player view.
        PlayerViewCallback view = (PlayerViewCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlayerViewCallback.class}, (proxy, method, args) -> {
                    // A call such as showError(false, 1001) is stored as "showError[false, 1001]";
                    // calls without arguments store just the name.
                    viewCalls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
        presenter = new VodPlayPresenter(new WeakReference<>(activity), view);
        presenter.setSurfaceView(new VideoViewSurfaceView(activity));
        presenter.setPlayParaItem(new DTPlayParaItem());
    }

    /** Media for every URL the player opens; the first one also gets the given buffer underruns. */
    private void media(int... underrunOffsets) {
        // Replaces the provider installed by PlayerEnv.setUp.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(95000, 0);
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            // media is empty only for the first opened source, so later streams play without
            // stalls.
            if (media.isEmpty()) {
                for (int offset : underrunOffsets) {
                    // For example, media(1000, 2000, 3000) puts three 300 ms underruns at 1, 2 and
                    // 3 s into the first stream.
                    info.scheduleBufferUnderrunAtOffset(offset, 300);
                }
            }
            media.add(source);
            return info;
        });
    }

    /** What the engine hands the media player for one stream of the item. */
    private static DataSource stream(int id) {
        // Built from the club.server property that LocalBackend.start sets.
        return DataSource.toDataSource(System.getProperty("club.server") + "/p2p/media?fid=vod-502-highlights&stream=" + id);
    }

    private void play() throws InterruptedException {
        presenter.startPlay(item(), false, -1, 0);
        // Returns as soon as any onPlaySuccess is recorded, so viewCalls must be cleared before a
        // second play or the wait passes at once.
        PlayerEnv.waitFor("playing", () -> viewCalls.stream().anyMatch(c -> c.startsWith("onPlaySuccess")));
    }

    @Test
    public void definitionChoiceFollowsTheSavedTitleElseTheFirstRate() throws Exception {
        media();
        play();
        // No saved title, so the first rate, 30, is expected.
        assertEquals(stream(30), media.get(0));

        presenter.play();
        PlayerUtils.saveDefinitionTitle("标清");
        viewCalls.clear();
        play();
        // The saved title 标清 belongs to quality 10 in the item's rates.
        assertEquals(stream(10), media.get(media.size() - 1));
    }

    @Test
    public void threeStallsWithinTwentySecondsLowerTheDefinition() throws Exception {
        media(1000, 2000, 3000);
        play();
        PlayerEnv.waitFor("lower definition", () -> media.size() > 1);
        // After three stalls the second source is expected to be stream 20, the next rate in the
        // list after 30.
        assertEquals(stream(20), media.get(1));
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.change_definition_tips),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorsAreRetriedOrEndThePlay() throws Exception {
        media();
        play();
        // 1001: the same player is started again, twenty times; the next one ends the play.
        for (int i = 0; i < 20; i++) {
            presenter.onError(1001);
            // Gives the presenter 150 ms of main-looper time between errors.
            PlayerEnv.run(150);
        }
        // Twenty 1001 errors must not reach showError; the message lists the calls if one did.
        assertFalse(viewCalls.toString(), viewCalls.stream().anyMatch(c -> c.startsWith("showError")));
        presenter.onError(1001);
        assertTrue(viewCalls.contains("showError[false, 1001]"));

        // Any other error on an on-demand play has no recovery.
        presenter.startPlay(item(), true, -1, 0);
        PlayerEnv.run(300);
        presenter.onError(3000);
        // 3000 is expected to go straight to showError with no retry.
        assertTrue(viewCalls.contains("showError[false, 3000]"));
    }
}
