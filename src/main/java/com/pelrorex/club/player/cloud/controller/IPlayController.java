package com.pelrorex.club.player.cloud.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import bf.cloud.android.base.BFVRConst;

import com.pelrorex.club.common.bean.DefinitionDisplay;

import java.util.ArrayList;

/**
 * Contract between the player and its on-screen controls. It covers playback state, definition
 * choice, lock, full screen and loading tips.
 */
public interface IPlayController {

    boolean isControlsVisible();

    void setPlaybackSpeed(float playbackSpeed);

    void setProgress(int progress);

    void setProgressAndMax(int progress, int max);

    void setOnSeekBarListener(SeekBar.OnSeekBarChangeListener onSeekBarListener);

    /**
     * The mode and eye-count types come from BFVRConst.
     */
    void setControlMode(boolean single_mode, BFVRConst.ControlMode controlMode, BFVRConst.EyeNum eyeNum);

    void setOnActionClickListener(View.OnClickListener onActionClickListener);

    void setDefinition(DefinitionDisplay definition);

    /**
     * needResetDef and showTip let the caller choose whether to reset the definition and whether
     * to show a tip with the change.
     */
    void updateDefinition(DefinitionDisplay definition, boolean needResetDef, boolean showTip);

    void setOnControllerListener(OnControllerListener onControllerListener);

    void setTitle(String title);

    void setDefinitions(ArrayList<DefinitionDisplay> definitions);

    void setVisible(boolean visible);

    void setLoadingState(boolean visible, int loadingCode);

    void hideLoading();

    void setDefinitionEnabled(boolean enabled, DefinitionDisplay definition);

    void setControlsEnabled(boolean enabled, boolean showTip);

    ViewGroup getControlContainer();

    void setBufferProgress(int secPercent);

    void setTimeText(String text);

    void setFullScreen(boolean fullScreen);

    void setTouchEnabled(boolean enabled, boolean showTip);

    void setCurrentTimeText(String currentPos);

    void setLocked(boolean isLocked);

    void hideControls();

    void setDurationText(String durationText);

    void setMuted(boolean muted);

    void setScreenRotation(boolean rotation);

    void showBuffering();

    void setNetworkAvailable(boolean available);

    void showReplayTip();

    void setAutoPlay(boolean autoPlay);

    void resetControls();

    void setTipVisible(boolean b);

    String getDefinitionTitle();

    void setInteractive(boolean interactive);

    void releaseResources();

    void showSideMenu();

    void pausePlayback();

    void startPlayback();

    void showShareView();

    void hideShareView();

    void showForbiddenTip();

    void refreshUi();

    void showTitleBar();

    void hideTitleBar();

    boolean isFullScreen();

    boolean isLocked();

    void switchEyeMode();

    boolean isPlaying();

    boolean isLoading();

    boolean isDefinitionShowing();

    /**
     * Called when a row in the definition list is tapped. DefinitionViewHolder passes it the
     * definition bound to that row.
     */
    interface OnControllerListener {
        void onClickDefinitionItem(DefinitionDisplay definition);
    }
}
