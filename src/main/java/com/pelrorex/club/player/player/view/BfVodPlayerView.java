/*
 * Builds the on-demand player view. It creates a VodPlayPresenter before the base setup runs, then
 * configures the controller with seek bar, title and share views and hands the presenter the
 * surface. It adds seek-bar dragging, a progress display, and click handling for collect, next,
 * menu, replay and five share targets. Those clicks go to an optional fragment listener after the
 * base click handling. reset swaps in a fresh surface and registers it with the presenter before
 * the base reset.
 */
package com.pelrorex.club.player.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.pelrorex.club.common.bean.WebItem;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.player.R;
import com.pelrorex.club.player.cloud.presenter.VodPlayPresenter;
import com.pelrorex.club.player.player.BasePlayer;

import java.lang.ref.WeakReference;

public class BfVodPlayerView extends BfPlayerView implements SeekBar.OnSeekBarChangeListener {

    private boolean supportSeek = true;

    public BfVodPlayerView(Context context) {
        super(context);
    }

    public BfVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BfVodPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs inside the base constructor, before supportSeek receives its initial true value. The
     * presenter must exist before super.init, and the surface only exists after it, which fixes
     * this order.
     */
    @Override
    protected final void init(Context context) {
        // The cast requires an Activity context.
        presenter = new VodPlayPresenter(new WeakReference<Activity>((Activity)context), this);

        super.init(context);

        playController.setSeekHidden(false, true);
        playController.setSeekBarListener(this);
        playController.setTitleVisible(true);
        playController.setShareVisible(true);

        // maskUrl has not been assigned yet during construction, so the controller receives null
        // here; setMaskUrl supplies the value later.
        playController.setVideoUrl(maskUrl);

        presenter.setSurfaceView(surfaceView);
    }

    @Override
    protected final boolean isSeekSupported() {
        return supportSeek;
    }

    public void setSupportSeek(boolean supportSeek) {
        this.supportSeek = supportSeek;
    }

    @Override
    protected int getPlayType() {
        // A type of 0 makes the base gesture callback gate gestures on presenter.isPrepared.
        return 0;
    }

    @Override
    public final void reset() {
        // The presenter receives the new surface before the base reset runs.
        resetSurface();

        presenter.setSurfaceView(surfaceView);

        super.reset();
    }


