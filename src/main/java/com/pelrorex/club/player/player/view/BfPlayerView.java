/*
 * Hosts a video surface and a play controller inside an inflated layout, and sits between the user
 * and an IPlayPresenter. User actions reach the presenter through onClick, the back key, gesture
 * callbacks and definition picks. The presenter reports back through the PlayerViewCallback
 * methods, which this view turns into controller display changes. Subclasses must assign presenter
 * and supply getPlayType and isSeekSupported. The player field must be set through setPlayer or
 * onPlaySuccess before any definition click or touch setup. hasStopped and showControlBarOnPlay
 * together decide whether the control bar appears when playback is prepared.
 */
package com.pelrorex.club.player.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.components.mediaplayer.VideoViewSurfaceView;
import bf.cloud.android.playutils.BFCloudPlayer;

import com.pelrorex.club.common.bean.DefinitionDisplay;
import com.pelrorex.club.common.bean.WebItem;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.player.R;
import com.pelrorex.club.player.cloud.util.PlayerUtils;
import com.pelrorex.club.player.cloud.controller.GestureTouchListener;
import com.pelrorex.club.player.cloud.controller.IPlayController;
import com.pelrorex.club.player.cloud.controller.PlayController;
import com.pelrorex.club.player.cloud.controller.PlayGestureLayout;
import com.pelrorex.club.player.cloud.presenter.IPlayPresenter;
import com.pelrorex.club.player.player.BasePlayer;
import com.pelrorex.club.statistics.BaofengStatistics;
import com.pelrorex.club.statistics.DTPlayParaItem;

import java.util.ArrayList;

/**
 * One object serves as both the click listener handed to the controller and the callback the
 * presenter drives, so UI events and playback events meet here.
 */
public abstract class BfPlayerView extends RelativeLayout implements View.OnClickListener, PlayerViewCallback {

    protected Context context;
    /**
     * Never assigned in this class; a subclass must set it before any public method runs, since
     * most of them dereference it without a null check.
     */
    protected IPlayPresenter presenter;
    /**
     * Holds the item from the last play call that had a non-null item; a null call leaves it
     * unchanged.
     */
    protected WebItem webItem;
    protected PlayController playController;

    /**
     * Once inflation returns this is the view itself, because inflate with attachToRoot true
     * returns the root it attached to.
     */
    protected ViewGroup container;
    private RelativeLayout surfaceContainer;
    /**
     * Replaced on each getSurfaceView call, so anyone holding an earlier instance keeps a view
     * that resetSurface has detached.
     */
    protected VideoViewSurfaceView surfaceView;

    /**
     * Together with hasStopped this decides the bar on prepare: it is shown when this flag is true
     * or when no stop has been reported yet.
     */
    private boolean showControlBarOnPlay = false;
    /**
     * Only ever set to true, in onPlayerStopped, and never cleared again.
     */
    private boolean hasStopped = false;

    /**
     * Given to the controller on each retry; it stays null until a subclass assigns it.
     */
    protected String maskUrl;

    /**
     * Both gesture listeners are created lazily by setOnTouchListener and then reused on later
     * calls.
     */
    private GestureTouchListener vrTouchController;

    private PlayGestureLayout gestureController;

    /**
     * When true, a tap on visible controls does not hide them; it calls the presenter's
     * onPlayEnded on a network error and release otherwise.
     */
    private boolean autoSwitchOrientation;

    /**
     * Set through setPlayer or onPlaySuccess; the definition click and touch setup read it without
     * a null check, so they assume one of them ran first.
     */
    private BasePlayer player;

    public BfPlayerView(Context context) {
        super(context);
        init(context);
    }

    public BfPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BfPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs from every constructor, before any subclass field initializers, so an override must not
     * depend on its own fields having their declared values.
     */
    protected void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        container = (ViewGroup)inflater.inflate(R.layout.layout_bf_player_view, this, true);
        // getPlayType dispatches to the subclass while the subclass is still under construction.
        playController = new PlayController(getContext(), container, getPlayType());
        // Clicks and view events from the controller come back to this object, so onClick receives
        // ids from the inflated layout.
        playController.setPlayerViewListener(this);
        playController.setOnClickListener(this);
        playController.setControllerListener(new IPlayController.OnControllerListener() {
            @Override
            public void onClickDefinitionItem(DefinitionDisplay item) {
                onClickDefinitionTitle(item);
            }
        });

