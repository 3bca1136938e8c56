/*
 * Live-match player view built on BfPlayerView. setMatchInfo creates a LivePlayPresenter for the
 * match and its streams, and clicks then go either to that presenter or to an
 * OnMatchLivePlayFragmentListener for sharing. Seeking is disabled and progress callbacks are
 * ignored. When the player is prepared or the control bar is shown, the current item's live
 * streams decide whether the controller offers a stream switch. Several methods cast context to
 * Activity, so the view must sit in an Activity.
 */
package com.pelrorex.club.player.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import bf.cloud.android.base.BFVRConst;

import com.pelrorex.club.common.bean.BaseMatch;
import com.pelrorex.club.common.bean.MatchMoreStream;
import com.pelrorex.club.common.bean.WebItem;
import com.pelrorex.club.common.utils.TimeUtils;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.player.R;
import com.pelrorex.club.player.cloud.presenter.LivePlayPresenter;
import com.pelrorex.club.player.player.BasePlayer;

import java.lang.ref.WeakReference;
import java.util.List;

public class BfLivePlayerView extends BfPlayerView {
    private OnMatchLivePlayFragmentListener listener;
    /**
     * False until applyStreamSwitch first sees a dual-stream result; once true it stays true, so
     * the control bar is shown this way only once.
     */
    boolean liveStarted;

    public BfLivePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BfLivePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BfLivePlayerView(Context context) {
        super(context);
    }

    @Override
    protected final void init(Context context) {
        super.init(context);
        //设置播放控制面板表现
        playController.setSeekBarEnabled(false);
        playController.setLiveLayout(true, false);
        playController.setDownloadVisible(false);
        playController.setShareVisible(true);
        playController.setMaskUrl(maskUrl);
    }

    /**
     * onClick, onConfigurationChanged and handleBackPressed use presenter without a null check, so
     * they rely on it being set, as this method does.
     */
    public void setMatchInfo(BaseMatch match, List<MatchMoreStream> streams) {
        // The context must be an Activity or this cast fails; the presenter holds it only through
        // a WeakReference.
        presenter = new LivePlayPresenter(new WeakReference<Activity>((Activity) context), this, match, streams);

        ((LivePlayPresenter) presenter).bindVideoView();
        //设置标题
        playController.setTitle(match.getTitle());
        presenter.setSurfaceView(surfaceView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                && !presenter.isRetrying()
                && presenter.getCurrentWebItem() != null
                && presenter.getCurrentWebItem().isVR()) {
        }
    }

    @Override
    public void onClick(View v) {
        Logger.debug("BfLivePlayerView", "xyz onClick() id="+v.getId());
        // The base handling runs first and the branches below add the live-specific actions. Share
        // buttons are forwarded only when a listener has been set.
        super.onClick(v);
        if (v.getId() == R.id.small_ctrl_shared_img
                || v.getId() == R.id.play_ctrl_completion_share_img) {
            if (listener != null) {
                listener.onClickShareItem();
            }
        } else if (v.getId() == R.id.play_ctrl_mask_play_img
                || v.getId() == R.id.play_ctrl_completion_retry_img ||
                v.getId() == R.id.play_ctrl_failed_retry_layout) {
            // Mask play, completion retry and failure retry all restart the presenter's current
            // item with the same arguments.
            presenter.startPlay(presenter.getCurrentWebItem(), true, -1,0);
        } else if (v.getId() == R.id.full_ctrl_vr_mode_button) {
            if (presenter.switchVrMode()) {
                playController.refreshControls();
            }
        } else if (v.getId() == R.id.full_ctrl_danmu_button) {
            // 弹幕开关
        } else if (v.getId() == R.id.play_ctrl_share_webchat_layout) {
            if (listener != null) {
                listener.onClickShareWebChat();
            }
        } else if (v.getId() == R.id.play_ctrl_share_webchat_friends_circle_layout) {
            if (listener != null) {
                listener.onClickShareWebChatFriendCircle();
            }
        } else if (v.getId() == R.id.play_ctrl_share_qq_layout) {
            if (listener != null) {
                listener.onClickShareQQ();
            }
        } else if (v.getId() == R.id.play_ctrl_share_qq_zone_layout) {
            if (listener != null) {
                listener.onClickShareQQZone();
            }
        } else if (v.getId() == R.id.play_ctrl_share_weibo_layout) {
            if (listener != null) {
                listener.onClickShareWeibo();
            }
        }
    }

    @Override
    protected final boolean isSeekSupported() {
        return false;
    }

    @Override
    protected int getPlayType() {
        return 1;
    }

    public void setListener(OnMatchLivePlayFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onPlayerPrepared( BasePlayer player) {
        super.onPlayerPrepared(player);
        // Checks the live streams again now that playback is ready, which may update the stream
        // switch and show the control bar.
        handleBackPressed();
    }

    @Override
    public final void onPlayerStopped() {
        super.onPlayerStopped();
        // Only when the screen is currently landscape is the Activity forced back to portrait.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public final void onProgress(long curr, long total) {
    }

    private void applyStreamSwitch(boolean isDualStream, boolean isVR) {
        playController.updateStreamSwitch(isDualStream, isVR);
        // liveStarted is set before showControlBar because showControlBar calls handleBackPressed,
        // which calls back into this method. With the flag already true, the second pass skips
        // this block instead of recursing.
        if (!liveStarted && isDualStream) {
            liveStarted = true;
            showControlBar();
        }
    }

    @Override
    protected final void showControlBar() {
        handleBackPressed();
        super.showControlBar();
    }

    @Override
    public final void setVrState(boolean vr, BFVRConst.ControlMode controlMode, BFVRConst.EyeNum eyeSize) {
        super.setVrState(vr, controlMode, eyeSize);
    }

    /**
     * Treats the current item's first two live streams as small and big. It reads stream_tm of the
     * stream that is not current: big when small is current, otherwise small. Once TimeUtils.now()
     * passes that time, it offers a switch only if exactly one of the two is VR. Example: small is
     * current, big has stream_tm 100, and now is 150. Since 150 > 100, if small is not VR and big
     * is, applyStreamSwitch(true, item.isVR()) runs and true is returned.
     */
    private boolean handleBackPressed() {
        boolean shouldChange = false;
        WebItem item = presenter.getCurrentWebItem();
        if (item == null
                || item.getLiveStreams() == null
                || item.getLiveStreams().size() == 0) {
            return false;
        }
        if (item.getLiveStreams().size() == 1) {
            applyStreamSwitch(false, false);
        } else {
            MatchMoreStream smallStream = (MatchMoreStream) item.getLiveStreams().get(0);
            MatchMoreStream bigStream = (MatchMoreStream) item.getLiveStreams().get(1);
            float time = item.getCurrentLiveStream().equals(smallStream) ? (float) bigStream.getStream_tm() : smallStream.getStream_tm();
            if (TimeUtils.now() > time) {
                shouldChange = (smallStream.isVR() != bigStream.isVR());
                applyStreamSwitch(shouldChange, item.isVR());
                return true;
            }
        }
        // Also reached when the switch time has not passed yet, and then the controller is left
        // unchanged.
        return false;
    }

    @Override
    public final void pause() {
        super.pause();
        playController.refreshControls();
    }

    /**
     * Callbacks for the share buttons, each invoked from onClick only when a listener has been set
     * through setListener.
     */
    public interface OnMatchLivePlayFragmentListener {
        void onClickShareItem();

        void onClickShareWebChat();

        void onClickShareWebChatFriendCircle();

        void onClickShareQQ();

        void onClickShareQQZone();

        void onClickShareWeibo();
    }
}
