/*
 * Keeps one copy of the player's visible state and forwards each call to the current screen
 * controller, small or full. Most setters store their argument in a field and then call the same
 * method on controller; playStatus records the last layout shown as a code from 1 to 9. controller
 * starts null, and only the listener setters check for that, so a screen switch must run first. A
 * switch removes the old root view, builds a new controller, reattaches listeners and replays the
 * stored fields. A handler owned here hides the bar and the switch tip after fixed delays.
 */
package com.pelrorex.club.player.cloud.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import bf.cloud.android.base.BFVRConst;

import com.pelrorex.club.common.bean.DefinitionDisplay;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.player.R;
import com.pelrorex.club.player.player.view.BfPlayerView;
import com.pelrorex.club.player.player.view.PlayerViewCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Keeps the player state and hands it to the small or full screen controller in use.
 */

public final class PlayController implements IPlayController {

    /**
     * Both messages go to handler, which outlives any one child controller, so a pending hide
     * reaches whichever controller is current when it fires.
     */
    private static final int MSG_ID_DISMISS_CONTROLLER_VIEW = 100;
    private static final int MSG_ID_DISMISS_SWITCH_TIPS = 101;
    private Context context;
    private ViewGroup container;
    private IPlayController controller;
    /**
     * Passed to each child controller as its screen type. The small screen hides back, share and
     * title for types 1 and 2, and showLoadingLayout treats 2 differently.
     */
    private final int containerId;
    private final MessageHandler handler;
    private PlayerViewCallback playerViewListener;
    private BfPlayerView.ControllerBarVisibilityListener controllerBarVisibilityListener;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private View.OnClickListener clickListener;
    private OnControllerListener controllerListener;
    private String title;
    /**
     * Last layout shown: 1 prepare, 2 loading, 3 seek loading, 4 playing, 5 paused, 6 error
     * layout, 7 completed, 8 stopped, 9 error text. It is 0 before any of these, and the replay
     * switch leaves 0 alone.
     */
    private int playStatus;
    private String videoUrl;
    private DefinitionDisplay definition;
    private boolean shareHidden;
    private boolean backVisibleFlag;
    private boolean liveMode;
    /**
     * Read from the outgoing controller during a screen switch and handed to the new one near the
     * end of the replay.
     */
    private String lastUrl;
    private boolean errorOccurred;
    private int errorCode;
    private boolean landscapeLocked;
    private boolean headerHidden;
    private boolean backHidden;
    private boolean titleHidden;
    private boolean seekHidden;
    private boolean seekLocked;
    private int position;
    private int duration;
    private boolean controlMode;
    private BFVRConst.ControlMode controlModeType;
    private BFVRConst.EyeNum eyeNum;
    private int eyeModeType;
    private boolean switchEnabled;
    private boolean switchVisible;
    private boolean bottomHidden;
    private boolean progressEnabled;
    /**
     * These five switch-tip fields let the replay re-show a definition-switch tip, with the same
     * arguments, if it was up when the screen changed.
     */
    private boolean switchTipActive;
    private boolean definitionSwitching;
    private boolean definitionTipShown;
    private boolean switchTipVisible;
    private boolean definitionTipState;
    private boolean topBarHidden;

    public PlayController(Context context, ViewGroup container, int containerId) {
        this.context = context;
        this.containerId = containerId;
        this.container = container;
        // The no-argument Handler binds to the Looper of the constructing thread, so this object
        // must be built on a thread that has one, normally the main thread.
        handler = new MessageHandler(this);
    }

