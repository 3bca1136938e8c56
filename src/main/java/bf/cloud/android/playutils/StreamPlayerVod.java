/*
 * Plays on-demand video by putting a stream controller in front of a media player. It keeps the
 * same state progression as the live player and adds pause, resume and seek. While the player is
 * not IDLE, a repeating handler task writes the current playback position into the controller
 * every 500 ms. The download flag is kept locally and also forwarded to any controller that
 * exists. Once a controller exists, its own value is the one reported.
 */
package bf.cloud.android.playutils;

import android.content.Context;

import bf.cloud.android.base.BFYConst;
import bf.cloud.android.utils.Utils;

public class StreamPlayerVod extends StreamPlayer {

    /**
     * Copied into each new controller in initStreamController, and forwarded at once by
     * setIsDownload.
     */
    private boolean mIsDownload = false;//默认不是下载状态

    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // The task reposts itself only while a handler exists and the state is not IDLE. The
            // first run that finds IDLE ends the chain, and the next prepareAsync starts it again.
            if(mHandler != null && mState != STATE.IDLE){
                mStreamController.setPlayPosition((int)getCurrentPosition());
                mHandler.postDelayed(mRunnable, 500);//0.5s记录一次
            }
        }
    };

    public StreamPlayerVod(Context context) {
        super(context);
    }

    /*************************************************************
    * 点播
    * ************************************************************/
    @Override
    public void prepareAsync() {
        // As in live mode, preparation is allowed only from IDLE.
        if (mState != STATE.IDLE) {
            Utils.LOGD(TAG, "state is not idle");
            return;
        }
        mRenderTexture = getRenderTexture();
        if(mVideoView != null) {
            mVideoView.setRenderTexture(mRenderTexture);
        }

        mCurrentBufferPercentage = -1;

        //初始化BFCloudStreamController
        initStreamController();

        mStreamController.setDataSource(mDataSource, mToken);

        //调用内部start方法，此时是不会真正去打开音视频的，相当于已经进入准备状态，但还没准备好,
        //只有收到准备完成事件后，才是完全准备好了
        mStreamController.start();

        mState = STATE.PREPARING;
        if (mStreamPlayerListener != null) {
            mStreamPlayerListener.onStreamPreparing(this);
        }

        // Position reporting starts only after the controller is built and started, because the
        // task calls setPlayPosition on it.
        if(mHandler != null){
            mHandler.post(mRunnable);
        }
    }

    @Override
    public void start() {
        Utils.LOGD(TAG, "start state:" + mState);

        // Playback starts only from PLAYER_PREPARED, which this class never sets itself. Calls
        // made earlier are logged and ignored.
        if (mState != STATE.PLAYER_PREPARED) {
            Utils.LOGD(TAG, "mState is not STATE.PLAYER_PREPARED, cause stream has not been prepared");
        } else {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
                mState = STATE.PLAYING;
            }
        }
    }

    /*************************************************************
     * 私有函数
     * ************************************************************/
    /**
     * 初始化
     */
    private void initStreamController() {
        // The simple controller gets only the simple-player flag. The VOD cloud controller instead
        // gets the upload-stat flag, the definition (an ID of 0 or more wins over the string) and
        // the stream data mode.
        if (mIsSimplePlayer) {
            mStreamController = new SimpleStreamController();
            mStreamController.setIsSimplePlayer(mIsSimplePlayer);
        } else {
            mStreamController = new BFCloudStreamControllerVod(mContext);
            mStreamController.setUploadStatInfoFlag(mUploadStatInfoFlag);

            if (mDefinitionID >=0) {
                ((BFCloudStreamControllerVod)mStreamController).setDefinitionID(mDefinitionID, mExpectedDefinitionMode);
            } else {
                ((BFCloudStreamControllerVod)mStreamController).setDefinition(mDefinition, mExpectedDefinitionMode);
            }

            ((BFCloudStreamControllerVod)mStreamController).setStreamDataMode(mStreamDataMode);
        }
        mStreamController.setDecodeMode(mDecodeMode);
        // The decode mode, download flag, force-start flag and upload setting are applied to both
        // kinds of controller.
        mStreamController.setIsDownload(mIsDownload);
        mStreamController.setForceStartFlag(mForceStartFlag);
        mStreamController.enableUpload(mEnableP2P);

        mStreamController.registPlayEventListener(new BFCloudPlayer.PlayEventListener() {
            @Override
            public void onEvent(int eventCode, int param, String msg) {
                switch (eventCode) {
                    // 流准备完成
                    case 4007: {
                        // Only the first prepared event while PREPARING moves the state to
                        // PREPARED and opens the video; later ones are logged and dropped.
                        if (mState == STATE.PREPARING) {
                            mState = STATE.PREPARED;

                            if(mStreamController != null) {
                                mStreamController.onStatePreparing();
                            }

                            if (mStreamPlayerListener != null) {
                                mStreamPlayerListener.onStreamPrepared(StreamPlayerVod.this);
                            }

                            openVideo();
                        } else {
                            Utils.LOGD(TAG, "mState is not STATE.PREPARING, it is invalid");
                        }
                    }
                        break;
                    // 缓存完成
                    case 4020: {
                        // The cache-finished event is passed on in any state, with no state check.
                        if (mStreamPlayerListener != null) {
                            mStreamPlayerListener.onStreamCacheFinished(StreamPlayerVod.this);
                        }
                    }
                        break;

                    // 视频信息准备完成
                    case 4012: {

                        if (mStreamPlayerListener != null) {
                            mStreamPlayerListener.onVideoInfoPrepared(StreamPlayerVod.this);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }

        });


        mStreamController.registPlayErrorListener(new BFCloudPlayer.PlayErrorListener() {
            @Override
            public void onError(int errorCode) {
                Utils.LOGE(TAG, "流控error，错误码：" + errorCode);
                // The player stops first so the listener sees the stopped state, then the error
                // code is passed on unchanged.
                StreamPlayerVod.this.stop();

                if (mStreamPlayerListener != null) {
                    mStreamPlayerListener.onError(StreamPlayerVod.this, errorCode);
                }
            }
        });
    }

    @Override
    public void setDefinition(String definition) {
        Utils.LOGD(TAG, "setDefinition:" + definition);
        setDefinition(definition, BFYConst.DEFAULT_EXPECTED_DEFINITION_MODE);
    }

    @Override
    public void setDefinitionID(int definitionID) {
        this.mDefinitionID = definitionID;
        if (mStreamController != null) {
            ((BFCloudStreamController)mStreamController).setDefinitionID(definitionID);
        }
    }

    @Override
    public void setDefinition(String definition, VideoManager.ExpectedDefinitionMode mode) {
        this.mDefinition = definition;
        if (mStreamController != null) {
            ((BFCloudStreamController)mStreamController).setDefinition(definition, mode);
        }
    }

    @Override
    public PlayTaskType getPlayTaskType() {
        return PlayTaskType.VOD;
    }

    public void pause(boolean stopStreamController) {
        Utils.LOGD(TAG, "pause  state:" + mState);
        // Pausing works only from PLAYING or PLAYER_PREPARED with a media player present. The
        // state becomes PAUSED whether or not the controller is paused too.
        if ((mState == STATE.PLAYING || mState == STATE.PLAYER_PREPARED) && mMediaPlayer !=null) {
            mMediaPlayer.pause();
            // With false, the controller keeps fetching data while the picture is paused.
            if (stopStreamController) {
                mStreamController.pause();
            }
            mState = STATE.PAUSED;
        }
    }

    public void resume(boolean startStreamController) {
        Utils.LOGD(TAG, "resume state:" + mState);
        // Resuming works only from PAUSED, so resuming a player that never paused does nothing.
        if( mState == STATE.PAUSED && mMediaPlayer != null) {
            mMediaPlayer.start();
            if (startStreamController) {
                mStreamController.resume();
            }
            mState = STATE.PLAYING;
        }
    }

    public void seekTo(int positionInMs) {
        Utils.LOGD(TAG, "seekTo:" + positionInMs + "/state:" + mState);
        // The seek is applied to both the media player and the controller, so that rendering and
        // fetching restart at the same millisecond position.
        if (mMediaPlayer != null && (mState == STATE.PLAYING || mState == STATE.PAUSED || mState == STATE.PLAYER_PREPARED)) {
            mMediaPlayer.seekTo(positionInMs);
            mStreamController.seekTo(positionInMs);
        } else {
            // Before playback is possible, the position is only recorded in mStartTime; no seek
            // happens here.
            mStartTime = positionInMs;
        }
    }

    /**
     * 是否是下载状态
     * */
    public void setIsDownload(boolean isDownload){
        // The flag is stored for controllers built later and forwarded to one that already exists.
        this.mIsDownload = isDownload;
        if(mStreamController != null){
            mStreamController.setIsDownload(isDownload);
        }
    }
    /**
     * 是否是下载状态
     * */
    public boolean getIsDownload(){
        // Before a controller exists this returns the stored flag; afterwards, the controller's
        // answer takes priority.
        return mStreamController == null ? mIsDownload : mStreamController.getIsDownload();
    }

}
