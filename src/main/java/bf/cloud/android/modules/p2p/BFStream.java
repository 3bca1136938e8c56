/*
 * Tracks one stream of a video through the engine. createStream obtains a native stream handle,
 * startDownload or startPlay drive it, and destoryStream releases it. Calls must follow that
 * order, because the later ones pass mStreamHandle, which stays 0 until createStream succeeds.
 * Download and play state are kept here. They are updated from return codes and from engine events
 * that MediaCenter routes in through onStreamEvent.
 */
package bf.cloud.android.modules.p2p;

import bf.cloud.android.utils.Utils;

import club.p2p.P2pEngine;

/**
 * 视频的一路流(一个清晰度): 创建后可下载(storeMode 0, 存到本地)或内存播放(storeMode 1),
 * 播放时由P2P引擎给出本地播放地址。下载的进度和结果在引擎线程上回调StreamMessageListener。
 */
public class BFStream {
    private static final String TAG = BFStream.class.getSimpleName();

    public enum StreamDownloadState {
        IDLE, DOWNLOADING, COMPLETED, FAILED
    }

    public enum StreamPlayState {
        IDLE, PLAYING
    }

    /**
     * 流消息回调
     */
    public interface StreamMessageListener {
        void onStreamError(BFStream stream, int errorCode);

        void onDownloading(BFStream stream);

        void onDownloadFailed(BFStream stream, int errorCode);

        void onDownloadCompleted(BFStream stream);

        void onDownloadSizeChanged(BFStream stream);
    }

    private Video mVideo = null;
    private int mStreamInfoHandle = 0;
    private MediaCenter.StreamInfo mStreamInfo = null;
    private int mStoreMode = 1;
    private MediaCenter mMediaCenter = null;

    // 引擎中的流, 0为未创建
    private int mStreamHandle = 0;
    private StreamDownloadState mDownloadState = StreamDownloadState.IDLE;
    private StreamPlayState mPlayState = StreamPlayState.IDLE;
    private StreamMessageListener mListener = null;

    private String mStreamUrl = null;
    private int mStartDownloadingTime = 0;
    // 播放参数; 只有直播开始时间交给引擎, 其余在此引擎(服务器直接给出媒体地址)中不起作用
    private int mStreamDataMode = 4;
    private long mDelayTimeForMin = 0;
    private long mDelayTimeForMax = 0;
    private boolean mIsChangingDefinition = false;
    private int mLiveStartTime = -1;
    private int mCurPlayTime = 0;

    /**
     * @param video 所属视频
     * @param streamInfoHandle 流信息handle
     * @param streamInfo 流信息
     * @param storeMode 0 下载到本地, 1 内存播放
     */
    public BFStream(Video video, int streamInfoHandle, MediaCenter.StreamInfo streamInfo, int storeMode) {
        mVideo = video;
        mStreamInfoHandle = streamInfoHandle;
        mStreamInfo = streamInfo;
        mStoreMode = storeMode;
        mMediaCenter = MediaCenter.getInstance();
        // Only download-mode streams check the engine's store. A stream already on disk therefore
        // starts COMPLETED, and startDownload will not move it back to DOWNLOADING.
        if (storeMode == 0 && mMediaCenter.isStreamStored(streamInfoHandle)) {
            mDownloadState = StreamDownloadState.COMPLETED;
        }
    }

    public void registStreamListener(StreamMessageListener listener) {
        mListener = listener;
    }

    /**
     * @return 小于0为错误码
     */
    public int createStream() {
        int ret = mMediaCenter.createStream(this, mStreamInfoHandle, mStoreMode);
        // The engine gives a positive handle on success and a negative code on failure. A failure
        // code is passed back unchanged, and mStreamHandle keeps its previous value.
        if (ret < 0) {
            Utils.LOGE(TAG, "createStream error:" + ret);
            return ret;
        }
        mStreamHandle = ret;
        return 0;
    }

    /**
     * @return 0 成功, 小于0为错误码
     */
    public int startDownload() {
        int ret = mMediaCenter.startDownload(mStreamHandle);
        // A completed stream keeps COMPLETED even when the engine accepts a new download, so
        // isDownloadCompleted stays true.
        if (ret == 0 && mDownloadState != StreamDownloadState.COMPLETED) {
            mDownloadState = StreamDownloadState.DOWNLOADING;
        }
        return ret;
    }

