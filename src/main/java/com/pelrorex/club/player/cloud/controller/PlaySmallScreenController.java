/*
 * Small-screen player controls. The base class gets the layout and screen type, and the
 * constructor fills the container with the root view and looks up the seek bar, time texts,
 * buttons and the top and bottom bars. Progress calls drive the texts and seek bar. Show and
 * dismiss animate the two bars, with controlBar visibility following. One click listener serves
 * every button. Many interface calls have empty bodies or return false here, and lock and live
 * mode are kept only as flags. Screen types 1 and 2 start with back, share and title hidden, and
 * type 2 never shows the top bar.
 */
package com.pelrorex.club.player.cloud.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import bf.cloud.android.base.BFVRConst;

import com.pelrorex.club.common.bean.DefinitionDisplay;
import com.pelrorex.club.common.utils.AppUtil;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.player.R;
import com.pelrorex.club.player.cloud.util.PlayerUtils;

import java.util.ArrayList;

final class PlaySmallScreenController extends BasePlayController {

    private TextView positionText;
    private TextView durationText;
    private SeekBar seekBar;
    private View fullscreenButton;
    private View controlBar;
    private ImageView playPauseButton;
    private View backButton;
    private TextView titleText;
    private Context context3;
    private boolean playLocked;
    private View bottomBar;
    private View topBar;
    private boolean liveEnded;
    private View shareButton;
    private int screenType;

