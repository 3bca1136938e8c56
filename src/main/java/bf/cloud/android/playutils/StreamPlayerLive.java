/*
 * Plays a live stream by putting a stream controller in front of a media player and moving the
 * player through IDLE, PREPARING, PREPARED and PLAYER_PREPARED to PLAYING. prepareAsync builds the
 * controller, hands it the data source and token, starts it and waits. When the controller reports
 * that the stream is prepared, the player notifies its listener and opens the video through the
 * base class. The live start time, the delay range and the definition-change flag are stored in
 * fields. They reach a controller only when prepareAsync builds a new one, so changing them later
 * affects the next preparation, not the current one.
 */
package bf.cloud.android.playutils;

import android.content.Context;

import bf.cloud.android.base.BFYConst;
import bf.cloud.android.utils.Utils;

public class StreamPlayerLive extends StreamPlayer {

    /**
     * -1 means no start time was set. stop() puts it back to -1, so a restarted live session uses
     * -1 again unless setLiveStartTime is called before the next prepareAsync.
     */
    private int mLiveStartTime = -1;
    private boolean mIsChangingDefinition = false; // 是否切换清晰度
    /**
     * The range is in seconds and defaults to 0 through Long.MAX_VALUE. Only the full cloud
     * controller receives it; the simple controller never sees these values.
     */
    private long mLiveDelayTimeForMin = 0; // 直播延时的最小时间
    private long mLiveDelayTimeForMax = Long.MAX_VALUE; // 直播延时的最大时间

    public StreamPlayerLive(Context context) {
        super(context);
    }

