/*
 * Wraps a BFCloudPlayer and an optional VideoViewSurfaceView so that callers drive playback and
 * the VR display through one object. Subclasses must create the player and register
 * videoSizeChangedListener in their constructors, because every playback method here uses player
 * without a null check. Render, eye and control modes are kept in fields, so they can be set
 * before a view exists. refreshVideoView pushes the control and render modes into the view when
 * one is attached or when those modes change. Most of the playback methods simply pass the call on
 * to the player.
 */
package com.pelrorex.club.player.player;

import android.content.Context;
import android.view.MotionEvent;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.base.BFYConst;
import bf.cloud.android.components.mediaplayer.IVideoView;
import bf.cloud.android.components.mediaplayer.VideoViewSurfaceView;
import bf.cloud.android.playutils.BFCloudPlayer;
import bf.cloud.android.playutils.DecodeMode;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public abstract class BasePlayer {
    protected final String TAG = BasePlayer.class.getSimpleName();

    protected Context context;
    private BFVRConst.RenderMode renderMode;
    private BFVRConst.EyeNum eyeNum;
    private BFVRConst.ControlMode controlMode;
    /**
     * Final and always -1, so setVideoView passes the same value to every view that is attached.
     */
    private final float aspectRatio = -1;
    private BFCloudPlayer.RATIO_TYPE ratioType;

    private IVideoView.DegreeChangedListener degreeChangedListener;

    protected VideoViewSurfaceView videoView;
    protected bf.cloud.android.playutils.BFCloudPlayer player;
    protected IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;

    private int videoWidth;
    private int videoHeight;

    /**
     * Starts from the BFYConst defaults and leaves player null; a subclass constructor fills
     * player in.
     */
    public BasePlayer(Context context){
        this.context = context;
        renderMode = BFYConst.DEFAULT_VIDEO_RENDER_MODE;
        eyeNum = BFYConst.DEFAULT_EYES_MODE;
        controlMode = BFYConst.DEFAULT_FULL_SIGHT_CONTROL_MODE;
        ratioType = BFCloudPlayer.RATIO_TYPE.TYPE_ORIGENAL;;

        degreeChangedListener = null;

        videoView = null;
        player = null;

        // Stores the reported size, then forwards the size read back from mp (not the callback
        // arguments) to the current view, if there is one; stop resets the stored size to 0.
        videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                videoWidth = width;
                videoHeight = height;
                if(null != videoView) {
                    videoView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                };
            }
        };
    }

    // ============================initial set =========================
    public final void setVideoView(VideoViewSurfaceView videoView) {
        this.videoView = videoView;
        // The player gets the view before the null check, so passing null also hands null to the
        // player; player itself must already be set by the subclass.
        player.setVideoView(this.videoView);
        if (null != videoView) {
            // Applies the cached control and render modes first, so a view attached after those
            // setters ran still picks them up.
            refreshVideoView();
            if (null != degreeChangedListener) {
                this.videoView.registDegreeChangedListener(degreeChangedListener);
            }
            this.videoView.setVideoAspectRatio(aspectRatio);
        }
    }

    public final VideoViewSurfaceView getVideoView() {
        return videoView;
    }

    public final void handleTouch(MotionEvent event) {
        if (null != videoView) {
            videoView.onTouch(event);
        }
    }

    public final void setHeadTrackOrientation(int orientation) {
        if (null != videoView) {
            videoView.setHeadtrackOrigentation(orientation);
        }
    }

    // ========================render mode=======================
    public final BFVRConst.RenderMode getRenderMode() {
        return renderMode;
    }

    /**
     * With no view attached only the field changes; setVideoView applies the value later through
     * refreshVideoView.
     */
    public final void setRenderMode(BFVRConst.RenderMode renderMode) {
        this.renderMode = renderMode;
        if (null != videoView) {
            refreshVideoView(); // 切换vr的是否显示
        }
    }

    // =========================eye num========================
    public final BFVRConst.EyeNum getEyeNum() {
        return eyeNum;
    }

    public final void setEyeNum(BFVRConst.EyeNum eyeNum) {
        this.eyeNum = eyeNum;
        if (null != videoView) {
            videoView.setEyesMode(this.eyeNum);
        }
    }
    // ============================singal control mode ===================
    public final BFVRConst.ControlMode getControlMode() {
        return controlMode;
    }

    public final void setControlMode(BFVRConst.ControlMode controlMode) {
        this.controlMode = controlMode;
        if (null != videoView) {
            refreshVideoView(); // 切换全景的是否显示
        }
    }

    // ============================player control===========================
    public final void start2() {
        player.start();
    }

    public final void stop() {
        player.stop();
        // Zeroes the size recorded by videoSizeChangedListener, so the next stream starts from 0
        // by 0.
        videoHeight = videoWidth = 0;
    }

    public final DecodeMode getDecodeMode() {
        return player.getDecodeMode();
    }

    public final void setDecodeMode(DecodeMode mode) {
        player.setDecodeMode(mode);
    }

    public final void setDataSource2(String url) {
        player.setDataSource(url);
    }

    /**
     * Clears the last frame only in the IDLE state; in any other state the call does nothing.
     */
    public final void clearLastFrameIfIdle() {
        if (player.getState() == bf.cloud.android.playutils.BFCloudPlayer.STATE.IDLE) {
            player.clearLastFrame();
        }
    }

    public final void useStreamDataMode() {
        player.setStreamDataMode(3);
    }

    // =========================play info===========================
    public final void setPlayErrorListener(BFCloudPlayer.PlayErrorListener playErrorListener) {
        player.registPlayErrorListener(playErrorListener);
    }

    public final void clearPlayErrorListener() {
        player.unregistPlayErrorListener();
    }

    public final void setPlayEventListener(BFCloudPlayer.PlayEventListener playEventListener) {
        player.registPlayEventListener(playEventListener);
    }

    public final void clearPlayEventListener() {
        player.unregistPlayEventListener();
    }

    public final bf.cloud.android.playutils.BFCloudPlayer.STATE getState() {
        return player.getState();
    }


    public final void enableForceStart() {
        player.setForceStartFlag(true);
    }

    public final int getCurrentDefinitionId() {
        return player.getCurrentDefinitionID();
    }

    public final ArrayList<Integer> getAllDefinitionIds() {
        return player.getAllDefinitionsID();
    }

    /**
     * Does nothing here, so LivePlayer ignores URL lists; VodPlayer overrides it to pass them to
     * its player.
     */
    public void setDataSources(List<String> urls) {
    }

    /**
     * Drops only this wrapper's reference and does not call the player. Afterwards handleTouch and
     * setHeadTrackOrientation do nothing, and the mode setters only update fields.
     */
    public final void releaseVideoView() {
        videoView = null;
    }

    // =============================private API=================================
    private void refreshVideoView() {
        // The null guard lets callers invoke this without checking first; head tracking is updated
        // after both modes are applied.
        if (null == videoView) {
            return;
        }
        videoView.setControlMode(controlMode);
        videoView.setRenderMode(renderMode);
        videoView.updateHeadTrack();
    }

    public final void setDefinitionId(int defId) {
        player.setDefinitionID(defId);
    }
}
