/*
 * Wraps the static P2P engine calls behind one process-wide instance and routes the engine's
 * upcalls back to Java objects. Callers register a BFP2PListener and then start the engine.
 * NetVideo asks for a query, and BFStream creates, plays and destroys streams. Two concurrent maps
 * keyed by native handle hold the objects awaiting upcalls: a video from query start until its
 * answer or release, and a stream from creation until destruction. Upcalls for handles no longer
 * in a map are dropped.
 */
package bf.cloud.android.modules.p2p;

import bf.cloud.android.base.BFYConst;
import bf.cloud.android.utils.Utils;

import java.util.concurrent.ConcurrentHashMap;

import club.p2p.P2pEngine;

/**
 * Java face of the P2P engine (here the stand-in club.p2p.P2pEngine): one instance for the
 * process. It passes the engine's upcalls, which come on the engine's thread, to the
 * BFP2PListener, the querying NetVideo and the BFStream they belong to.
 */
public class MediaCenter {
    private static final String TAG = MediaCenter.class.getSimpleName();

    /**
     * 流信息
     */
    public static class StreamInfo {
        public String definition;
        public int StreamInfoHandle;
        public int streamId;
    }

    /**
     * 视频信息
     */
    public static class VideoInfo {
        public String videoName;
        public int[] streamInfoHandles;
        public int streamCount;
    }

    /**
     * 引擎初始化结果
     */
    public interface BFP2PListener {
        void onInitSuccess();

        void onInitFailed(int error);
    }

    private static MediaCenter mInstance = null;
    /**
     * Static so it can be set before the instance exists. When set, it overrides
     * BFYConst.MEDIA_CENTER_USE_PATH at start-up.
     */
    private static String mSettingDataPath = null;

    /**
     * Read on the engine thread when onInit arrives. Register it before startMediaCenter,
     * otherwise the init result is lost.
     */
    private BFP2PListener mP2PListener = null;
    /**
     * Concurrent maps because the engine thread reads and removes entries while app threads add
     * them.
     */
    private ConcurrentHashMap<Integer, NetVideo> mQueryingVideos = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, BFStream> mStreams = new ConcurrentHashMap<>();

    private MediaCenter() {
    }

    public static synchronized MediaCenter getInstance() {
        if (mInstance == null) {
            mInstance = new MediaCenter();
        }
        return mInstance;
    }

    /**
     * 启动P2P引擎, 数据目录为setSettingDataPath设置的目录, 否则为BFYConst.MEDIA_CENTER_USE_PATH
     */
    public static void startMediaCenter() {
        String path = mSettingDataPath != null ? mSettingDataPath : BFYConst.MEDIA_CENTER_USE_PATH;
        Utils.LOGD(TAG, "startMediaCenter path:" + path);
        // The callback object is handed over here, so every later upcall reaches mEngineCallback
        // of the single instance.
        P2pEngine.startUp(path, getInstance().mEngineCallback);
    }

    public static void setSettingDataPath(String path) {
        mSettingDataPath = path;
        // The path also goes to the engine at once, not only at the next start.
        P2pEngine.setDataPath(path);
    }

    public void registP2PListener(BFP2PListener listener) {
        mP2PListener = listener;
    }

    /**
     * @return 本地视频个数
     */
    public int getMediaCount() {
        return P2pEngine.getLocalMediaCount();
    }

    public int getLocalMediaInfoHandle(int index) {
        return P2pEngine.getLocalMedia(index);
    }

    /**
     * @return 0 成功, 其他为错误码
     */
    public int removeLocalVideo(int mediaHandle) {
        return P2pEngine.removeLocalMedia(mediaHandle);
    }

    /**
     * @return 流信息, handle无效时为null
     */
    public StreamInfo getStreamInfo(int streamInfoHandle) {
        // Copies the engine's record into the Java type field by field; an unknown handle yields
        // null.
        P2pEngine.StreamInfo info = P2pEngine.getStreamInfo(streamInfoHandle);
        if (info == null) {
            return null;
        }
        StreamInfo streamInfo = new StreamInfo();
        streamInfo.definition = info.definition;
        streamInfo.StreamInfoHandle = info.handle;
        streamInfo.streamId = info.streamId;
        return streamInfo;
    }

    public void SetEnableUpload(boolean enable) {
        P2pEngine.setEnableUpload(enable);
    }

