/*
 * Drives the player's overlay layers inside one inflated view tree: the cover mask, the startup
 * loading panel, the small seek-loading strip, the definition-switch banner, and the failure,
 * completion, mobile-network and no-network panels obtained through PlayerUtils.inflateStub. Each
 * show method first hides the layers that must not stay on screen beside it, then makes its own
 * layer visible and wires that layer's buttons to the one click listener held here. The stub
 * panels get their child lookups and listeners only when their show method runs, so
 * setOnClickListener must come before those calls, because each panel copies the listener held at
 * that moment. The current definition and the playback URL are kept for callers to read back.
 */
package com.pelrorex.club.player.cloud.controller;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrorex.club.common.bean.DefinitionDisplay;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.player.R;
import com.pelrorex.club.player.cloud.util.PlayerUtils;

/**
 * Base for the player overlay controllers. One inflated root holds the mask, the loading, failure,
 * completion and network layers, and the show methods hide the other layers before showing their
 * own. Subclasses must provide applyDefinition.
 */
abstract class BasePlayController implements IPlayController {
    /**
     * Log tag for every debug message here; it is static and not final, so one value is shared by
     * all instances.
     */
    protected static String TAG = "BasePlayController";

    // 网络信息显示
    private TextView netSpeedText;
    /**
     * Last definition given to setDefinition (non-null only), showSwitchDefinitionInfo or a
     * non-null updateSwitchDefinitionState; null until one of these runs.
     */
    private DefinitionDisplay currentDefinition;

    private Context context;

    // 缓冲页面
    private View initLoadingView;
    private TextView initLoadingText;
    /**
     * Inflated without a parent, so it is attached nowhere until a caller adds getRootView() to a
     * container; every view lookup in this class searches this tree.
     */
    protected ViewGroup rootView;
    private View liveCompletionView;
    private View vodCompletionView;
    private View hdCloudLayout;
    /**
     * Read only by showLoadingLayout to choose between the cloud layout and the plain loading
     * text; starts false.
     */
    protected boolean hdCloudMode;

    private View feedbackView;
    private EditText mobileNoEdit;
    private View mobileNetworkView;
    private View noNetworkView;

    private View seekLoadingLayout;
    private TextView seekLoadingText;
    private TextView seekRateText;
    private ProgressBar seekProgressBar;

    /**
     * Shared listener handed to every button this class wires; buttons wired before
     * setOnClickListener runs get null.
     */
    private View.OnClickListener clickListener;

    // 切换清晰度
    private TextView switchDefinitionText;
    protected View maskLayout;
    private ImageView maskImage;
    private View maskPlayButton;

    // 播放类型，直播或者点播
    private int playerType = 0;
    /**
     * Stored for callers through setUrl and getUrl; nothing else here reads it.
     */
    private String url;

    public BasePlayController(Context context, int layoutId, int playerType) {
        this.context = context;
        this.playerType = playerType;
        // initMaskViews reads rootView, so inflating must happen first; calling it earlier would
        // look views up on a null root.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
        // 背景封面图
        initMaskViews();
        // 缓冲页面
        initLoadingView = rootView.findViewById(R.id.play_ctrl_init_loading);
        initLoadingText = (TextView) rootView.findViewById(R.id.play_ctrl_initloading_text);
        hdCloudLayout = rootView.findViewById(R.id.play_ctrl_initloading_hd_cloud_layout);
        netSpeedText = (TextView) rootView.findViewById(R.id.play_ctrl_initloading_net_speed_text);
        seekRateText = (TextView) rootView.findViewById(R.id.play_ctrl_small_seekloading_rxbates_text);
        seekLoadingLayout = rootView.findViewById(R.id.play_ctrl_small_seekloading_layout);
        seekLoadingText = (TextView) rootView.findViewById(R.id.play_ctrl_small_seekloading_into_text);
        seekProgressBar = (ProgressBar) rootView.findViewById(R.id.play_ctrl_seek_loading_progressbar);
        switchDefinitionText = (TextView) rootView.findViewById(R.id.play_ctrl_switch_definition_text);
    }

