/*
 * Builds a BfLivePlayerView in a landscape activity, gives it a match with a 2D stream and a VR
 * stream, and tells which stream plays from the live stat reports the stub server receives.
 */
package com.pelrorex.club.player.player.view;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.pelrorex.club.common.bean.BaseMatch;
import com.pelrorex.club.common.bean.MatchMoreStream;
import com.pelrorex.club.common.bean.VRArgs;
import com.pelrorex.club.player.R;
import com.pelrorex.club.test.PlayerEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import club.server.StubServer;

/**
 * The live view plays a match's first stream through LivePlayPresenter, the club LivePlayer
 * and BFCloudLivePlayer, and its VR button switches to the second (VR) stream.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class BfLivePlayerViewTest {

    /**
     * Delay range -1 on both ends; the render mode is sphere for VR streams and null otherwise.
     */
    private static MatchMoreStream stream(String fid, int isvr) {
        MatchMoreStream stream = new MatchMoreStream();
        stream.setPlay_code2("servicetype=2&uid=club&fid=" + fid);
        stream.setIsvr(isvr);
        VRArgs args = new VRArgs();
        args.setDelayedRangeStart(-1);
        args.setDelayedRangeEnd(-1);
        args.setRender_mode(isvr == 1 ? "sphere" : null);
        stream.setVrargs(args);
        return stream;
    }

    /**
     * A play is seen when the server has a live play report carrying that gcid.
     */
    private static boolean reported(StubServer server, String gcid) {
        return server.statReports().stream().anyMatch(r -> r.startsWith("/xliveplay.php") && r.contains("gcid=" + gcid));
    }

    @Test
    public void playsLiveStreamAndSwitchesToVr() throws Exception {
        StubServer server = PlayerEnv.setUp(ConnectivityManager.TYPE_WIFI);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BfLivePlayerView view = new BfLivePlayerView(activity);
        activity.setContentView(view);
        BaseMatch match = new BaseMatch();
        match.setId(501);
        match.setTitle("联赛 第12轮");
        match.setStatus(BaseMatch.ONGOING);
        // Start time in seconds, ten minutes ago, matching an ONGOING match.
        match.setStartTm(System.currentTimeMillis() / 1000 - 600);
        List<MatchMoreStream> streams = Arrays.asList(stream("live-501", 0), stream("live-501-vr", 1));

        view.setMatchInfo(match, streams);
        // This gcid is the one the server reports while the 2D stream plays.
        PlayerEnv.waitFor("2D stream plays", () -> reported(server, "8b31e6d04c7a4f2b9e5d1a3c6f8b0010"));

        // onClick is called directly with the VR button, so no touch dispatch is involved.
        view.onClick(view.findViewById(R.id.full_ctrl_vr_mode_button));
        PlayerEnv.waitFor("VR stream plays", () -> reported(server, "8b31e6d04c7a4f2b9e5d1a3c6f8b1020"));
    }
}