    @SuppressLint("InflateParams")
    PlaySmallScreenController(Context context, ViewGroup container, int screenType) {
        super(context, R.layout.play_controller_small_layout, screenType);
        // This log still uses the TAG set by the base class; the new tag applies from the next
        // line on.
        Logger.debug(TAG, "PlaySmallScreenController");
        TAG = "PlaySmallScreenController";
        context3 = context;
        this.screenType = screenType;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        // The root fills the container and is added to it here. PlayController removes it again on
        // the next screen switch.
        container.addView(rootView);
        positionText = (TextView) rootView.findViewById(R.id.play_ctrl_small_pos);
        durationText = (TextView) rootView.findViewById(R.id.play_ctrl_small_dur);
        seekBar = (SeekBar) rootView.findViewById(R.id.play_ctrl_small_seekbar);
        fullscreenButton = rootView.findViewById(R.id.play_ctrl_small_change2fullscreen_img);
        controlBar = rootView.findViewById(R.id.play_ctrl_small_ctrlbar_layout);
        playPauseButton = (ImageView) rootView.findViewById(R.id.play_ctrl_small_play_pause_img);
        backButton = rootView.findViewById(R.id.small_ctrl_back_img);
        titleText = (TextView) rootView.findViewById(R.id.play_ctrl_small_title_text);
        topBar = rootView.findViewById(R.id.small_ctrl_controller_top_bar);
        bottomBar = rootView.findViewById(R.id.small_ctrl_controller_bottom_bar);
        shareButton = rootView.findViewById(R.id.small_ctrl_shared_img);
        // Both checks read the same value, because the field was just set from the parameter.
        if (this.screenType == 1 || screenType == 2) {
            backButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            titleText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    @Override
    public final void setOnClickListener(View.OnClickListener listener) {
        // The base class receives the listener too. One listener serves all four buttons here, so
        // it must tell them apart by the clicked view.
        super.setOnClickListener(listener);
        shareButton.setOnClickListener(listener);
        fullscreenButton.setOnClickListener(listener);
        backButton.setOnClickListener(listener);
        playPauseButton.setOnClickListener(listener);
    }

    @Override
    protected final void applyDefinition(DefinitionDisplay display) {
    }

    @Override
    public final void showPauseLayout() {
        Logger.debug(TAG, "showPauseLayout");
        playPauseButton.setImageResource(R.drawable.play_ctrl_small_play_);
    }

    @Override
    public final void showPlayingLayout() {
        Logger.debug(TAG, "showPlayingLayout");
        // Unlike showPauseLayout, this calls the base version before swapping the icon.
        super.showPlayingLayout();
        playPauseButton.setImageResource(R.drawable.play_ctrl_small_pause);
    }

    @Override
    public final void updateProgress(int position, int duration) {
        positionText.setText(PlayerUtils.formatTime(position));
        durationText.setText(PlayerUtils.formatTime(duration));
        // Max is set before progress, because SeekBar clamps progress to the current max. Example:
        // updateProgress(30, 120) puts the thumb a quarter along, with secondary progress equal to
        // the position.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        seekBar.setSecondaryProgress(position);
    }

    @Override
    public final void updatePosition(int position) {
        // Only the position text changes; the seek bar keeps its value until the next
        // updateProgress.
        positionText.setText(PlayerUtils.formatTime(position));
    }

    @Override
    public final void setTitle(String title) {
        // The title is shown only for screen type 1 and a non-empty string; otherwise the current
        // text and visibility stay as they are.
        if (screenType == 1 && !TextUtils.isEmpty(title)) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void dismissController() {
        // The top bar is animated only while visible, so a top bar already set GONE by
        // showController gets no exit animation.
        if (topBar.getVisibility() == View.VISIBLE) {
            Animation tAni = AnimationUtils.loadAnimation(context3, R.anim.play_ctrl_top_out);
            topBar.startAnimation(tAni);
        }
        Animation bAni = AnimationUtils.loadAnimation(context3, R.anim.play_ctrl_bottom_out);
        bAni.setAnimationListener(new Animation.AnimationListener() {
            public final void onAnimationStart(Animation animation) {
            }

            // controlBar goes GONE only when the bottom animation ends, so isControllerShown stays
            // true while it plays.
            public final void onAnimationEnd(Animation animation) {
                controlBar.setVisibility(View.GONE);
            }

            public final void onAnimationRepeat(Animation animation) {
            }
        });
        bottomBar.startAnimation(bAni);
    }

    @Override
    public final void showController() {
        // controlBar is made visible before the animations start, so they run on a shown bar.
        controlBar.setVisibility(View.VISIBLE);
        if (screenType != 2) {
            if (screenType == 1) {
                // Type 1 sets a 40 dp bottom padding on the top bar each time the bar is shown.
                topBar.setPadding(0, 0, 0, AppUtil.dip2px(context3, 40));
            }
            // liveEnded is set by enterLiveMode; from then on the top bar is hidden instead of
            // animated in.
            if (!liveEnded) {
                Animation tAni = AnimationUtils.loadAnimation(context3, R.anim.play_ctrl_top_in);
                topBar.startAnimation(tAni);
            } else {
                topBar.setVisibility(View.GONE);
            }
        } else {
            topBar.setVisibility(View.GONE);
        }

        Animation bAni = AnimationUtils.loadAnimation(context3, R.anim.play_ctrl_bottom_in);
        bottomBar.startAnimation(bAni);
    }

    @Override
    public final void setVrMode(boolean mode, BFVRConst.ControlMode controlMode, BFVRConst.EyeNum eyeNum) {
    }

    @Override
    public final void setEyeModeType(int mode) {
    }

    @Override
    public final void release() {
    }

    @Override
    public final boolean isControllerShown() {
        // View.isShown is true only if the bar and all its ancestors are visible and it is
        // attached to a window.
        return controlBar.isShown();
    }

    @Override
    public final boolean isLocked() {
        return playLocked;
    }

    @Override
    public final void setLocked(boolean locked) {
        // Only the flag changes; no view is altered for the locked state.
        playLocked = locked;
    }

    @Override
    public final void setHeaderHidden(boolean visible) {
    }

    @Override
    public final void setBackHidden(boolean visible) {
    }

    @Override
    public final void setTitleHidden(boolean visible) {
    }

    @Override
    public final void setSeekBarState(boolean locked, boolean visible) {
        // INVISIBLE keeps the space of the seek bar and both texts. The enabled state is set only
        // in the visible branch, so a hidden bar keeps its previous one.
        if (locked) {
            seekBar.setVisibility(View.INVISIBLE);
            positionText.setVisibility(View.INVISIBLE);
            durationText.setVisibility(View.INVISIBLE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
            positionText.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            seekBar.setEnabled(visible);
        }
    }

    @Override
    public final void showDefinitionList(ArrayList<DefinitionDisplay> definition) {
    }

    @Override
    public final void setSwitchState(boolean enabled, boolean visible) {
    }

    @Override
    public final void setShareVisible(boolean visible) {
        if (shareButton != null) {
            shareButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void setBackVisible(boolean visible) {
        if (backButton != null) {
            backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final boolean isDefinitionListShown() {
        return false;
    }

    @Override
    public final boolean isMoreLayoutShown() {
        return false;
    }

    @Override
    public final void setProgressEnabled(boolean show) {
    }

    @Override
    public final void setOnControllerListener(IPlayController.OnControllerListener listener) {
    }

    @Override
    public final void showMoreLayout() {
    }

    @Override
    public final void setTopBarHidden(boolean hidden) {
    }

    @Override
    public final boolean isVolumeLayoutShown() {
        return false;
    }

    @Override
    public final boolean isBrightnessLayoutShown() {
        return false;
    }

    @Override
    public final void enterLiveMode() {
        liveEnded = true;
    }
}