    public final DefinitionDisplay getDefinition() {
        return currentDefinition;
    }

    @Override
    public final ViewGroup getRootView() {
        return rootView;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
        // maskPlayButton is found in the constructor, so it gets the listener at once; the stub
        // panels pick up clickListener only the next time their show methods run.
        maskPlayButton.setOnClickListener(l);
    }

    @Override
    public void showPrepareLayout(String imageUrl) {
        Logger.debug(TAG, "showMaskLayout");
        // Clears the seek strip, the switch-definition banner and the startup loading panel, but
        // leaves the failure, completion and network panels as they are.
        dismissSeekLoadingLayout();

        resetLayoutsUnused();
        dismissInitLoadingLayout();

        maskLayout.setVisibility(View.VISIBLE);
        // With a null or empty URL the mask image keeps whatever drawable it already has;
        // otherwise the default mask drawable is passed to the loader along with the URL.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoaderManager.getInstance().displayImage(imageUrl, R.drawable.play_ctrl_default_mask, maskImage);
        }
    }

    public void hideMaskLayout() {
        if (maskLayout != null) {
            maskLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void showLoadingLayout() {
        Logger.debug(TAG, "showInitLoadingLayout");
        // Clears the mask, completion, network, feedback and switch-definition layers and the
        // controls; the seek strip is not touched here.
        hideMaskLayout();
        hideCompletionViews();
        hideNoNetworkView();
        dismissMobileNetLayout();
        hideFeedbackView();
        resetLayoutsUnused();

        hideControlsUnused();
        hideFailedUnused();
        initLoadingView.setVisibility(View.VISIBLE);
        // hdCloudMode is only read here, so a call to setLandscapeLocked takes effect the next time
        // this layout is shown.
        if (hdCloudMode) {
            hdCloudLayout.setVisibility(View.VISIBLE);
            initLoadingText.setVisibility(View.GONE);
        } else {
            hdCloudLayout.setVisibility(View.GONE);
            initLoadingText.setVisibility(View.VISIBLE);
        }
    }

    public final void dismissInitLoadingLayout() {
        Logger.debug(TAG, "dismissInitLoadingLayout");
        initLoadingView.setVisibility(View.GONE);
    }

    @Override
    public final void showSeekLoadingLayout() {
        Logger.debug(TAG, "showSeekLoadingLayout");
        seekLoadingLayout.setVisibility(View.VISIBLE);
        // Player type 2 leaves the progress bar with no indeterminate drawable; all other types
        // keep the layout's spinner.
        if (playerType == 2) {
            seekProgressBar.setIndeterminateDrawable(null);
        }
        // The text is reset on each call, replacing any switch-definition message that
        // showSwitchDefinitionInfo put in this strip.
        seekLoadingText.setText(R.string.loading_hard);
    }

    @Override
    public final void dismissSeekLoadingLayout() {
        Logger.debug(TAG, "dismissSeekLoadingLayout");
        seekLoadingLayout.setVisibility(View.GONE);
    }

    @Override
    public final void setVolume(float net_speed) {
        // Writes the value as a speed into whichever speed labels are on screen; isShown is true
        // only when a label and all its ancestors are visible, so labels in hidden panels are
        // skipped. Example: 128.5f becomes "128.5KB/s", and 64f becomes "64.0KB/s" because float
        // concatenation keeps one decimal.
        if (netSpeedText.isShown()) {
            netSpeedText.setText(net_speed + "KB/s");
        }
        if (seekRateText.isShown()) {
            seekRateText.setText(net_speed + "KB/s");
        }
    }

    @Override
    public void showPlayingLayout() {
        // Clears only the mask, loading, seek and network layers; the failure, completion and
        // feedback panels and the switch-definition banner stay as they are.
        hideMaskLayout();
        dismissInitLoadingLayout();
        dismissSeekLoadingLayout();
        hideNoNetworkView();
        dismissMobileNetLayout();
    }

    @Override
    public final void showErrorLayout(boolean liveMode, int errCode) {
        Logger.debug(TAG, "showFailedLayout");
        hideNoNetworkView();
        dismissMobileNetLayout();
        dismissSeekLoadingLayout();
        dismissInitLoadingLayout();
        hideMaskLayout();

        // Hides the controls and any feedback panel already on screen before the panel is shown
        // again.
        hideControlsUnused();
        hideFailedUnused();
        Logger.debug(TAG, "showFeedbackFailedView");
        // The child views are looked up after the stub call because they are only in rootView once
        // the feedback panel is in the tree; listeners are reattached on every call, so a listener
        // set later still reaches these buttons.
        feedbackView =
                PlayerUtils.inflateStub(rootView, R.id.play_ctrl_failed_feedback_viewStub,
                        R.id.play_ctrl_failed_feedback_subTree);
        if (feedbackView != null) {
            feedbackView.setVisibility(View.VISIBLE);

            // mobileNoEdit is assigned only here; getFeedbackPhoneNo and setFeedbackPhoneNo rely
            // on this by checking that feedbackView is visible before touching it.
            mobileNoEdit = (EditText) rootView.findViewById(R.id.play_ctrl_failed_mobile_no_text);
            rootView.findViewById(R.id.play_ctrl_failed_commit_button).setOnClickListener(clickListener);
            View replayView = rootView.findViewById(R.id.play_ctrl_failed_replay_view);
            View backView = rootView.findViewById(R.id.play_error_back_img);
            TextView failedTextView = (TextView) rootView.findViewById(R.id.play_ctrl_failed_feedback_text);
            failedTextView.setText(R.string.play_error_feedback);
            backView.setOnClickListener(clickListener);
            replayView.setOnClickListener(clickListener);
        }
    }

    public final String getFeedbackPhoneNo() {
        // Returns null before the feedback panel has been shown and while it is hidden; otherwise
        // the typed text, which may be empty.
        if (feedbackView != null && feedbackView.getVisibility() == View.VISIBLE) {
            return mobileNoEdit.getText().toString();
        }
        return null;
    }

    public final void setFeedbackPhoneNo(String phoneNum) {
        // A null number or a hidden panel leaves the field unchanged.
        if (phoneNum != null && feedbackView != null && feedbackView.getVisibility() == View.VISIBLE) {
            mobileNoEdit.setText(phoneNum);
        }
    }

    private void hideFeedbackView() {
        if (feedbackView != null) {
            feedbackView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setDefinition(DefinitionDisplay definition) {
        // The subclass hook runs first and also receives null. A null definition keeps
        // currentDefinition and shows the generic loading text; a non-null one with quality 0 or
        // 21 and above shows the switch text with its title. For example, quality 10 falls through
        // to the generic text, while quality 21 shows the title.
        applyDefinition(definition);
        if (definition != null) {
            currentDefinition = definition;
            if (definition.getQuality() == 0 || definition.getQuality() >= 21) {
                initLoadingText.setText(context.getString(R.string.switch_definition_to, definition.getTitle()));
                return;
            }
        }
        initLoadingText.setText(R.string.loading_hard);
    }

    protected abstract void applyDefinition(DefinitionDisplay definition);

    @Override
    public final void showCompletedLayout() {
        Logger.debug(TAG, "showCompletionLayout");
        hideMaskLayout();
        dismissSeekLoadingLayout();
        dismissInitLoadingLayout();
        resetLayoutsUnused();
        hideFailedUnused();
        hideControlsUnused();

        // Player type 1 shows the live completion panel; every other type shows the on-demand
        // panel with its text, retry and share buttons.
        if (playerType == 1) {
            liveCompletionView =
                    PlayerUtils.inflateStub(rootView, R.id.play_ctrl_completion_live_viewStub,
                            R.id.play_ctrl_completion_live_subTree);
            if (liveCompletionView != null) {
                liveCompletionView.setVisibility(View.VISIBLE);
            }
        } else {
            String text = context.getString(R.string.play_ctrl_completion_text);
            String retryText = context.getString(R.string.replay);

            Logger.debug(TAG, "showVodCompletionLayout");
            vodCompletionView =
                    PlayerUtils.inflateStub(rootView, R.id.play_ctrl_completion_viewStub, R.id.play_ctrl_completion_subTree);
            if (vodCompletionView != null) {
                vodCompletionView.setVisibility(View.VISIBLE);
                TextView textView = (TextView) vodCompletionView.findViewById(R.id.play_ctrl_completion_text);
                textView.setText(text);

                // Retry and share both go to the one shared listener, so that listener has to tell
                // them apart by the clicked view.
                vodCompletionView.findViewById(R.id.play_ctrl_completion_retry_img).setOnClickListener(clickListener);
                vodCompletionView.findViewById(R.id.play_ctrl_completion_share_img).setOnClickListener(clickListener);
                TextView replayText = (TextView) vodCompletionView.findViewById(R.id.play_ctrl_completion_retry_text);
                replayText.setText(retryText);
            }
        }
    }

    private void hideCompletionViews() {
        // isShown is also false when an ancestor is hidden; in that case the panel keeps its own
        // visibility.
        if (liveCompletionView != null && liveCompletionView.isShown()) {
            liveCompletionView.setVisibility(View.GONE);
        }
        if (vodCompletionView != null && vodCompletionView.isShown()) {
            vodCompletionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshPlayingLayout() {
    }

    @Override
    public final void showGuideLayout() {
        Logger.debug(TAG, "showMobileNetLayout");
        // Unlike the other show methods, this one leaves the seek strip and the switch-definition
        // banner as they are.
        hideMaskLayout();
        dismissInitLoadingLayout();
        hideCompletionViews();
        hideNoNetworkView();
        hideControlsUnused();
        hideFailedUnused();
        hideFeedbackView();
        mobileNetworkView =
                PlayerUtils.inflateStub(rootView, R.id.play_ctrl_mobile_network_viewStub, R.id.play_ctrl_mobile_network_subTree);
        if (mobileNetworkView != null) {
            mobileNetworkView.setVisibility(View.VISIBLE);
            // Listeners are set again on every call, replacing the ones from earlier calls.
            rootView.findViewById(R.id.play_ctrl_3g_continue_play_btn).setOnClickListener(clickListener);
            rootView.findViewById(R.id.play_ctrl_small_mobile_net_play_img).setOnClickListener(clickListener);
            ((CheckBox) rootView.findViewById(R.id.play_ctrl_3g_play_checkbox))
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Each toggle is written to PlayerUtils immediately, not when the
                            // continue button is pressed.
                            PlayerUtils.setMobileNetPlayChecked(isChecked);
                        }
                    });
        }
    }

    @Override
    public final void dismissGuideLayout() {
        dismissMobileNetLayout();
    }

    public final void dismissMobileNetLayout() {
        Logger.debug(TAG, "dismissMobileNetLayout");
        if (mobileNetworkView != null) {
            mobileNetworkView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void showErrorText(String message) {
        Logger.debug(TAG, "showNetWorkDisableView");
        hideMaskLayout();
        dismissInitLoadingLayout();
        dismissMobileNetLayout();
        hideFailedUnused();
        hideControlsUnused();
        // A null or empty message falls back to the default network text. The completion panel,
        // the seek strip and the switch banner are not hidden by this method.
        if (TextUtils.isEmpty(message)) {
            message = context.getString(R.string.network_disable_try_agine);
        }
        Logger.debug(TAG, "showNoNetworkLayout");
        noNetworkView =
                PlayerUtils.inflateStub(rootView, R.id.play_ctrl_no_network_viewStub, R.id.play_ctrl_no_network_subTree);
        if (noNetworkView != null) {
            noNetworkView.setVisibility(View.VISIBLE);

            View retryBtn = noNetworkView.findViewById(R.id.play_ctrl_failed_retry_layout);
            retryBtn.setOnClickListener(clickListener);
            View setBtn = noNetworkView.findViewById(R.id.play_ctrl_no_network_setting_layout);
            setBtn.setOnClickListener(clickListener);
            // 无网络显示
            TextView failedTextView = (TextView) noNetworkView.findViewById(R.id.play_ctrl_failed_setting_replay_text);
            failedTextView.setText(message);
        }
    }

    public final void hideNoNetworkView() {
        if (noNetworkView != null && noNetworkView.isShown()) {
            noNetworkView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSwitchDefinitionInfo(DefinitionDisplay newDefinition, boolean isSeek, boolean isClickSwitch) {
        Logger.debug(TAG, "showSwitchDefinitionLoadingView");
        // newDefinition is dereferenced on every branch, so it must not be null; it becomes the
        // current definition before any text is built.
        currentDefinition = newDefinition;
        if (isSeek) {
            seekLoadingLayout.setVisibility(View.VISIBLE);
            seekLoadingText.setText(context.getString(R.string.network_not_good_switch_definition_audio,
                    newDefinition.getTitle()));
        } else if (isClickSwitch) {
            seekLoadingText.setText(context.getString(R.string.switching_to_definition, newDefinition.getTitle()));
        } else {
            // This case uses the separate banner, which dismissSwitchDefinitionInfo and
            // updateSwitchDefinitionState later act on.
            switchDefinitionText.setVisibility(View.VISIBLE);
            switchDefinitionText.setText(Html.fromHtml("正在切换到<font color='#ff0000'>" + currentDefinition.getTitle()
                    + "</font>画质，请稍候..."));
        }
    }

    @Override
    public final void dismissSwitchDefinitionInfo() {
        Logger.debug(TAG, "dismissSwitchDefinitionInfo");
        if (switchDefinitionText.getVisibility() == View.VISIBLE) {
            switchDefinitionText.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateSwitchDefinitionState(boolean success, DefinitionDisplay param) {
        // A null param leaves everything unchanged. Otherwise the seek strip is closed and the
        // banner text is replaced, but the banner's visibility is not changed, so the result
        // appears only if the banner was already visible.
        if (param != null) {
            currentDefinition = param;
            if (seekLoadingLayout.getVisibility() == View.VISIBLE) {
                seekLoadingLayout.setVisibility(View.GONE);
            }
            Logger.debug(TAG, "updateSwitchDefinitionState");
            if (success) {
                switchDefinitionText.setText(Html.fromHtml("成功切换到<font color='#ff0000'>" + param.getTitle() + "</font>画质"));
            } else {
                switchDefinitionText.setText("切换清晰度失败");
            }
        }
    }

    @Override
    public void setLocked(boolean locked) {
    }

    @Override
    public final void setLandscapeLocked(boolean hdCloudMode) {
        this.hdCloudMode = hdCloudMode;
    }

    // the stopped player shows the completion layout
    @Override
    public void showStoppedLayout() {
        showCompletedLayout();
    }

    @Override
    public final void setUrl(String url) {
        this.url = url;
    }

    @Override
    public final String getUrl() {
        return url;
    }

    // Hooks the show methods call to clear the layers they do not list themselves.
    private void resetLayoutsUnused() {
        dismissSwitchDefinitionInfo();
    }

    private void hideControlsUnused() {
        dismissController();
    }

    private void hideFailedUnused() {
        hideFeedbackView();
    }

    /**
     * The layout must contain the mask, image and play-button ids: hideMaskLayout checks
     * maskLayout for null, but showPrepareLayout and setOnClickListener use these fields directly.
     */
    protected final void initMaskViews() {
        maskLayout = rootView.findViewById(R.id.play_ctrl_mask_layout);
        maskImage = (ImageView) rootView.findViewById(R.id.play_ctrl_mask_img);
        maskPlayButton = rootView.findViewById(R.id.play_ctrl_mask_play_img);
    }

}
