package com.pelrorex.club.player.player.view;

import bf.cloud.android.base.BFVRConst;

import com.pelrorex.club.common.bean.DefinitionDisplay;
import com.pelrorex.club.common.bean.WebItem;
import com.pelrorex.club.player.player.BasePlayer;

/**
 * Events from the presenter and player to the view that draws the player.
 */
public interface PlayerViewCallback {

    void onPlayerPrepared(BasePlayer player);

    void onPlayerStopped();

    void onBufferStart();

    void onBufferEnd();

    void onRetry();

    void onError();

    void onPrepared();

    void onCompletion();

    void onProgress(long position, long duration);

    void onVolumeChanged(boolean isMute, int volume);

    void onSeekComplete();

    void loadItem(WebItem item);

    void setFullscreen(boolean isFullscreen);

    void changeDefinition(DefinitionDisplay item, boolean playAfterChange, boolean changeWhenFullscreen);

    void setSpeed(float speed);

    void setPlayer(BasePlayer player);

    void setDefinitionState(boolean playWhenReady, DefinitionDisplay displayItem);

    void setOnTouchListener(WebItem webItem, BasePlayer player);

    void setControlMode(boolean isVr, BFVRConst.ControlMode controlMode, BFVRConst.EyeNum eye);

}
