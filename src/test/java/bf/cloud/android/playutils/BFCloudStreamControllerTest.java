/*
 * Starts the on-demand controller four times against the stub server, changing the network between
 * starts, and waits for the event and error codes to appear in log.
 */
package bf.cloud.android.playutils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pelrorex.club.test.PlayerEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import club.p2p.P2pEngine;
import club.server.StubServer;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stream controller's gates before a play URL is handed out: no network (1014), mobile data
 * without the force flag (1015; forced, upload is turned off), and a video the server does not
 * know (2005, reported with its code).
 */
@RunWith(RobolectricTestRunner.class)
public class BFCloudStreamControllerTest {

    /**
     * Shared by every controller the test starts and never cleared, so each wait only needs a code
     * to have appeared at least once.
     */
    private final List<String> log = new ArrayList<>();

    private BFCloudStreamController start(String fid, boolean force) {
        BFCloudStreamController controller = new BFCloudStreamControllerVod(RuntimeEnvironment.getApplication());
        controller.setDataSource("servicetype=1&uid=club&fid=" + fid, "");
        // Listeners are registered before start so that errors raised during start are recorded.
        controller.registPlayEventListener((event, arg1, msg) -> log.add("event " + event));
        controller.registPlayErrorListener(error -> log.add("error " + error));
        controller.setForceStartFlag(force);
        controller.start();
        return controller;
    }

    @Test
    public void networkAndUnknownVideoStopThePlay() throws Exception {
        StubServer server = PlayerEnv.setUp(ConnectivityManager.TYPE_MOBILE);
        start("vod-502-highlights", false);
        PlayerEnv.waitFor("mobile data refused", () -> log.contains("error 1015"));
        // Checked right after 1015 arrives; a 4007 here would mean the play went ahead on mobile
        // data.
        assertFalse(log.contains("event 4007"));

        start("vod-502-highlights", true);
        PlayerEnv.waitFor("forced on mobile data", () -> log.contains("event 4007"));
        assertFalse(P2pEngine.isUploadEnabled());

        PlayerEnv.network(ConnectivityManager.TYPE_WIFI);
        start("no-such-video", false);
        PlayerEnv.waitFor("unknown video", () -> log.contains("error 2005"));
        // The server keeps every stat request it got; the one wanted has the play report path and
        // the 2005 error code.
        PlayerEnv.waitFor("reported", () -> server.statReports().stream()
                .anyMatch(r -> r.startsWith("/xplay.php") && r.contains("errcode=2005")));

        // Null active network info means no network at all, unlike the mobile and Wi-Fi states set
        // through PlayerEnv.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start("vod-502-highlights", false);
        PlayerEnv.waitFor("no network", () -> log.contains("error 1014"));
    }
}
