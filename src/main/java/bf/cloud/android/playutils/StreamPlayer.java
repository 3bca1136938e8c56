/*
 * Wraps one media player (ijk or the Android player) and feeds its prepare, info, buffering,
 * completion and error callbacks into a small state field, a StreamPlayerListener and a
 * StreamController, while forwarding view, rotation, volume, upload and definition settings. The
 * usual path is setDataSource, then openVideo, which builds a player through reInitPlayer, points
 * it at either the raw URL (simple player) or the controller's local play URL, and prepares it
 * asynchronously. mMediaPlayer, mStreamController, mState and mRenderTexture are shared by every
 * callback. mRenderTexture must be assigned before reInitPlayer runs, and a non-simple player
 * needs mStreamController before openVideo.
 */
package bf.cloud.android.playutils;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;

import bf.cloud.android.base.BFYConst;
import bf.cloud.android.components.mediaplayer.IVideoView;
import bf.cloud.android.components.mediaplayer.VideoViewSurfaceView;
import bf.cloud.android.components.mediaplayer.proxy.BFVolumeManager;
import bf.cloud.android.playutils.BFCloudPlayer.P2pType;
import bf.cloud.android.playutils.VideoManager.ExpectedDefinitionMode;
import bf.cloud.android.utils.Utils;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnVideoSizeChangedListener;
import tv.danmaku.ijk.media.player.IjkExoMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Stream播放器类
 */
public abstract class StreamPlayer {
    protected final String TAG = StreamPlayer.class.getSimpleName();

    /**
     * Window in milliseconds after the first video frame during which a buffering start is
     * reported only after a 200 ms delay, so brief stalls right after startup stay silent.
     */
    private static final long START_CHECK_TIME = 2000;
    /**
     * Texture name handed to SurfaceTexture; getRenderTexture detaches the texture straight away,
     * so this value is not kept as a live binding.
     */
    private static final int TEXTURE_ID = 0;

    /**
     * Only identity is compared in this class; the numeric field is carried but never read. Here
     * mState is set only to PLAYER_PREPARED (in onPrepared) and IDLE (in stop).
     */
    protected enum STATE {
        IDLE(0), PREPARING(1), PREPARED(2), PLAYER_PREPARED(3), PLAYING(4), PAUSED(5);

        int state = 0;

        STATE(int state) {
            this.state = state;
        }
    }

    /**
     * Holder for the SurfaceTexture the player draws into and the view renders from;
     * getRenderTexture leaves renderHashCode at -1 and attachFlag false.
     */
    public class RenderTexuture {
        public int renderHashCode = -1;
        public boolean attachFlag = false;
        public SurfaceTexture surfaceTexture = null;
    }

    /**
     * Set on the first video-rendering info event and cleared by stop and release; read through
     * getVideoRenderingFlag.
     */
    private boolean mAlreadyVideoRendering = false;

    /**
     * External size listener; it receives the raw width before the sample aspect ratio is applied.
     */
    private OnVideoSizeChangedListener mOnVideoSizeChangedListenerOut = null;
    /**
     * Kept so the same listener can be registered again on any view passed to setVideoView later.
     */
    private IVideoView.DegreeChangedListener mDegreeChangedListener = null;

    private BFVolumeManager mBFVolumeManager = null;

    /**
     * True from an accepted buffering start until the matching buffering end; the delayed runnable
     * checks it to decide whether to notify.
     */
    private boolean mBuffering = false;
    /**
     * Records whether onPlayerBuffering was actually delivered, so onPlayerBufferingEnd is sent
     * only to close a notice the listener saw.
     */
    private boolean mBufferingMessagePosted = false;

    /**
     * Zero means no frame has rendered yet; buffering starts are ignored while it is zero, and
     * stop resets it.
     */
    private long mRenderingStartTime = 0;
    protected RenderTexuture mRenderTexture = null;

    protected StreamPlayerListener mStreamPlayerListener = null;
    protected Context mContext = null;
    protected VideoViewSurfaceView mVideoView = null;
    protected String mToken = "";
    protected String mDataSource = null;
    protected P2pType mP2pType = BFYConst.DEFAULT_P2P_TYPE;
    protected boolean mIsSimplePlayer = false;
    /**
     * Stored even without a controller, but forwarded only to a cloud-type controller in
     * setStreamDataMode.
     */
    protected int mStreamDataMode = 4;
    protected STATE mState = STATE.IDLE;