    public void SetNetState(int netMask) {
        P2pEngine.setNetState(netMask);
    }

    /* ---- used by Video, NetVideo, LocalVideo and BFStream ---- */

    /** Gives a NetVideo its media handle and starts its query; the answer comes through NetVideo.onQueryDone. */
    void queryVideo(NetVideo video) {
        video.mMediaHandle = P2pEngine.openMedia(video.getUrl());
        // The video goes into the map before the query starts, so an answer that arrives at once
        // on the engine thread still finds it.
        mQueryingVideos.put(video.mMediaHandle, video);
        P2pEngine.queryMedia(video.mMediaHandle, video.getToken());
    }

    VideoInfo getVideoInfo(int mediaHandle) {
        P2pEngine.MediaInfo media = P2pEngine.getMediaInfo(mediaHandle);
        if (media == null) {
            return null;
        }
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.videoName = media.name;
        // The handle array is assigned, not copied, and streamCount is just its length.
        videoInfo.streamInfoHandles = media.streamInfoHandles;
        videoInfo.streamCount = media.streamInfoHandles.length;
        return videoInfo;
    }

    String getVideoUrl(int mediaHandle) {
        P2pEngine.MediaInfo media = P2pEngine.getMediaInfo(mediaHandle);
        return media != null ? media.url : null;
    }

    long getVideoDuration(int mediaHandle) {
        P2pEngine.MediaInfo media = P2pEngine.getMediaInfo(mediaHandle);
        // 0 doubles as the value for an unknown handle.
        return media != null ? media.duration : 0;
    }

    String getStreamGcid(int streamInfoHandle) {
        P2pEngine.StreamInfo info = P2pEngine.getStreamInfo(streamInfoHandle);
        return info != null ? info.gcid : null;
    }

    boolean isStreamStored(int streamInfoHandle) {
        P2pEngine.StreamInfo info = P2pEngine.getStreamInfo(streamInfoHandle);
        return info != null && info.stored;
    }

    void releaseVideo(int mediaHandle) {
        // Dropping the map entry first means a query still in flight is answered to nobody.
        mQueryingVideos.remove(mediaHandle);
        P2pEngine.closeMedia(mediaHandle);
    }

    /** @return the stream handle, or a negative native error */
    int createStream(BFStream stream, int streamInfoHandle, int storeMode) {
        int streamHandle = P2pEngine.createStream(streamInfoHandle, storeMode);
        // Only positive handles are registered. A negative error is returned as is, and no events
        // will route for it.
        if (streamHandle > 0) {
            mStreams.put(streamHandle, stream);
        }
        return streamHandle;
    }

    int startDownload(int streamHandle) {
        return P2pEngine.startDownload(streamHandle);
    }

    int startPlay(int streamHandle, int liveStartTime) {
        return P2pEngine.startPlay(streamHandle, liveStartTime);
    }

    String getPlayUrl(int streamHandle) {
        return P2pEngine.getPlayUrl(streamHandle);
    }

    int getStartTime(int streamHandle) {
        return P2pEngine.getStartTime(streamHandle);
    }

    int destoryStream(int streamHandle) {
        // Removed before the native destroy, so events raised during teardown find no stream.
        mStreams.remove(streamHandle);
        return P2pEngine.destroyStream(streamHandle);
    }

    private P2pEngine.Callback mEngineCallback = new P2pEngine.Callback() {
        @Override
        public void onInit(int result) {
            Utils.LOGD(TAG, "onInit result:" + result);
            if (mP2PListener != null) {
                // Result 0 is success; any other value is passed on as the error.
                if (result == 0) {
                    mP2PListener.onInitSuccess();
                } else {
                    mP2PListener.onInitFailed(result);
                }
            }
        }

        @Override
        public void onQueryDone(int mediaHandle, int error, int qfrom) {
            // remove, not get, so each query answers its video at most once.
            NetVideo video = mQueryingVideos.remove(mediaHandle);
            if (video != null) {
                video.onQueryDone(error, qfrom);
            }
        }

        @Override
        public void onStreamEvent(int streamHandle, int event, int arg) {
            BFStream stream = mStreams.get(streamHandle);
            if (stream != null) {
                stream.onStreamEvent(event, arg);
            }
        }
    };
}