    @Override
    public void onClick(View v) {
        Logger.debug("BfVodPlayerView", "dev onClick() id=" + v.getId());
        super.onClick(v);
        if (v.getId() == R.id.full_ctrl_collect_img) {
            if (sourceListener != null) {
                // The collect state sent to the listener is read from the controller's lock flag.
                boolean isCollected = playController.isLocked();
                sourceListener.onCollectChanged(isCollected);
            }
        } else if (v.getId() == R.id.full_ctrl_next_img) {
            if (sourceListener != null) {
                sourceListener.onClickNextItem(webItem);
            }
        } else if (v.getId() == R.id.small_ctrl_shared_img || v.getId() == R.id.play_ctrl_completion_share_img) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                playController.showControlsTimed();
            } else if (sourceListener != null) {
            }
        } else if (v.getId() == R.id.play_ctrl_mask_play_img
                || v.getId() == R.id.play_ctrl_completion_retry_img
                || v.getId() == R.id.play_ctrl_failed_retry_layout) {
            onClickPlayButton();
        } else if (v.getId() == R.id.full_ctrl_seq_menu_text) {
            playController.hideControls();
            if (sourceListener != null) {
                sourceListener.onClickMenuBtn();
            }
        } else if (v.getId() == R.id.play_ctrl_share_webchat_layout) {
            // Each share target notifies the listener if one is set, then ends playback through
            // the presenter whether or not a listener exists.
            if (sourceListener != null) {
                sourceListener.onClickShareWebChat();
            }
            playController.isSwitchVisible();
            presenter.onPlayEnded();
        } else if (v.getId() == R.id.play_ctrl_share_webchat_friends_circle_layout) {
            if (sourceListener != null) {
                sourceListener.onClickShareWebChatFriendCircle();
            }
            playController.isSwitchVisible();        presenter.onPlayEnded();
        } else if (v.getId() == R.id.play_ctrl_share_qq_layout) {
            if (sourceListener != null) {
                sourceListener.onClickShareQQ();
            }
            playController.isSwitchVisible();
            presenter.onPlayEnded();
        } else if (v.getId() == R.id.play_ctrl_share_qq_zone_layout) {
            if (sourceListener != null) {
                sourceListener.onClickShareQQZone();
            }
            playController.isSwitchVisible();
            presenter.onPlayEnded();
        } else if (v.getId() == R.id.play_ctrl_share_weibo_layout) {
            if (sourceListener != null) {
                sourceListener.onClickShareWeibo();
            }
            playController.isSwitchVisible();
            presenter.onPlayEnded();
        }
    }

    private void onClickPlayButton() {
        Logger.debug("BfVodPlayerView", "onClickPlayButton webItem = " + webItem);
        // For example, with webItem null and a listener set nothing happens; with no listener,
        // startPlay runs even when webItem is null.
        if (webItem != null || sourceListener == null) {
            presenter.startPlay(webItem, true, -1, 0);
        }
    }


    public interface VideoPlayerFragmentListener {
        /**
         * click menu button
         */
        void onClickMenuBtn();

        /**
         * if video is collected or not
         */
        void onCollectChanged(boolean isCollected);

        /**
         * click next button
         */
        void onClickNextItem(WebItem item);

        /**
         * start share action
         */
        void onClickShareWebChat();
        /**
         * Like onClickShareWebChat, each of these is called from the matching share layout click.
         */
        void onClickShareWebChatFriendCircle();
        void onClickShareQQ();
        void onClickShareQQZone();
        void onClickShareWeibo();
    }

    /**
     * Optional; every use in onClick is null-checked.
     */
    private VideoPlayerFragmentListener sourceListener;

    public void setVideoPlayerFragmentListener(VideoPlayerFragmentListener listener) {
        sourceListener = listener;
    }

    /**
     * The second argument becomes the controller's title, and the mask value is stored for later
     * retries.
     */
    public void setMaskUrl(String maskUrl, String url) {
        this.maskUrl = maskUrl;
        if (playController != null) {
            playController.setTitle(url);
            playController.setVideoUrl(maskUrl);
        }
    }

    @Override
    public final void showControlBar() {
        // Shows controls only when they are hidden, unlike the base version, which calls
        // showControls every time.
        if (playController != null && !playController.isControlsShowing()) {
            playController.showControls();
        }
    }

    @Override
    public void setShowControllBarOnPlay(boolean showControlBarOnPlay) {
        super.setShowControllBarOnPlay(showControlBarOnPlay);
    }

    @Override
    public final void onPlayerPrepared(BasePlayer player) {
        super.onPlayerPrepared(player);
    }

    @Override
    public final void onPlayerStopped() {
        super.onPlayerStopped();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Playback stops when dragging starts and seeks to the bar's final progress value on
        // release.
        playController.showControls();
        presenter.seekTo(seekBar.getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        playController.showControls();
        presenter.stopPlayer();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change goes to the controller's buffer progress, whether it came from the user or
        // from code.
        playController.setBufferProgress(progress);
    }

    public void setMenuBtnEnable(boolean enable) {
        playController.setBackEnabled(enable);
    }

    public void setNextBtnEnable(boolean enable) {
        playController.setShareEnabled(enable);
    }

    @Override
    public final void onProgress(long progress, long duration) {
        // Both values are narrowed to int before reaching the controller.
        playController.setProgress((int) progress, (int) duration);
    }

    public void setCollectBtnClicked(boolean clicked) {
        if (playController != null) {
            playController.setHeaderHidden(clicked);
        }
    }


    public long getCurrentPosition() {
        return presenter.getCurrentPosition();
    }

    public long getDuration() {
        return presenter.getDuration();
    }

}
