/*
 * Live variant of BasePlayer. The constructor creates a BFCloudLivePlayer and hooks up the shared
 * size listener, and setDelayTimeRange forwards the delay range through a cast that holds because
 * of that constructor.
 */
package com.pelrorex.club.player.player;

import android.content.Context;

import bf.cloud.android.playutils.BFCloudLivePlayer;

public final class LivePlayer extends BasePlayer {
    public LivePlayer(Context context) {
        super(context);
        player = new BFCloudLivePlayer(context);
        player.registVideoSizeChangeListener(videoSizeChangedListener);
    }

    //======================直播特有接口================
    public final void setDelayTimeRange(long minDelay, long maxDelay) {
        ((BFCloudLivePlayer) player).setDelayTimeRange_S(minDelay, maxDelay);
    }
    //===================直播特有接口end==================
}