    /**
     * @return 0 成功, 其他为错误码; 成功后getStreamUrl()为播放地址
     */
    public int startPlay() {
        // mLiveStartTime is -1 unless setLiveStartTime was called, and -1 asks for the current
        // live point.
        int ret = mMediaCenter.startPlay(mStreamHandle, mLiveStartTime);
        if (ret == 0) {
            mPlayState = StreamPlayState.PLAYING;
            // The url and start time are read only after the engine accepted play, so a failed
            // start leaves both unchanged.
            mStreamUrl = mMediaCenter.getPlayUrl(mStreamHandle);
            mStartDownloadingTime = mMediaCenter.getStartTime(mStreamHandle);
        }
        return ret;
    }

    /**
     * 停止下载和播放, 释放引擎中的流; 已下载完成的状态保留
     */
    public int destoryStream() {
        int ret = 0;
        // Clearing the handle makes a second call a no-op that returns 0. MediaCenter drops the
        // stream from its routing map before destroying it, so late engine events for that handle
        // are ignored.
        if (mStreamHandle != 0) {
            ret = mMediaCenter.destoryStream(mStreamHandle);
            mStreamHandle = 0;
        }
        if (mDownloadState != StreamDownloadState.COMPLETED) {
            mDownloadState = StreamDownloadState.IDLE;
        }
        mPlayState = StreamPlayState.IDLE;
        mStreamUrl = null;
        return ret;
    }

    /**
     * 引擎线程上的下载消息
     */
    void onStreamEvent(int event, int arg) {
        Utils.LOGD(TAG, "onStreamEvent event:" + event + " arg:" + arg);
        // This runs on the engine thread, so listener calls arrive there too. Unknown events are
        // logged and dropped, and a size change informs the listener without touching state.
        switch (event) {
            case P2pEngine.STREAM_EVENT_SIZE_CHANGED:
                if (mListener != null) {
                    mListener.onDownloadSizeChanged(this);
                }
                break;
            case P2pEngine.STREAM_EVENT_COMPLETED:
                mDownloadState = StreamDownloadState.COMPLETED;
                if (mListener != null) {
                    mListener.onDownloadCompleted(this);
                }
                break;
            case P2pEngine.STREAM_EVENT_FAILED:
                mDownloadState = StreamDownloadState.FAILED;
                if (mListener != null) {
                    // arg carries the engine's error code for the failed download.
                    mListener.onDownloadFailed(this, arg);
                }
                break;
            default:
                break;
        }
    }

    public boolean isBusy() {
        // True from a successful createStream until destoryStream.
        return mStreamHandle != 0;
    }

    public boolean isDownloadCompleted() {
        return mDownloadState == StreamDownloadState.COMPLETED;
    }

    public int getStreamStoreMode() {
        return mStoreMode;
    }

    public StreamDownloadState getDownloadState() {
        return mDownloadState;
    }

    public StreamPlayState getPlayState() {
        return mPlayState;
    }

    public Video getVideo() {
        return mVideo;
    }

    public String getCurrentDefinition() {
        // mStreamInfo is the object passed to the constructor, so it must be non-null for this and
        // getCurrentDefinitionID.
        return mStreamInfo.definition;
    }

    public int getCurrentDefinitionID() {
        return mStreamInfo.streamId;
    }

    public void setStreamDataMode(int mode) {
        mStreamDataMode = mode;
    }

    public int getStreamDataMode() {
        return mStreamDataMode;
    }

    /**
     * @return 时长(ms), 直播为0
     */
    public long getDuration() {
        // The engine is asked by the owning video's media handle, so the result is 0 whenever that
        // handle is unknown.
        return mMediaCenter.getVideoDuration(mVideo.getMediaHandle());
    }

    public String getGcid() {
        return mMediaCenter.getStreamGcid(mStreamInfoHandle);
    }

    /**
     * 直播延时范围(秒)
     */
    public void setDelayTimeRange_S(long min, long max) {
        mDelayTimeForMin = min;
        mDelayTimeForMax = max;
    }

    public void setIsChangingDefinition(boolean isChangingDefinition) {
        mIsChangingDefinition = isChangingDefinition;
    }

    /**
     * 直播从该时间(unix时间, 秒)开始播放, 小于0为从当前直播点
     */
    public void setLiveStartTime(int liveStartTime) {
        mLiveStartTime = liveStartTime;
    }

    /**
     * @return 本地播放地址, startPlay成功前为null
     */
    public String getStreamUrl() {
        return mStreamUrl;
    }

    /**
     * 此处没有P2P下载(播放地址由服务器直接提供), 速度为0
     */
    public int getDownloadSpeed() {
        return 0;
    }

    /**
     * @return 直播数据开始的unix时间(秒), 点播为0
     */
    public int getStartDownloadingTime() {
        return mStartDownloadingTime;
    }

    public void setCurPlayTime(int ms) {
        // Kept on the stream; no method here reads it.
        mCurPlayTime = ms;
    }
}