    protected boolean mEnableP2P = false;
    protected String mDefinition = null;
    protected ExpectedDefinitionMode mExpectedDefinitionMode = BFYConst.DEFAULT_EXPECTED_DEFINITION_MODE;
    protected DecodeMode mDecodeMode = BFYConst.DEFAULT_DECODE_MODE;
    protected boolean mForceStartFlag = false;

    /**
     * Created on the constructing thread's looper, so the delayed buffering runnable runs on that
     * thread.
     */
    protected Handler mHandler = new Handler();

    protected IMediaPlayer mMediaPlayer = null;
    protected StreamController mStreamController = null;

    /**
     * Stays -1 until the first buffering update arrives.
     */
    protected int mCurrentBufferPercentage = -1;
    protected int mDefinitionID = -1;
    /**
     * Seek target in milliseconds, applied once in onPrepared for VOD tasks and then reset to -1;
     * negative means no seek.
     */
    protected long mStartTime = -1;
    protected boolean mUploadStatInfoFlag = true;

    public StreamPlayer(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        // Called only for its side effect; the returned instance is not kept.
        VideoManager.getInstance(mContext);
        mBFVolumeManager = BFVolumeManager.getInstance(mContext.getApplicationContext());
    }

    public abstract void setDefinitionID(int definitionID);

    public abstract void setDefinition(String definition, ExpectedDefinitionMode expectedDefinitionMode);

    public abstract void setDefinition(String definition);

    public abstract void start();

    public abstract void prepareAsync();

    /**
     * Only stores the mode; unlike the other setters it is not forwarded to the controller here.
     */
    public void setExpectedDefinitionMode(ExpectedDefinitionMode expectedDefinitionMode) {
        mExpectedDefinitionMode = expectedDefinitionMode;
    }

    public abstract PlayTaskType getPlayTaskType();

    /**
     * Each call builds a new holder and texture without storing it, so the caller must assign the
     * result to mRenderTexture before reInitPlayer wraps it in a Surface.
     */
    protected RenderTexuture getRenderTexture() {
        RenderTexuture renderTexture = new RenderTexuture();
        renderTexture.surfaceTexture = new SurfaceTexture(TEXTURE_ID);
        renderTexture.surfaceTexture.detachFromGLContext();
        renderTexture.attachFlag = false;
        return renderTexture;
    }

    /**
     * Returns null unless the P2P type is BAOFENG_CLOUD and a controller exists; the cast relies
     * on that type implying a BFCloudStreamController.
     */
    public final ArrayList<Integer> getAllDefinitionsID() {
        if (mP2pType == P2pType.BAOFENG_CLOUD && mStreamController != null)
            return ((BFCloudStreamController) mStreamController).getAllDefinitionsID();

        return null;
    }

    /**
     * A no-op without a view; the angles are not stored, so they do not carry over to a view set
     * later.
     */
    public final void setRotation(float xDegree, float yDegree, float zDegree) {
        if (mVideoView != null)
            mVideoView.setRotation(xDegree, yDegree, zDegree);
    }

    public float[] getRotationXYZ() {
        return mVideoView == null ? null : mVideoView.getRotationXYZ();
    }

    public final void setRotation(float[] xyz) {
        if (mVideoView != null)
            mVideoView.setRotation(xyz);
    }

    public final void setIfUsingHeadtrack(boolean usingHeadtrack) {
        if (mVideoView != null)
            mVideoView.setIfUsingHeadtrack(usingHeadtrack);
    }

    /**
     * Stored before forwarding so setVideoView can register it on future views as well.
     */
    public final void registDegreeChangedListener(IVideoView.DegreeChangedListener degreeChangedListener) {
        mDegreeChangedListener = degreeChangedListener;
        if (mVideoView != null)
            mVideoView.registDegreeChangedListener(degreeChangedListener);
    }

    public final DecodeMode getDecodeMode() {
        return mDecodeMode;
    }

    /**
     * The current player is left as is; the new mode takes effect when reInitPlayer next calls
     * createplayer, and it also picks the error code reported in onError.
     */
    public final void setDecodeMode(DecodeMode decodeMode) {
        mDecodeMode = decodeMode;

        if (mStreamController != null)
            mStreamController.setDecodeMode(decodeMode);
    }

    public String getVideoName() {
        return (mStreamController == null ? null : mStreamController.getVideoName());
    }

    /**
     * Volume is delegated to the manager built from the application context, not to the media
     * player.
     */
    public final void incVolume() {
        mBFVolumeManager.incVolume();
    }

