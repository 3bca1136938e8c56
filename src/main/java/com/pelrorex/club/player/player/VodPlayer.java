/*
 * On-demand variant of BasePlayer. The constructor creates a BFCloudVodPlayer and registers the
 * shared size listener, and the extra methods either delegate directly or cast player back to
 * BFCloudVodPlayer. That cast holds because the constructor assigned that type.
 */
package com.pelrorex.club.player.player;

import android.content.Context;

import bf.cloud.android.playutils.BFCloudVodPlayer;

import java.util.List;

public final class VodPlayer extends BasePlayer {
    public VodPlayer(Context context) {
        super(context);
        player = new BFCloudVodPlayer(context);
        player.registVideoSizeChangeListener(videoSizeChangedListener);
    }

    public final void pause2() {
        ((BFCloudVodPlayer) player).pause();
    }

    public final void resume2() {
        ((BFCloudVodPlayer) player).resume();
    }

    // ==========点播 特有接口===========
    public final void seekTo2(int time) {
        ((BFCloudVodPlayer) player).seekTo(time);

    }

    public final void startFrom(int time) {
        ((BFCloudVodPlayer) player).start(time);
    }

    public final long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public final long getDuration() {
        return player.getDuration();
    }

    /**
     * Overrides the empty base method so that a list of URLs reaches the VOD player instead of
     * being ignored.
     */
    @Override
    public final void setDataSources(List<String> urls) {
        ((BFCloudVodPlayer) player).setDataSource(urls);
    }

    public final int getUrlIndex() {
        return player.getUrlIndex();
    }

    public final void enableDownload() {
        ((BFCloudVodPlayer) player).setIsDownload(true);
    }
    //========点播 特有接口end===========

}