    @Override
    public final void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // The listener is kept even before any child exists, because every screen switch
        // reattaches it to the new controller.
        seekBarListener = listener;
        if (controller != null) {
            controller.setOnSeekBarChangeListener(listener);
        }
    }

    @Override
    public final void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
        if (controller != null) {
            controller.setOnClickListener(listener);
        }
    }

    @Override
    public final void showPrepareLayout(String url) {
        // The URL is kept in videoUrl so the replay can show the prepare layout again with it.
        videoUrl = url;
        controller.showPrepareLayout(url);
        playStatus = 1;
    }

    @Override
    public final void showSeekLoadingLayout() {
        controller.showSeekLoadingLayout();
        playStatus = 3;
    }

    @Override
    public final void dismissSeekLoadingLayout() {
        Logger.debug("PlayController", "dismissSeekLoadingLayout");
        controller.dismissSeekLoadingLayout();
        // Uses status 4, the same as showPlayingLayout, so a replay after a seek finishes shows
        // the playing layout.
        playStatus = 4;
    }

    @Override
    public final void showPauseLayout() {
        Logger.debug("PlayController", "showPauseLayout");
        controller.showPauseLayout();
        playStatus = 5;
    }

    @Override
    public final void showPlayingLayout() {
        Logger.debug("PlayController", "showPlayingLayout");
        controller.showPlayingLayout();
        playStatus = 4;
    }

    @Override
    public final void updateProgress(int position, int duration) {
        this.position = position;
        this.duration = duration;
        controller.updateProgress(position, duration);
    }

    @Override
    public final void updatePosition(int position) {
        controller.updatePosition(position);
    }

    public final void switchToSmallScreen() {
        // Does nothing when the small controller is already current, so repeated calls keep the
        // existing views.
        if (!(controller instanceof PlaySmallScreenController)) {
            boolean isLocked = false;
            if (controller != null) {
                container.removeView(controller.getRootView());
                // The lock state is read from the old controller before it is dropped.
                // setLocked(isLocked) runs after the replay, so it overrides the replay's
                // controller.setLocked(bottomHidden) and also updates bottomHidden. On the first
                // switch there is no old controller, so this is false.
                isLocked = controller.isLocked();
                lastUrl = controller.getUrl();
            }
            controller = new PlaySmallScreenController(context, container, containerId);
            controller.setOnSeekBarChangeListener(seekBarListener);
            controller.setOnClickListener(clickListener);
            updateUiAfterOrientationChange();
            setLocked(isLocked);
        }
    }

    public final void switchToFullScreen() {
        // No lock state is carried over here; the new controller receives bottomHidden through the
        // replay.
        if (!(controller instanceof PlayFullScreenController)) {
            if (controller != null) {
                container.removeView(controller.getRootView());
                lastUrl = controller.getUrl();
            }
            controller = new PlayFullScreenController(context, container, containerId);
            controller.setOnSeekBarChangeListener(seekBarListener);
            controller.setOnClickListener(clickListener);
            updateUiAfterOrientationChange();
        }

    }

    @Override
    public final void showLoadingLayout() {
        playStatus = 2;
        // screen type 2 shows the seek loading layout instead
        if (containerId == 2) {
            // Example: with containerId 2, playStatus is set to 2 and then to 3 by
            // showSeekLoadingLayout, so a later replay shows the seek loading layout.
            showSeekLoadingLayout();
        } else {
            controller.showLoadingLayout();
        }
    }

    @Override
    public final void setLandscapeLocked(boolean locked) {
        landscapeLocked = locked;
        controller.setLandscapeLocked(locked);
        // The full replay runs after the change, re-applying every stored field, including the
        // current status layout.
        updateUiAfterOrientationChange();
    }

    @Override
    public final ViewGroup getRootView() {
        return controller.getRootView();
    }

    @Override
    public final void setTitle(String title) {
        this.title = title;
        controller.setTitle(title);
    }

    @Override
    public final void refreshPlayingLayout() {
        controller.refreshPlayingLayout();
        playStatus = 4;
        // After the refresh, the replay re-applies every stored field on top of the playing
        // layout.
        updateUiAfterOrientationChange();
    }

    @Override
    public final void dismissController() {
        controller.dismissController();
        // Removing the pending message stops a scheduled hide from firing after an explicit
        // dismiss.
        handler.removeMessages(MSG_ID_DISMISS_CONTROLLER_VIEW);
    }

    @Override
    public final void showController() {
        // In the stopped state (8) the bar is not shown and no hide is scheduled.
        if (playStatus != 8) {
            controller.showController();
            // Removing before sending restarts the countdown, so the bar stays up 6 seconds after
            // the latest call, not the first.
            handler.removeMessages(MSG_ID_DISMISS_CONTROLLER_VIEW);
            handler.sendEmptyMessageDelayed(MSG_ID_DISMISS_CONTROLLER_VIEW, 6 * 1000);
        }
    }

    @Override
    public final void setVrMode(boolean mode, BFVRConst.ControlMode controlMode, BFVRConst.EyeNum eyeNum) {
        this.controlMode = mode;
        this.controlModeType = controlMode;
        this.eyeNum = eyeNum;
        controller.setVrMode(mode, controlMode, eyeNum);
    }

    @Override
    public final void setEyeModeType(int mode) {
        eyeModeType = mode;
        controller.setEyeModeType(mode);
    }

    @Override
    public final void release() {
        // A null token removes every pending message and callback, including both delayed hides.
        handler.removeCallbacksAndMessages(null);
        controller.release();
        // Resets a static flag shared by all full-screen controllers, so the next one starts with
        // it false.
        PlayFullScreenController.tipsShown = false;
    }

    @Override
    public final boolean isControllerShown() {
        return controller.isControllerShown();
    }

    @Override
    public final boolean isLocked() {
        return controller.isLocked();
    }

    @Override
    public final void setLocked(boolean locked) {
        // The lock value is kept in bottomHidden, which the replay passes to the new controller's
        // setLocked.
        bottomHidden = locked;
        controller.setLocked(locked);
    }

    @Override
    public final void setHeaderHidden(boolean visible) {
        headerHidden = visible;
        controller.setHeaderHidden(visible);
    }

    @Override
    public final void setBackHidden(boolean visible) {
        backHidden = visible;
        controller.setBackHidden(visible);
    }

    @Override
    public final void setTitleHidden(boolean visible) {
        titleHidden = visible;
        controller.setTitleHidden(visible);
    }

    @Override
    public final void setSeekBarState(boolean locked, boolean visible) {
        // The replay restores progress only while seekHidden is false.
        seekHidden = locked;
        seekLocked = visible;
        controller.setSeekBarState(locked, visible);
    }

    @Override
    public final void showDefinitionList(ArrayList<DefinitionDisplay> definition) {
        controller.showDefinitionList(definition);
        // Like showController, this restarts the 6 second hide timer while the list is open.
        handler.removeMessages(MSG_ID_DISMISS_CONTROLLER_VIEW);
        handler.sendEmptyMessageDelayed(MSG_ID_DISMISS_CONTROLLER_VIEW, 6 * 1000);
    }

    @Override
    public final void setDefinition(DefinitionDisplay definition) {
        this.definition = definition;
        controller.setDefinition(definition);
    }

    @Override
    public final void setSwitchState(boolean enabled, boolean visible) {
        switchEnabled = enabled;
        switchVisible = visible;
        controller.setSwitchState(enabled, visible);
    }

    @Override
    public final void setShareVisible(boolean visible) {
        // setShareVisible stores into backVisibleFlag and setBackVisible into shareHidden. The
        // replay passes each value back to the same setter it came from.
        backVisibleFlag = visible;
        controller.setShareVisible(visible);
    }

    @Override
    public final void setBackVisible(boolean visible) {
        shareHidden = visible;
        controller.setBackVisible(visible);
    }

    @Override
    public final boolean isDefinitionListShown() {
        return controller.isDefinitionListShown();
    }

    @Override
    public final boolean isMoreLayoutShown() {
        return controller.isMoreLayoutShown();
    }

    @Override
    public final void enterLiveMode() {
        // liveMode is only ever set to true here, so every later replay also calls enterLiveMode
        // on the new controller.
        liveMode = true;
        controller.enterLiveMode();
    }

    @Override
    public final void showErrorLayout(boolean errorOccurred, int errorCode) {
        this.errorOccurred = errorOccurred;
        this.errorCode = errorCode;
        // Status is 6 in both branches. A network failure shows the string resource through the
        // child's showErrorText without moving to status 9.
        playStatus = 6;
        if (errorOccurred) {
            controller.showErrorText(context.getString(R.string.play_failed_because_net));
        } else {
            controller.showErrorLayout(errorOccurred, errorCode);
        }
    }

    @Override
    public final void showCompletedLayout() {
        playStatus = 7;
        controller.showCompletedLayout();
    }

    @Override
    public final void setProgressEnabled(boolean show) {
        progressEnabled = show;
        controller.setProgressEnabled(show);
    }

    @Override
    public final void setOnControllerListener(OnControllerListener listener) {
        controllerListener = listener;
        if (controller != null) {
            controller.setOnControllerListener(listener);
        }
    }

    @Override
    public final void setVolume(float volume) {
        controller.setVolume(volume);
    }

    @Override
    public final void showStoppedLayout() {
        // Status 8 also makes showController ignore calls until another status is set.
        playStatus = 8;
        controller.showStoppedLayout();
    }

    @Override
    public final void showGuideLayout() {
        controller.showGuideLayout();
    }

    @Override
    public final void dismissGuideLayout() {
        controller.dismissGuideLayout();
    }

    @Override
    public final void showErrorText(String text) {
        // Only status 9 makes isNetworkError true. The text is not stored, so a replay calls
        // showErrorText with null.
        playStatus = 9;
        controller.showErrorText(text);
    }

    @Override
    public final void showSwitchDefinitionInfo(DefinitionDisplay definition, boolean success, boolean fail) {
        // Cancels a pending tip dismissal so an earlier timer cannot hide this new tip.
        handler.removeMessages(MSG_ID_DISMISS_SWITCH_TIPS);
        switchTipActive = true;
        definitionSwitching = success;
        this.definition = definition;
        definitionTipShown = fail;
        controller.showSwitchDefinitionInfo(definition, success, fail);
    }

    @Override
    public final void updateSwitchDefinitionState(boolean loading, DefinitionDisplay definition) {
        Logger.debug("PlayController", "updateSwitchDefinitionState sendEmptyMessageDelayed MSG_ID_DISMISS_SWITCH_TIPS");
        switchTipVisible = true;
        definitionTipState = loading;
        this.definition = definition;
        controller.updateSwitchDefinitionState(loading, definition);
        // Schedules a dismissal 2 seconds later; MessageHandler then calls
        // dismissSwitchDefinitionInfo.
        handler.sendEmptyMessageDelayed(MSG_ID_DISMISS_SWITCH_TIPS, 2000);
    }

    // prepare, error, completed or stopped state
    public final boolean isPlaybackStopped() {
        return playStatus == 7 || playStatus == 6 || playStatus == 1 || playStatus == 8;
    }

    @Override
    public final void dismissSwitchDefinitionInfo() {
        Logger.debug("PlayController", "dismissSwitchDefinitionInfo");
        handler.removeMessages(MSG_ID_DISMISS_SWITCH_TIPS);
        // Clearing both flags keeps the replay from re-showing a tip that was already dismissed.
        switchTipActive = false;
        switchTipVisible = false;
        controller.dismissSwitchDefinitionInfo();
    }

    @Override
    public final void showMoreLayout() {
        controller.showMoreLayout();
        handler.removeMessages(MSG_ID_DISMISS_CONTROLLER_VIEW);
        // The more layout keeps the bar for 5 seconds, not the 6 used by showController and
        // showDefinitionList.
        handler.sendEmptyMessageDelayed(MSG_ID_DISMISS_CONTROLLER_VIEW, 5 * 1000);
    }

    @Override
    public final void setTopBarHidden(boolean locked) {
        topBarHidden = locked;
        controller.setTopBarHidden(locked);
    }

    @Override
    public final void setUrl(String url) {
    }

    @Override
    public final String getUrl() {
        return controller.getUrl();
    }

    @Override
    public final boolean isVolumeLayoutShown() {
        return controller.isVolumeLayoutShown();
    }

    @Override
    public final boolean isBrightnessLayoutShown() {
        return controller.isBrightnessLayoutShown();
    }

    // Replays the stored state onto the current controller.
    private void updateUiAfterOrientationChange() {
        Logger.debug("PlayController", "updateUIAfterScreenOrientationChange playStatus = " + playStatus);
        // Every value here comes from a field set by the public methods. Anything not stored in a
        // field is not carried to the new controller on a switch, such as the buffer position from
        // updatePosition, the volume or the definition list.
        controller.setLandscapeLocked(landscapeLocked);
        controller.setTitle(title);
        controller.setDefinition(definition);
        controller.setBackVisible(shareHidden);
        controller.setShareVisible(backVisibleFlag);
        if (liveMode) {
            controller.enterLiveMode();
        }
        switch (playStatus) {
            case 1:
                controller.showPrepareLayout(videoUrl);
                break;
            case 2:
                controller.showLoadingLayout();
                break;
            case 3:
                controller.showSeekLoadingLayout();
                break;
            case 4:
                controller.showPlayingLayout();
                break;
            case 5:
                controller.showPauseLayout();
                break;
            case 6:
                controller.showErrorLayout(errorOccurred, errorCode);
                break;
            case 7:
                controller.showCompletedLayout();
                break;
            case 8:
                controller.showStoppedLayout();
                break;
            case 9:
                controller.showErrorText(null);
                break;
            default:
        }
        // These two go through this object's setters, which rewrite their fields with the same
        // values before calling the child.
        setHeaderHidden(headerHidden);
        setBackHidden(backHidden);
        controller.setTitleHidden(titleHidden);
        controller.setSeekBarState(seekHidden, seekLocked);
        // Example: after updateProgress(30, 120) with the seek bar not hidden, the new controller
        // shows 30 of 120. When it is hidden, no progress call is made.
        if (!seekHidden) {
            controller.updateProgress(position, duration);
        }
        controller.setVrMode(controlMode, controlModeType, eyeNum);
        controller.setEyeModeType(eyeModeType);
        controller.setSwitchState(switchEnabled, switchVisible);
        controller.setLocked(bottomHidden);
        controller.setProgressEnabled(progressEnabled);
        controller.setOnControllerListener(controllerListener);
        controller.setTopBarHidden(topBarHidden);
        controller.setUrl(lastUrl);
        // Re-shows the tip with its stored arguments. It then re-shows the updated state only if
        // updateSwitchDefinitionState ran since the last dismissal.
        if (switchTipActive) {
            controller.showSwitchDefinitionInfo(definition, definitionSwitching, definitionTipShown);
            if (switchTipVisible) {
                controller.updateSwitchDefinitionState(definitionTipState, definition);
            }
        }
    }

    public final void setPlayerViewListener(PlayerViewCallback listener) {
        playerViewListener = listener;
    }

    // The names below are the ones the player views call; each maps onto the member above that
    // does the same thing.
    public final void setControllerBarVisibilityListener(BfPlayerView.ControllerBarVisibilityListener listener) {
        controllerBarVisibilityListener = listener;
    }

    public final void setControllerListener(OnControllerListener listener) {
        setOnControllerListener(listener);
    }

    public final void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        setOnSeekBarChangeListener(listener);
    }

    // The full screen closes its definition menu here and reports whether it was open.
    public final boolean isSeekVisible() {
        return isDefinitionListShown();
    }

    // The full screen closes its share menu here and reports whether it was open.
    public final boolean isSwitchVisible() {
        return isMoreLayoutShown();
    }

    public final boolean isControlsShowing() {
        return isControllerShown();
    }

    // error text (no network) shown
    public final boolean isNetworkError() {
        // True only after showErrorText or showMessage, until another status is set.
        return playStatus == 9;
    }

    public final boolean isPlayingState() {
        // Returns the same result as isPlaybackStopped: true for statuses 1, 6, 7 and 8.
        return isPlaybackStopped();
    }

    public final boolean isSwitchingDefinition() {
        // True from showSwitchDefinitionInfo until dismissSwitchDefinitionInfo. That includes the
        // automatic dismissal 2 seconds after updateSwitchDefinitionState.
        return switchTipActive;
    }

    public final void hideControls() {
        dismissController();
    }

    public final void showControls() {
        showController();
    }

    public final void showControlsTimed() {
        showMoreLayout();
    }

    public final void setHideControls(boolean hidden) {
        setTopBarHidden(hidden);
    }

    public final void setLandscape(boolean locked) {
        setLandscapeLocked(locked);
    }

    public final void showReplay() {
        // Sets status 2, or 3 when containerId is 2.
        showLoadingLayout();
    }

    public final void setDefinitions(ArrayList<DefinitionDisplay> definitions) {
        showDefinitionList(definitions);
    }

    public final void setLiveMode() {
        refreshPlayingLayout();
    }

    public final void resetPlayState() {
        dismissSwitchDefinitionInfo();
    }

    public final void refreshControls() {
        enterLiveMode();
    }

    public final void dismissSeekLoading() {
        dismissSeekLoadingLayout();
    }

    public final void showBuffering() {
        // Moves to status 8, which also makes showController do nothing.
        showStoppedLayout();
    }

    public final void showError(boolean errorOccurred, int errorCode) {
        showErrorLayout(errorOccurred, errorCode);
    }

    public final void showLoading() {
        showSeekLoadingLayout();
    }

    public final void showPlaying() {
        showPlayingLayout();
    }

    public final void showPause() {
        showPauseLayout();
    }

    public final void showEnded() {
        showCompletedLayout();
    }

    public final void showLock() {
        setLocked(true);
    }

    public final void hideLock() {
        setLocked(false);
    }

    public final void showMessage(String text) {
        showErrorText(text);
    }

    public final void setVideoUrl(String url) {
        showPrepareLayout(url);
    }

    public final void setMaskUrl(String url) {
        setUrl(url);
    }

    public final void showSwitchDefinition(DefinitionDisplay definition, boolean success, boolean fail) {
        showSwitchDefinitionInfo(definition, success, fail);
    }

    public final void showSwitchTip(boolean loading, DefinitionDisplay definition) {
        updateSwitchDefinitionState(loading, definition);
    }

    // net speed in KB/s
    public final void setBrightness(float speed) {
        setVolume(speed);
    }

    public final void setControlMode(boolean mode, BFVRConst.ControlMode controlMode, BFVRConst.EyeNum eyeNum) {
        setVrMode(mode, controlMode, eyeNum);
    }

    public final void setSeekBarEnabled(boolean enabled) {
        setProgressEnabled(enabled);
    }

    public final void setShareEnabled(boolean enabled) {
        setProgressEnabled(enabled);
    }

    public final void setBackEnabled(boolean enabled) {
        setBackHidden(enabled);
    }

    public final void setTitleVisible(boolean visible) {
        setTitleHidden(visible);
    }

    public final void setDownloadVisible(boolean visible) {
        setTitleHidden(visible);
    }

    public final void setLiveLayout(boolean locked, boolean visible) {
        setSeekBarState(locked, visible);
    }

    public final void setSeekHidden(boolean locked, boolean visible) {
        setSeekBarState(locked, visible);
    }

    public final void updateStreamSwitch(boolean enabled, boolean visible) {
        setSwitchState(enabled, visible);
    }

    public final void setBufferProgress(int position) {
        updatePosition(position);
    }

    public final void setProgress(int position, int duration) {
        updateProgress(position, duration);
    }

    private static final class MessageHandler extends Handler {
        /**
         * The weak reference lets a PlayController with pending delayed messages be garbage
         * collected. A message that arrives afterwards finds null and is ignored.
         */
        WeakReference<PlayController> controllerRef;

        MessageHandler(PlayController controller) {
            controllerRef = new WeakReference<PlayController>(controller);
        }

        public final void handleMessage(Message msg) {
            PlayController controller = controllerRef.get();
            if (controller != null) {
                switch (msg.what) {
                    case MSG_ID_DISMISS_CONTROLLER_VIEW:
                        controller.dismissController();
                        break;
                    case MSG_ID_DISMISS_SWITCH_TIPS:
                        controller.dismissSwitchDefinitionInfo();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