    public final void decVolume() {
        mBFVolumeManager.decVolume();
    }

    public final int getCurrentVolume() {
        return mBFVolumeManager.getCurrentVolume();
    }

    public final int getMaxVolume() {
        return mBFVolumeManager.getMaxVolume();
    }

    /**
     * Releases only the media player; unlike stop it leaves the controller, mState and
     * mRenderingStartTime unchanged.
     */
    public final void release() {
        mAlreadyVideoRendering = false;
        releaseMediaPlayer();
    }

    /**
     * Null detaches and stops rendering on the old view. Passing the current view returns early,
     * so nothing is re-registered. A different view stops the old one, receives the existing
     * render texture if there is one, and gets the stored degree listener.
     */
    public void setVideoView(VideoViewSurfaceView videoView) {
        if (videoView == null) {
            Utils.LOGD(TAG, "videoViews is null, stopRendering");
            if (mVideoView != null)
                mVideoView.stopRendering();
            mVideoView = null;
        } else {
            if (mVideoView == videoView) {
                Utils.LOGD(TAG, "videoViews are the same,so return");
                return;
            } else {
                if (mVideoView != null)
                    mVideoView.stopRendering();

                mVideoView = videoView;
                if (mVideoView != null && mRenderTexture != null)
                    mVideoView.setRenderTexture(mRenderTexture);

                if (mDegreeChangedListener != null) {
                    mVideoView.registDegreeChangedListener(mDegreeChangedListener);
                }
            }
        }
    }

    public final void setDataSource(String url) {
        setDataSource(url, "");
    }

    /**
     * url must be non-null because trim dereferences it; a null token becomes an empty string. A
     * simple player forces P2pType.NONE, otherwise a non-empty URL selects BAOFENG_CLOUD; for
     * example "  " trims to "" and leaves the previous type in place.
     */
    public final void setDataSource(String url, String token) {
        mDataSource = url.trim();
        mToken = token;
        if (mToken == null)
            mToken = "";

        if (mIsSimplePlayer)
            mP2pType = P2pType.NONE;
        // set p2p type
        else {
            if (mDataSource != null && mDataSource.length() != 0)
                mP2pType = P2pType.BAOFENG_CLOUD;
        }
    }

    /**
     * Turning the flag off does not restore BAOFENG_CLOUD; that happens only on the next
     * setDataSource with a non-empty URL.
     */
    public void setIsSimplePlayer(boolean isSimplePlayer) {
        mIsSimplePlayer = isSimplePlayer;
        if (mIsSimplePlayer)
            mP2pType = P2pType.NONE;

        if (mStreamController != null)
            mStreamController.setIsSimplePlayer(isSimplePlayer);

    }

    public final void setStreamDataMode(int mode) {
        mStreamDataMode = mode;

        if (mP2pType == P2pType.BAOFENG_CLOUD && mStreamController != null)
            ((BFCloudStreamController) mStreamController).setStreamDataMode(mode);
    }

    /**
     * Reads the controller rather than mStreamDataMode, so after setStreamDataMode(4) with no
     * controller this still returns 0.
     */
    public final int getStreamDataMode() {
        if (mP2pType == P2pType.BAOFENG_CLOUD && mStreamController != null)
            return ((BFCloudStreamController) mStreamController).getStreamDataMode();

        return 0;
    }

    public final void setForceStartFlag(boolean forceStartFlag) {
        mForceStartFlag = forceStartFlag;

        if (mStreamController != null)
            mStreamController.setForceStartFlag(forceStartFlag);
    }

    /**
     * The flag is stored so getUploadState can answer without a controller.
     */
    public final void enableUpload(boolean enable) {
        mEnableP2P = enable;

        if (mStreamController != null)
            mStreamController.enableUpload(enable);
    }

    public final boolean getUploadState() {
        return mEnableP2P;
    }

    /**
     * Null without a cloud controller; the ID variant below returns -1 in the same case.
     */
    public final String getCurrentDefinition() {
        if (mP2pType == P2pType.BAOFENG_CLOUD && mStreamController != null)
            return (((BFCloudStreamController) mStreamController).getCurrentDefinition());

        return null;
    }

    public final int getCurrentDefinitionID() {
        if (mP2pType == P2pType.BAOFENG_CLOUD && mStreamController != null)
            return (((BFCloudStreamController) mStreamController).getCurrentDefinitionID());

        return -1;
    }

