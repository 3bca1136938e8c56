/*
 * Declares the callbacks a play presenter uses to drive its view: playback state changes, errors,
 * progress and seek results, loading and tip views, definition switching, the current player and
 * the VR control mode. BfPlayerView implements every one and maps each call onto its play
 * controller.
 */
package com.pelrorex.club.player.player.view;

import bf.cloud.android.base.BFVRConst;

import com.pelrorex.club.common.bean.DefinitionDisplay;
import com.pelrorex.club.common.bean.WebItem;
import com.pelrorex.club.player.player.BasePlayer;

public interface PlayerViewCallback {

    void onPlayerPrepared(BasePlayer player);

    void onPlayerStopped();

    void showPlayingView();

    void showPausedView();

    void onRetry();

    void onError();

    void showNetworkDisableView();

    void onCompletion();

    void onProgress(long position, long duration);

    void showError(boolean definitionDowngraded, int errorCode);

    void onSeekComplete();

    void loadItem(WebItem item);

    void setLoading(boolean loading);

    void changeDefinition(DefinitionDisplay item, boolean playAfterChange, boolean changeWhenFullscreen);

    void setSpeed(float speed);

    void setPlayer(BasePlayer player);

    void onPlaySuccess(BasePlayer player);

    void setDefinitionState(boolean playWhenReady, DefinitionDisplay displayItem);

    void setOnTouchListener(WebItem webItem, BasePlayer player);

    void setVrState(boolean isVr, BFVRConst.ControlMode controlMode, BFVRConst.EyeNum eye);

    void showMobileNetTipView();

    void hideTipView();

}