    /**************************************************************************************************
     * private function
     **************************************************************************************************/
    private void initStreamController() {
        // The simple controller gets only the simple-player flag. Definition, stream data mode and
        // delay range are passed only to the live cloud controller.
        if (mIsSimplePlayer) {
            mStreamController = new SimpleStreamController();
            mStreamController.setIsSimplePlayer(mIsSimplePlayer);
        } else {
            mStreamController = new BFCloudStreamControllerLive(mContext);

            mStreamController.setIsSimplePlayer(mIsSimplePlayer);
            // A definition ID of 0 or more takes priority over the definition string. For example,
            // with mDefinitionID = 2 the controller gets setDefinitionID(2, mode); with -1 it gets
            // setDefinition(mDefinition, mode).
            if (mDefinitionID >=0) {
                ((BFCloudStreamControllerLive)mStreamController).setDefinitionID(mDefinitionID, mExpectedDefinitionMode);
            } else {
                ((BFCloudStreamControllerLive)mStreamController).setDefinition(mDefinition, mExpectedDefinitionMode);
            }

            ((BFCloudStreamControllerLive)mStreamController).setStreamDataMode(mStreamDataMode);

            //设置直播延时的时间范围
            ((BFCloudStreamControllerLive)mStreamController).setDelayTimeRange_S(mLiveDelayTimeForMin, mLiveDelayTimeForMax);
        }

        // These settings are applied to whichever controller was built, simple or full.
        mStreamController.setDecodeMode(mDecodeMode);
        mStreamController.setForceStartFlag(mForceStartFlag);
        mStreamController.enableUpload(mEnableP2P);
        // The controller reads these two fields only here, so later calls to their setters need a
        // new prepareAsync to take effect.
        mStreamController.setIsChangingDefinition(mIsChangingDefinition);
        mStreamController.setLiveStartTime(mLiveStartTime);

        mStreamController.registPlayEventListener(new BFCloudPlayer.PlayEventListener() {

            @Override
            public void onEvent(int eventCode, int param, String msg) {
                switch (eventCode) {
                    // 流准备完成
                    case 4007: {

                        // Only the first prepared event while PREPARING is acted on; repeats, and
                        // events arriving in any other state, are logged and ignored.
                        if (mState == STATE.PREPARING) {
                            mState = STATE.PREPARED;

                            if (mStreamController != null) {
                                mStreamController.onStatePreparing();
                            }

                            if (mStreamPlayerListener != null) {
                                mStreamPlayerListener.onStreamPrepared(StreamPlayerLive.this);
                            }

                            // The video is opened only after the controller and the listener have
                            // been told about the PREPARED state.
                            openVideo();
                        } else {
                            Utils.LOGD(TAG, "mState is not STATE.PREPARING, it is invalid");
                        }

                    }
                    break;
                    // 视频信息准备完成
                    case 4012: {
                        if (mStreamPlayerListener != null) {
                            mStreamPlayerListener.onVideoInfoPrepared(StreamPlayerLive.this);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }

        });


        //SDK内部errorcode
        mStreamController.registPlayErrorListener(new BFCloudPlayer.PlayErrorListener() {
            public void onError(int errorCode) {
                Utils.LOGD(TAG, "StreamController error:" + errorCode);
                // The player is stopped before the listener is notified, so the listener sees a
                // player that has already stopped, with its live start time reset.
                StreamPlayerLive.this.stop();

                if (mStreamPlayerListener != null) {
                    mStreamPlayerListener.onError(StreamPlayerLive.this, errorCode);
                }
            }
        });
    }

    /*************************************************************
     * 直播
     * ************************************************************/
    @Override
    public void prepareAsync() {
        // Preparation is allowed only from IDLE, so a second call while preparing or playing does
        // nothing.
        if (mState != STATE.IDLE) {
            Utils.LOGD(TAG, "state is not idle");
            return;
        }

        // The render texture is attached to the view before the controller exists, so video has a
        // surface once it opens.
        mRenderTexture = getRenderTexture();
        if(mVideoView != null) {
            mVideoView.setRenderTexture(mRenderTexture);
        }

        // -1 marks that no buffer percentage has been reported yet for this session.
        mCurrentBufferPercentage = -1;

        //初始化BFCloudStreamController
        initStreamController();

        // The data source must be set before start(). Start only begins preparing; readiness is
        // signalled later through event 4007.
        mStreamController.setDataSource(mDataSource, mToken);

        //调用内部start方法，此时是不会真正去打开音视频的，相当于已经进入准备状态，但还没准备好,
        //只有收到准备完成事件后，才是完全准备好了
        mStreamController.start();

        //这里只能表示进行准备，具体是否真正准备好了(是指打开了音视频)，需要通过监听准备完成事件
        mState = STATE.PREPARING;
        if (mStreamPlayerListener != null) {
            mStreamPlayerListener.onStreamPreparing(this);
        }
    }

    @Override
    public void start() {
        Utils.LOGD(TAG, "start");

        //只有在STATE.PLAYER_PREPARED状态后才可以调用
        if (mState != STATE.PLAYER_PREPARED) {
            Utils.LOGD(TAG, "mState is not STATE.PREPARED, cause stream has not been prepared");
        } else {
            // If the media player is missing, nothing happens and the state stays PLAYER_PREPARED.
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
                mState = STATE.PLAYING;
            }
        }
    }

    @Override
    public void setDefinition(String definition) {
        Utils.LOGD(TAG, "setDefinition:" + definition);
        setDefinition(definition, BFYConst.DEFAULT_EXPECTED_DEFINITION_MODE);
    }

    @Override
    public void setDefinitionID(int definitionID) {
        // The value is always stored so the next controller picks it up. A controller that already
        // exists is updated right away.
        this.mDefinitionID = definitionID;
        if (mStreamController != null) {
            ((BFCloudStreamController)mStreamController).setDefinitionID(definitionID);
        }
    }

    /**
     *
     * @param definition 清晰度
     * @param mode 码率选择模式
     */
    @Override
    public void setDefinition(String definition, VideoManager.ExpectedDefinitionMode mode) {
        this.mDefinition = definition;
        if (mStreamController != null) {
            ((BFCloudStreamController)mStreamController).setDefinition(definition, mode);
        }
    }

    /**
     * Unlike the VOD player, pause and resume here leave mState and the stream controller
     * unchanged.
     */
    void pause() {
        Utils.LOGD(TAG, "pause");
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    void resume() {
        Utils.LOGD(TAG, "resume");
        if (mMediaPlayer != null) {
            Utils.LOGD(TAG, "mMediaPlayer.start()");
            mMediaPlayer.start();
        }
    }

    @Override
    public void stop() {
        // The start time is cleared before the base stop runs.
        mLiveStartTime = -1;
        super.stop();
    }

    @Override
    public PlayTaskType getPlayTaskType() {
        return PlayTaskType.LIVE;
    }

    public int getStartDownloadingTime(){
        // Returns 0 when no controller has been built yet.
        return mStreamController == null ? 0 : mStreamController.getStartDownloadingTime();
    }

    public void setLiveStartTime(int liveStartTime) {
        this.mLiveStartTime = liveStartTime;
    }

    //单位：秒
    public void setDelayTimeRange_S(long min, long max) {
        // Only the fields are updated; an existing controller keeps the range it was given.
        mLiveDelayTimeForMin = min;
        mLiveDelayTimeForMax = max;
    }


    /**
     * Like the start time and delay range, this only takes effect when prepareAsync builds a new
     * controller.
     */
    public void setIsChangingDefinition(boolean isChangingDefinition) {
        this.mIsChangingDefinition = isChangingDefinition;
    }

}