    public final ArrayList<String> getAllDefinitions() {
        if (mP2pType == P2pType.BAOFENG_CLOUD && mStreamController != null)
            return ((BFCloudStreamController) mStreamController).getAllDefinitions();

        return null;
    }

    /**
     * Does nothing when mState is IDLE. Otherwise it stops and releases both the player and the
     * controller and drops them, so a new controller is needed before the next non-simple
     * openVideo. mRenderTexture is kept for reuse.
     */
    public void stop() {
        if (mState == STATE.IDLE) {
            Utils.LOGD(TAG, "stop: mState is idle, so return");
            return;
        } else {
            Utils.LOGD(TAG, this + "stop");
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mStreamController != null) {
            mStreamController.stop();
            mStreamController.release();
            mStreamController = null;
        }

        mAlreadyVideoRendering = false;
        mRenderingStartTime = 0;
        mState = STATE.IDLE;
    }

    /**
     * Builds a player only when none exists, and that needs mRenderTexture set. Failures from
     * setDataSource or prepareAsync, including a missing controller in non-simple mode, are caught
     * and routed to mErrorListener.
     */
    protected void openVideo() {
        if (mMediaPlayer == null)
            reInitPlayer();

        try {
            if (mIsSimplePlayer)
                mMediaPlayer.setDataSource(mDataSource);
            else
                mMediaPlayer.setDataSource(mStreamController.getLocalPlayUrl());
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Uses the same path as player errors, so a failed open also stops everything and
            // reports the decode-mode error code.
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Any previous player is stopped and released first so only one player at a time targets the
     * shared Surface; all callbacks go to this object's listeners.
     */
    protected void reInitPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mMediaPlayer = createplayer(mDecodeMode);
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnInfoListener(mInfoListener);
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setScreenOnWhilePlaying(true);
        mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);

        // Throws if mRenderTexture is null, for example after clearRenderTexture with no new
        // texture assigned.
        mMediaPlayer.setSurface(new Surface(mRenderTexture.surfaceTexture));
    }

    /**
     * HARD and SOFT both give an ijk player and differ only in the mediacodec option (1 for HARD,
     * 0 for SOFT); every other mode gives the Android player. It is static so a player can be
     * built without a StreamPlayer instance.
     */
    public static IMediaPlayer createplayer(DecodeMode decodeMode) {
        AbstractMediaPlayer mediaPlayer;
        if (decodeMode == DecodeMode.HARD || decodeMode == DecodeMode.SOFT) {
            IjkMediaPlayer ijkPlayer = new IjkMediaPlayer();
            IjkMediaPlayer.native_setLogLevel(6);
            ijkPlayer.setOption(4, "mediacodec", (decodeMode == DecodeMode.HARD ? 1 : 0));
            ijkPlayer.setOption(4, "opensles", 0);
            if (TextUtils.isEmpty(null))
                ijkPlayer.setOption(4, "overlay-format", 842225234L);
            else
                ijkPlayer.setOption(4, "overlay-format", null);

            ijkPlayer.setOption(4, "framedrop", 1);
            ijkPlayer.setOption(4, "start-on-prepared", 1);
            ijkPlayer.setOption(1, "http-detect-range-support", 0);
            ijkPlayer.setOption(2, "skip_loop_filter", 48);

            mediaPlayer = ijkPlayer;

        } else {
            mediaPlayer = new AndroidMediaPlayer();
        }

        return mediaPlayer;
    }

    public void registVideoSizeChangeListener(OnVideoSizeChangedListener videoSizeChangedListener) {
        mOnVideoSizeChangedListenerOut = videoSizeChangedListener;
    }

    /**
     * An Exo-based player is asked directly; any other player reports the last onBufferingUpdate
     * value, or -1 if none has come.
     */
    public int getBufferPercentage() {
        if (mMediaPlayer != null && mMediaPlayer instanceof IjkExoMediaPlayer)
            return ((IjkExoMediaPlayer)mMediaPlayer).getBufferedPercentage();

        return mCurrentBufferPercentage;
    }

    /**
     * Returns -1 while there is no player or mState is IDLE or PREPARING, so callers never query a
     * player that has no position yet.
     */
    public long getCurrentPosition() {
        return (mMediaPlayer == null || mState == STATE.IDLE || mState == STATE.PREPARING) ?
                -1 : mMediaPlayer.getCurrentPosition();
    }

    /**
     * Unlike getCurrentPosition, this checks only that a player exists, not the state.
     */
    public long getDuration() {
        return mMediaPlayer == null ? -1 : mMediaPlayer.getDuration();
    }