        // Matches the controller's layout mode to the current orientation; an orientation that is
        // neither landscape nor portrait leaves the controller's default in place.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playController.switchToFullScreen();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            playController.switchToSmallScreen();
        }

        surfaceContainer = (RelativeLayout) container.findViewById(R.id.surface_view_container);
        surfaceContainer.addView(getSurfaceView());
    }

    /**
     * create a new VideoViewSurfaceView
     */
    private View getSurfaceView() {
        surfaceView = new VideoViewSurfaceView(getContext());
        return surfaceView;
    }

    /**
     * replaces the current surface view with a new VideoViewSurfaceView
     */
    protected final void resetSurface() {
        // Removes every child of the container, not only the previous surface, before adding the
        // new one.
        surfaceContainer.removeAllViews();
        surfaceContainer.addView(getSurfaceView());
    }

    /**
     * when click definition item, switch to it unless a switch is running or it is already playing.
     */
    private void onClickDefinitionTitle(DefinitionDisplay item) {
        // Does nothing unless the presenter's item has a definition list. If the player is in
        // either definition-changing state, only a toast appears. If the player is not idle and
        // the picked item matches the current definition id, a different toast appears. Otherwise
        // the controller shows the new definition and hides its controls before the presenter
        // switches.
        if (presenter.getCurrentWebItem() != null && presenter.getCurrentWebItem().getAllDefinitions() != null) {
            if (player.getState() == BFCloudPlayer.STATE.DEFINITION_CHANGING_WHEN_PAUSED
                    || player.getState() == BFCloudPlayer.STATE.DEFINITION_CHANGING_WHEN_PLAYING) {
                Toast.makeText(getContext(), "当前正为你切换清晰度!请稍后再试", Toast.LENGTH_LONG).show();
            } else if (player.getState() != BFCloudPlayer.STATE.IDLE && item.isEqualseQuality(player.getCurrentDefinitionId())) {
                Toast.makeText(getContext(), "当前正在播放你选择的清晰度!", Toast.LENGTH_LONG).show();
            } else {
                playController.isSeekVisible();
                playController.setDefinition(item);
                playController.hideControls();
                presenter.onClickDefinitionTitle(item, false);
            }
        }
    }

    public void pause() {
        presenter.onStop2();
    }

    public final void stop() {
        presenter.onResume();
    }

    public final void play(WebItem item, DTPlayParaItem paraItem) {
        // A null item returns before anything changes, so the previous webItem and para item stay
        // in effect.
        if (item == null) return;

        presenter.setPlayParaItem(paraItem);

        webItem = item;
        // Records one play-count event per call, including a replay of the same item.
        BaofengStatistics.onUmengEvent(context, "video_play_count");
        Logger.verbose("umeng" , "video_play_count" + "  计数一次") ;
        playController.setLandscape(webItem.isShowHDCloud());
        playController.showReplay();
        presenter.startPlay(webItem, false, -1, 0);
    }


    public void reset() {
        presenter.play();
        playController.showReplay();
        playController.release();
    }


    protected abstract int getPlayType();

    /**
     * Dispatches on view ids from the controller's layout. Unmatched ids fall through silently, so
     * a subclass can handle its own ids after calling super.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == com.pelrorex.club.player.R.id.play_ctrl_small_change2fullscreen_img) {
            presenter.release();
        } else if (v.getId() == com.pelrorex.club.player.R.id.full_ctrl_back_image
                || v.getId() == R.id.play_error_back_img) {
            // Casts the context to Activity, so this view must be built with an Activity context
            // or the cast throws; handleBackPressed and the gesture layout need the same.
            presenter.pausePlayer();
            ((Activity)context).finish();
        } else if (v.getId() == com.pelrorex.club.player.R.id.full_ctrl_VrGlasses_img) {
            presenter.showLoading();
            playController.hideControls();
        } else if (v.getId() == com.pelrorex.club.player.R.id.full_ctrl_VrGyro_img) {
            presenter.showNetworkError();
        } else if (v.getId() == R.id.full_ctrl_play_img || v.getId() == R.id.play_ctrl_failed_replay_view) {
            presenter.onPlayBtnClicked();
        } else if (v.getId() == com.pelrorex.club.player.R.id.play_ctrl_small_play_pause_img) {
            presenter.onPlayBtnClicked();
        } else if (v.getId() == R.id.small_ctrl_back_img) {
            handleBackPressed();
        } else if (v.getId() == R.id.full_ctrl_difination_text) {
            onClickCurrentDefinition();
        } else if (v.getId() == R.id.play_ctrl_no_network_setting_layout) {
            // Opens the system settings screen through the generic settings action string.
            Intent wifiSettingsIntent = new Intent("android.settings.SETTINGS");
            context.startActivity(wifiSettingsIntent);
        } else if (v.getId() == R.id.play_ctrl_3g_continue_play_btn
                || v.getId() == R.id.play_ctrl_small_mobile_net_play_img) {
            // Continues with the presenter's current item rather than the webItem field.
            presenter.onClickContinuePlayBtn(presenter.getCurrentWebItem(), true);
        } else if (v.getId() == R.id.full_ctrl_fullscreen_share_img) {
            playController.hideControls();
            // With no share listener registered, the controls come back on a timer right after
            // being hidden.
            if (shareListener == null) {
                playController.showControlsTimed();
            }
        }
    }

    /**
     * the back key is handled like the small back button
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Always returns true, so the back key is consumed here. In landscape it calls
     * presenter.onPlayEnded and keeps the activity; in any other orientation it pauses and
     * finishes the activity.
     */
    private boolean handleBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            presenter.onPlayEnded();
        } else {
            presenter.pausePlayer();
            ((Activity)context).finish();
        }
        return true;
    }


    protected abstract boolean isSeekSupported();

    /**
     * Only fills the controller's definition list; picking an entry later arrives through
     * onClickDefinitionTitle.
     */
    private void onClickCurrentDefinition() {
        if (presenter.getCurrentWebItem() != null && presenter.getCurrentWebItem().getAllDefinitions() != null) {
            playController.setDefinitions(presenter.getCurrentWebItem().getAllDefinitions());
        }
    }

    protected void setShowControllBarOnPlay(boolean show) {
        showControlBarOnPlay = show;
    }

    @Override
    public void onPlayerPrepared(BasePlayer player) {
        // Expects the presenter to hold a current item by the time the player is prepared.
        WebItem item = presenter.getCurrentWebItem();

        ArrayList<DefinitionDisplay> definitions = item.getAllDefinitions();
        // A missing or empty definition list clears the controller's definition; otherwise the
        // item's current rate is shown.
        if (definitions != null && definitions.size() != 0) {
            playController.setDefinition(item.getCurrentDefinitionRate());
            playController.setLandscape(item.isShowHDCloud());
        } else {
            playController.setDefinition(null);
        }

        // Controls are set hidden only when getBrandwm returns exactly 1.
        playController.setHideControls(item.getBrandwm() == 1);
        playController.setLiveMode();
        playController.resetPlayState();
        playController.dismissSeekLoading();

        // For example, with showControlBarOnPlay false the first prepare shows the bar. After any
        // onPlayerStopped call, hasStopped stays true and later prepares leave the bar hidden.
        if (showControlBarOnPlay) {
            showControlBar();
        } else {
            if (!hasStopped) {
                showControlBar();
            }
        }
    }

    @Override
    public void onPlayerStopped() {
        if (playController != null) {
            playController.showBuffering();
        }
        hasStopped = true;
    }

    @Override
    public final void showError(boolean definitionDowngraded, int errorCode) {
        if (playController != null) {
            playController.showError(definitionDowngraded, errorCode);
        }
    }

    @Override
    public final void setLoading(final boolean tag) {
        // True hides controls and shows loading; false only dismisses the seek loading view.
        if (tag) {
            playController.hideControls();
            playController.showLoading();
        } else {
            playController.dismissSeekLoading();
        }
    }

    @Override
    public final void loadItem(WebItem item) {
        // The definition is read from the presenter's current item, while the title and HD flag
        // come from the argument; setPlayer passes the presenter's item, so both match there.
        DefinitionDisplay definitionDisplay = PlayerUtils.findDefinitionDisplay(presenter.getCurrentWebItem().getServerDefinitionRates());
        if (definitionDisplay != null) {
            playController.setDefinition(definitionDisplay);
        }
        playController.setTitle(item.getTitle());

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playController.switchToFullScreen();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            playController.switchToSmallScreen();
        }
        playController.showReplay();
        playController.setLandscape(item.isShowHDCloud());
    }

    /**
     * Does nothing in the base view; the on-demand subclass overrides it to update the progress
     * display.
     */
    @Override
    public void onProgress(long progress, long duration) {

    }

    @Override
    public final void showPlayingView() {
        playController.showPlaying();
    }

    protected void showControlBar() {
        playController.showControls();
    }

    @Override
    public final void showPausedView() {
        playController.setLiveMode();
        playController.showPause();
    }

    @Override
    public final void onError() {
        if (playController != null) {
            playController.showEnded();
        }
    }

    @Override
    public void setVrState(boolean isVr, BFVRConst.ControlMode controlMode, BFVRConst.EyeNum eyeNum) {
        playController.setControlMode(isVr, controlMode, eyeNum);
    }


    @Override
    public void setOnTouchListener(WebItem webItem, BasePlayer player) {
        // the stored player is used here, not the argument
        if (webItem.isVR() && this.player.getControlMode() == BFVRConst.ControlMode.TOUCH) {
            if (vrTouchController == null) {
                // Built once, so it keeps the player captured at creation even if this.player
                // changes later.
                vrTouchController = new GestureTouchListener(context, this.player, new GestureTouchListener.TouchCallback() {
                    @Override
                    public final boolean canHandleTouch() {
                        return presenter.isPrepared();
                    }

                    @Override
                    public final void onTap() {
                        // Taps are ignored while the seek or switch view is visible. Otherwise a
                        // tap shows hidden controls; when controls are visible it hides them or,
                        // with autoSwitchOrientation set, ends or releases playback.
                        if (!playController.isSeekVisible() && !playController.isSwitchVisible()) {
                            if (playController.isControlsShowing()) {
                                if (autoSwitchOrientation) {
                                    if (playController.isNetworkError()) {
                                        presenter.onPlayEnded();
                                    } else {
                                        presenter.release();
                                    }
                                } else {
                                    playController.hideControls();
                                    playController.isSwitchVisible();
                                    playController.isSeekVisible();
                                }
                            } else {
                                showControlBar();
                            }
                        }
                    }
                });
            }

            VideoViewSurfaceView surfaceView = this.player.getVideoView();
            if (surfaceView != null) {
                surfaceView.setOnTouchListener(vrTouchController);
            }
        } else {
            if (gestureController == null) {
                // The gesture layout needs an Activity and acts on the whole inflated container.
                gestureController = new PlayGestureLayout((Activity)context, container, new PlayControllerCallback());
            }
            VideoViewSurfaceView surfaceView = this.player.getVideoView();
            if (surfaceView != null) {
                surfaceView.setOnTouchListener(gestureController);
            }
        }
    }

    @Override
    public final void onCompletion() {
        if (playController != null) {
            playController.showEnded();
        }
    }

    @Override
    public final void showNetworkDisableView() {
        if (playController != null) {
            playController.showMessage(null);
        }
    }

    @Override
    public final void onRetry() {
        playController.setLiveMode();
        playController.setVideoUrl(maskUrl);
    }

    @Override
    public final void showMobileNetTipView() {
        playController.showGuideLayout();
    }

    @Override
    public final void hideTipView() {
        playController.dismissGuideLayout();
    }

    @Override
    public final void changeDefinition(DefinitionDisplay item, boolean playWhenReady, boolean fullScreen) {
        playController.showSwitchDefinition(item, playWhenReady, fullScreen);
    }

    @Override
    public final void setSpeed(float speed) {
        playController.setBrightness(speed);
    }


    @Override
    public final void setPlayer(BasePlayer player) {
        this.player = player;
        loadItem(presenter.getCurrentWebItem());
    }

    /**
     * The first frame is shown: the view keeps the player, which its touch setup and definition
     * click read, and shows the playing controls.
     */
    @Override
    public final void onPlaySuccess(BasePlayer player) {
        this.player = player;
        playController.showPlaying();
    }

    @Override
    public final void setDefinitionState(boolean isDefinitionUpdated, DefinitionDisplay displayItem) {
        playController.showSwitchTip(isDefinitionUpdated, displayItem);
        playController.setLandscape(presenter.getCurrentWebItem().isShowHDCloud());
    }

    public final void enableOrientationSwitch() {
        playController.setBackVisible(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playController.switchToFullScreen();
        } else {
            playController.switchToSmallScreen();
        }
    }

    public void setAutoSwitchOrientationWhenClickSurface(boolean autoSwitchOrientation) {
        this.autoSwitchOrientation = autoSwitchOrientation;
    }

    @Override
    public final void onSeekComplete() {
        playController.dismissSeekLoading();
    }

    private PlayerInitListener playerInitListener;

    public void setPlayerInitListener(PlayerInitListener listener) {
        playerInitListener = listener;
    }

    public DTPlayParaItem getDTPlayParaItem() {
        return presenter.getPlayParaItem();
    }

    /**
     * Bridges gestures from PlayGestureLayout to the presenter and controller, reading this view's
     * state on every call.
     */
    private final class PlayControllerCallback implements PlayGestureLayout.GestureCallback {

        @Override
        public final void seekTo(long position) {
            // The long position is narrowed to int, so values above Integer.MAX_VALUE do not
            // survive the cast.
            presenter.seekTo((int) position);
            playController.showLoading();
        }

        @Override
        public final long getDuration() {
            return presenter.getDuration();
        }

        @Override
        public final long getCurrentPosition() {
            return presenter.getCurrentPosition();
        }

        @Override
        public final boolean canGesture() {
            // For play type 1, gestures are allowed unless the controller reports a playing state.
            // For any other type, including the on-demand view's 0, they follow
            // presenter.isPrepared.
            boolean isPlayerPrepared = true;
            if (getPlayType() != 1) {
                isPlayerPrepared = presenter.isPrepared();
            } else {
                if (playController.isPlayingState()) {
                    isPlayerPrepared = false;
                }
            }
            return isPlayerPrepared;
        }

        @Override
        public final boolean isPlayable() {
            // Whether gesture seeking is allowed is left to the subclass's isSeekSupported.
            return isSeekSupported();
        }

        @Override
        public final void hideControls() {
            // Same tap logic as the VR listener, with one difference: while a definition switch is
            // running, the bar is shown instead of being hidden.
            if (!playController.isSeekVisible() && !playController.isSwitchVisible()) {
                if (!playController.isSwitchingDefinition() && playController.isControlsShowing()) {
                    if (autoSwitchOrientation) {
                        if (playController.isNetworkError()) {
                            presenter.onPlayEnded();
                        } else {
                            presenter.release();
                        }
                    } else {
                        playController.hideControls();
                    }
                } else {
                    showControlBar();
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the controller shows a network error, the parent is told not to intercept touches;
        // on every other event interception is allowed again.
        getParent().requestDisallowInterceptTouchEvent(playController.isNetworkError());
        return super.onInterceptTouchEvent(ev);
    }

    public void setControllerBarVisibilityListener(ControllerBarVisibilityListener listener) {
        playController.setControllerBarVisibilityListener(listener);
    }

    public void setNetworkChangeListener(NetworkChangeListener listener) {
        presenter.setNetworkChangeListener(listener);
    }



    public void setHasLocked(boolean flag) {
        presenter.setPlayWhenReady(flag);
    }


    /**
     * Only its presence is checked, in the share-image branch of onClick.
     */
    private ShareListener shareListener;

    public void setShowShareListener(ShareListener listener) {
        shareListener = listener;
    }

    /**
     * Declares no methods; setShowShareListener only stores it.
     */
    public interface ShareListener {

    }

    /**
     * Declares no methods; setNetworkChangeListener passes it straight to the presenter.
     */
    public interface NetworkChangeListener {

    }

    /**
     * Declares no methods; setControllerBarVisibilityListener passes it straight to the
     * controller.
     */
    public interface ControllerBarVisibilityListener {

    }


}
