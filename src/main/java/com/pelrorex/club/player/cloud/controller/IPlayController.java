/*
 * Contract for a player's control overlay, used by presenters and views. It switches between state
 * layouts: playing, paused, loading, seek loading, stopped, completed, error, guide and more. It
 * pushes progress, volume and seek-bar state into the overlay, shows the definition list and
 * switch notices, applies VR and lock modes, and answers whether its panels are showing.
 * Definition rows report taps back through OnControllerListener.
 */
package com.pelrorex.club.player.cloud.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import bf.cloud.android.base.BFVRConst;

import com.pelrorex.club.common.bean.DefinitionDisplay;

import java.util.ArrayList;

public interface IPlayController {

    boolean isControllerShown();

    void setVolume(float volume);

    void updatePosition(int position);

    void updateProgress(int position, int duration);

    void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener);

    /**
     * VR mode takes its control mode and eye count from the BFVRConst enums.
     */
    void setVrMode(boolean mode, BFVRConst.ControlMode controlMode, BFVRConst.EyeNum eyeNum);

    void setOnClickListener(View.OnClickListener listener);

    void setDefinition(DefinitionDisplay definition);

    void showSwitchDefinitionInfo(DefinitionDisplay definition, boolean needResetDef, boolean showTip);

    void setOnControllerListener(OnControllerListener onControllerListener);

    void setTitle(String title);

    void showDefinitionList(ArrayList<DefinitionDisplay> definitions);

    void setShareVisible(boolean visible);

    void showErrorLayout(boolean errorOccurred, int errorCode);

    void dismissSeekLoadingLayout();

    void updateSwitchDefinitionState(boolean success, DefinitionDisplay definition);

    void setSeekBarState(boolean locked, boolean visible);

    ViewGroup getRootView();

    void setEyeModeType(int mode);

    void showPrepareLayout(String url);

    void setLandscapeLocked(boolean locked);

    void setSwitchState(boolean enabled, boolean visible);

    void showErrorText(String text);

    void setLocked(boolean isLocked);

    void dismissController();

    void setUrl(String url);

    void setHeaderHidden(boolean visible);

    void setBackHidden(boolean visible);

    void showSeekLoadingLayout();

    void setTitleHidden(boolean visible);

    void showCompletedLayout();

    void setProgressEnabled(boolean show);

    void refreshPlayingLayout();

    void setTopBarHidden(boolean hidden);

    String getUrl();

    void setBackVisible(boolean visible);

    void release();

    void showMoreLayout();

    void showPauseLayout();

    void showPlayingLayout();

    void showGuideLayout();

    void dismissGuideLayout();

    void showStoppedLayout();

    void enterLiveMode();

    void showController();

    void dismissSwitchDefinitionInfo();

    boolean isDefinitionListShown();

    boolean isLocked();

    void showLoadingLayout();

    boolean isMoreLayoutShown();

    boolean isVolumeLayoutShown();

    boolean isBrightnessLayoutShown();

    /**
     * Callback for definition rows: DefinitionViewHolder passes the tapped DefinitionDisplay to
     * onClickDefinitionItem only when a listener is set.
     */
    interface OnControllerListener {
        void onClickDefinitionItem(DefinitionDisplay definition);
    }
}