    public void registStreamPlayerListener(StreamPlayerListener streamPlayerListener) {
        mStreamPlayerListener = streamPlayerListener;
    }

    public void unregistStreamPlayerListener() {
        mStreamPlayerListener = null;
    }

    public int getDownloadSpeed() {
        return mStreamController == null ? 0 : mStreamController.getDownloadSpeed();
    }

    public boolean getVideoRenderingFlag() {
        return mAlreadyVideoRendering;
    }

    /**
     * Drops only this reference; a view that already received the texture keeps it.
     */
    public void clearRenderTexture() {
        mRenderTexture = null;
    }

    /**
     * The outside listener is called first with the raw values; only the copy passed to the view
     * is adjusted.
     */
    private OnVideoSizeChangedListener mSizeChangedListener = new OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                       int sar_num, int sar_den) {
            Utils.LOGD(TAG, "onVideoSizeChanged:" + width + "/" + height + "/" + sar_num + "/" + sar_den);
            if (mOnVideoSizeChangedListenerOut != null) {
                mOnVideoSizeChangedListenerOut.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
            }

            // apply the sample aspect ratio to the width
            if (sar_den != 0 && sar_num != 0) {
                // Multiplying before dividing keeps integer precision: 720 wide with SAR 16/15
                // gives 720*16/15 = 768.
                width = width * sar_num / sar_den;
            }

            if (mVideoView != null)
                mVideoView.setVideoSize(width, height);
        }
    };

    /**
     * Only VOD tasks report completion; for other task types the event is ignored.
     */
    private OnCompletionListener mCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (getPlayTaskType() == PlayTaskType.VOD) {
                if (mStreamPlayerListener != null)
                    mStreamPlayerListener.onPlayerFinished(StreamPlayer.this);
                if (mStreamController != null) {
                    mStreamController.onStateEnded();
                }
            }
        }
    };

    /**
     * The controller is told first because stop() sets mStreamController to null. The reported
     * code depends only on the decode mode: HARD 1012, SOFT 1013, anything else 1016; what and
     * extra are only logged.
     */
    private OnErrorListener mErrorListener = new OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Utils.LOGD(TAG, "mErrorListener what:" + what + "/extra:" + extra + "/mDecodeMode:" + mDecodeMode);
            if (mStreamController != null) {
                mStreamController.onError(mDecodeMode, what);
            }

            // Acts only when mState is not IDLE.
            stop();
            int errPlayerInit = -1;
            if (mDecodeMode == DecodeMode.HARD)
                errPlayerInit = 1012;
            else if (mDecodeMode == DecodeMode.SOFT)
                errPlayerInit = 1013;
            else
                errPlayerInit = 1016;

            if (mStreamPlayerListener != null)
                mStreamPlayerListener.onError(StreamPlayer.this, errPlayerInit);

            Utils.LOGD(TAG, "IMediaPlayer onError. DecodeMode: "
                    + mDecodeMode + "/what:" + what + "/extra:" + extra);

            return false;
        }
    };

    private OnInfoListener mInfoListener = new OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                // First frame: marks rendering, starts the buffering window and passes the
                // player's duration to the controller; onVideoRendering is sent only when a
                // controller also exists.
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    Utils.LOGD(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");
                    mAlreadyVideoRendering = true;
                    mRenderingStartTime = System.currentTimeMillis();

                    if (mStreamController != null) {
                        mStreamController.onStateReady(mp.getDuration());
                    }

                    if (mStreamPlayerListener != null && mStreamController != null)
                        mStreamPlayerListener.onVideoRendering(StreamPlayer.this);

                    break;
                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                    Utils.LOGD(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
                    if (mStreamPlayerListener != null)
                        mStreamPlayerListener.onAudioRendering(StreamPlayer.this);

                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Utils.LOGD(TAG, "MEDIA_INFO_BUFFERING_START:");
                    // Buffering before the first frame is ignored entirely, so the startup load
                    // never counts as a stall.
                    if (mRenderingStartTime != 0) {
                        mBuffering = true;
                        // Example: a stall 500 ms after the first frame is deferred; if the end
                        // arrives 150 ms later, the runnable at 200 ms finds mBuffering false, so
                        // neither a buffering notice nor an end notice is sent.
                        if (System.currentTimeMillis() - mRenderingStartTime < START_CHECK_TIME) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mBuffering) {
                                        if (mStreamPlayerListener != null)
                                            mStreamPlayerListener.onPlayerBuffering(StreamPlayer.this);
                                        mBufferingMessagePosted = true;
                                    }
                                }
                            }, 200);
                        } else {
                            mBufferingMessagePosted = true;
                            if (mStreamPlayerListener != null)
                                mStreamPlayerListener.onPlayerBuffering(StreamPlayer.this);
                        }

                        // The controller is told at once in both branches, whatever happens to the
                        // listener notice.
                        if (mStreamController != null) {
                            mStreamController.onStateBuffering();
                        }
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Utils.LOGD(TAG, "MEDIA_INFO_BUFFERING_END:");
                    // Acts only for a start that was accepted above, so an end without a counted
                    // start is ignored.
                    if (mBuffering) {
                        if (mBufferingMessagePosted) {
                            if (mStreamPlayerListener != null)
                                mStreamPlayerListener.onPlayerBufferingEnd();
                            mBufferingMessagePosted = false;
                        }
                        if (mStreamController != null) {
                            mStreamController.onStateBufferEnd();
                        }
                        mBuffering = false;
                    }
                    break;
                case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                    Utils.LOGD(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                    break;
                case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    Utils.LOGD(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    Utils.LOGD(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    Utils.LOGD(TAG, "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                    Utils.LOGD(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                    Utils.LOGD(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    Utils.LOGD(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;

                default:
                    break;
            }
            return true;
        }
    };

    private OnPreparedListener mPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            Utils.LOGD(TAG, "onPrepared startTime:" + mStartTime);
            // Callbacks from a player already replaced by reInitPlayer are dropped so they cannot
            // change the current state.
            if (mMediaPlayer != mp) {
                Utils.LOGE(TAG, "mp is not what I want");
                return;
            }

            mState = STATE.PLAYER_PREPARED;

            // The pending start position is applied only for VOD, and only once, because it is
            // reset to -1 afterwards.
            if (mStartTime >= 0 && getPlayTaskType() == PlayTaskType.VOD) {
                mMediaPlayer.seekTo(mStartTime);
                mStartTime = -1;
            }

            if (mStreamPlayerListener != null)
                mStreamPlayerListener.onPlayerPrepared(StreamPlayer.this);
        }
    };

    private OnBufferingUpdateListener mBufferingUpdateListener = new OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Cached for getBufferPercentage on players that are not Exo-based.
            mCurrentBufferPercentage = percent;
        }
    };

    /**
     * Stored so the value exists before any controller does, and forwarded when one is present.
     */
    public void setNeedUploadStatus(boolean needUpload) {
        mUploadStatInfoFlag = needUpload;
        if (mStreamController != null)
            mStreamController.setUploadStatInfoFlag(needUpload);
    }

    /**
     * Callbacks for the player's owner. In this class only the prepared, error, finished,
     * buffering, buffering-end, audio-rendering and video-rendering callbacks are invoked; the
     * remaining four are not called here.
     */
    public interface StreamPlayerListener {
        /**
         * 准备开始播放
         *
         * @param streamPlayer
         */
        void onPlayerPrepared(StreamPlayer streamPlayer);

        /**
         * 播放器发生错误
         *
         * @param streamPlayer
         */
        void onError(StreamPlayer streamPlayer, int errorCode);

        /**
         * 播放完成
         *
         * @param streamPlayer
         */
        void onPlayerFinished(StreamPlayer streamPlayer);

        /**
         * 播放器缓存中
         *
         * @param streamPlayer
         */
        void onPlayerBuffering(StreamPlayer streamPlayer);

        /**
         * 播放器缓存结束，开始播放
         */
        void onPlayerBufferingEnd();

        /**
         * 音频可以播放
         *
         * @param streamPlayer
         */
        void onAudioRendering(StreamPlayer streamPlayer);

        /**
         * 视频首帧渲染成功
         *
         * @param streamPlayer
         */
        void onVideoRendering(StreamPlayer streamPlayer);

        /**
         * 视频信息拉取完成，可以从streamPlayer中拿到视频信息
         *
         * @param streamPlayer
         */
        void onVideoInfoPrepared(StreamPlayer streamPlayer);

        /**
         * 播放请求成功，等待Stream相关信息准备完毕
         */
        void onStreamPreparing(StreamPlayer streamPlayer);

        /**
         * Stream相关信息准备完毕，未缓存到足够的数据
         */
        void onStreamPrepared(StreamPlayer streamPlayer);

        /**
         * 缓存的水位已经满足
         */
        void onStreamCacheFinished(StreamPlayer streamPlayer);
    }
}
