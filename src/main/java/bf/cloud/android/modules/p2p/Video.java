/*
 * Abstract base for a playable video that stores the address, a token and a callback, and takes
 * the MediaCenter singleton when it is built. Subclasses set the protected media handle, video
 * info and local stream list. The accessors derive stream data from mVideoInfo by looking up each
 * stream handle through MediaCenter. Before mVideoInfo is set they return null, or 0 for the
 * count.
 */
package bf.cloud.android.modules.p2p;

import bf.cloud.android.playutils.VideoManager;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 视频播放过程的基类，点播、直播类继承该类,保存播放过程需要用到的参数
 */

public abstract class Video {
    private static String TAG = Video.class.getSimpleName();

    /**
     * Callbacks receive the Video they concern, plus either the media handle once it is ready or
     * an error code.
     */
    public interface VideoListener {
        /**
         *  播放准备完成
         */
        void onVideoPrepared(Video video, final int handle);

        /**
         *  播放发生错误
         */
        void onQueryError(Video video, final int errorCode);
    }

    // Video信息
    protected String mUrl = null;
    /**
     * The constructor never leaves this null, because a null token is stored as an empty string.
     */
    protected String mToken = null;

    protected MediaCenter mMediaCenter = null;
    protected VideoManager mVideoManager = null;

    // Video信息查询
    protected int mMediaHandle = 0;
    /**
     * Stays null until a subclass fills it; every stream getter below checks it first.
     */
    protected MediaCenter.VideoInfo mVideoInfo = null;
    protected VideoListener mListener = null;

    // Video本地流
    protected CopyOnWriteArrayList<BFStream> mLocalStreams = new CopyOnWriteArrayList<>();


    /**
     * Video构造函数
     * @param url 视频地址
     * @param token 用户token，为null时按空串处理
     * @param listener 回调
     */
    public Video(String url, String token, VideoListener listener) {
        this.mUrl = url;

        // A null token becomes "" so that getToken never hands a null back to callers.
        if(token == null)
            mToken = "";
        else
            mToken = token;

        this.mListener = listener;

        // Taken once here; the stream getters still guard against it being null.
        mMediaCenter = MediaCenter.getInstance();
    }

    /**
     * 释放播放资源
     */
    public abstract void release();

    public String getUrl() {
        return mUrl;
    }

    public String getToken() {
        return mToken;
    }

    public int getMediaHandle() {
        return mMediaHandle;
    }

    public String getVideoName() { return mVideoInfo != null ? mVideoInfo.videoName: null; }

    public int[] getStreamInfoHandles() {
        return mVideoInfo != null ? mVideoInfo.streamInfoHandles : null;
    }

    public int getStreamCount() {
        return mVideoInfo != null ? mVideoInfo.streamCount : 0;
    }

    /**
     * Returns null when there is no info and an empty list when streamCount is 0. Entry i comes
     * from streamInfoHandles[i]; for example, streamCount 2 gives two definitions in handle order.
     */
    public ArrayList<String> getDefinitions() {
        ArrayList<String> definitions = null;

        if(mVideoInfo != null && mMediaCenter != null) {
            definitions = new ArrayList<String>();
            MediaCenter.StreamInfo streamInfo = null;

            // The loop is bounded by streamCount, not by the array length, so the handle array
            // must hold at least streamCount entries.
            for(int i = 0; i < mVideoInfo.streamCount; i++) {
                streamInfo = mMediaCenter.getStreamInfo(mVideoInfo.streamInfoHandles[i]);
                definitions.add(streamInfo.definition);
            }
        }

        return definitions;
    }

    /**
     * Uses the same order as getDefinitions, so index i in both lists describes the same stream.
     */
    public ArrayList<Integer> getDefinitionsID() {
        ArrayList<Integer> definitions = null;

        if(mVideoInfo != null && mMediaCenter != null) {
            definitions = new ArrayList<>();
            MediaCenter.StreamInfo streamInfo = null;

            for(int i = 0; i < mVideoInfo.streamCount; i++) {
                streamInfo = mMediaCenter.getStreamInfo(mVideoInfo.streamInfoHandles[i]);
                definitions.add(streamInfo.streamId);
            }
        }

        return definitions;
    }

    /**
     * Hands out the live list rather than a copy; being copy-on-write, it can be iterated while
     * another thread changes it.
     */
    public CopyOnWriteArrayList<BFStream> getLocalStreamList() {
        return mLocalStreams;
    }

    /**
     * Returns the full StreamInfo objects in handle order, under the same null and empty rules as
     * getDefinitions.
     */
    public ArrayList<MediaCenter.StreamInfo> getAllStreamInfos() {
        ArrayList<MediaCenter.StreamInfo> streamInfos = null;
        if(mVideoInfo != null && mMediaCenter != null) {
            streamInfos = new ArrayList<>();
            MediaCenter.StreamInfo streamInfo = null;
            for(int i = 0; i < mVideoInfo.streamCount; ++i) {
                streamInfo = mMediaCenter.getStreamInfo(mVideoInfo.streamInfoHandles[i]);
                streamInfos.add(streamInfo);
            }
        }

        return streamInfos;
    }

}
