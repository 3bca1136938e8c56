/*
 * Tests call setUp first, which starts the server, sets the network, binds VideoService and
 * installs a default MediaPlayer behaviour. They may then change the network with network and move
 * time on with run or waitFor. rates builds definition lists for the on-demand item.
 */
package com.pelrorex.club.test;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pelrorex.club.common.bean.DefinitionDisplay;
import com.pelrorex.club.common.bean.DefinitionRate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import bf.cloud.android.playutils.VideoService;
import club.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device gives the player: the stand-in server (through club.server), a network of the
 * given type, VideoService bound as Android binds it, and a MediaPlayer that plays any URL for
 * 95 s, showing its first frame 1 ms in.
 */
public final class PlayerEnv {

    private PlayerEnv() {
    }

    public static StubServer setUp(int networkType) throws IOException {
        // The server starts first, so club.server is set before the service can make any request.
        StubServer server = LocalBackend.start();
        network(networkType);
        Application app = RuntimeEnvironment.getApplication();
        VideoService service = Robolectric.setupService(VideoService.class);
        // Registers this service's binder, so a bindService call for VideoService connects to this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoService.class),
                service.onBind(null));
        // Tests that need stalls replace this provider with their own.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(95000, 0);
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        return server;
    }

    /** The server's definition rates for the seeded on-demand video, in the order given. */
    public static ArrayList<DefinitionDisplay> rates(int... qualities) {
        ArrayList<DefinitionDisplay> rates = new ArrayList<>();
        for (int q : qualities) {
            DefinitionRate rate = new DefinitionRate();
            rate.setQuality(q);
            // 10 gets 标清, 20 gets 高清 and any other quality gets 超清; rates(30, 20, 10) gives 超清,
            // 高清, 标清.
            rate.setTitle(q == 10 ? "标清" : q == 20 ? "高清" : "超清");
            DefinitionDisplay display = new DefinitionDisplay();
            // Each display holds exactly one rate.
            display.addDefinitionRate(rate);
            rates.add(display);
        }
        return rates;
    }

    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected, available network of the given type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Lets the app run for about ms of its clock. */
    public static void run(int ms) throws InterruptedException {
        // ms / 10 steps of 10 ms each: run(150) makes 15 steps and about 30 ms of real sleep, and
        // run(5) makes none.
        for (int i = 0; i < ms / 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }

    /** Runs the main looper (and its clock) until the condition holds; the engine works on its own threads. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, which is 5 s of looper clock and about 5 s of real time; the condition
        // is checked once more for the assertion.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
