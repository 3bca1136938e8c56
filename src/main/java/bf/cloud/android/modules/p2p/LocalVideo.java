/*
 * Rebuilds a downloaded video from the engine's local records. Only streams already stored on disk
 * are kept, each as a download-mode BFStream that starts out COMPLETED.
 */
package bf.cloud.android.modules.p2p;

import bf.cloud.android.playutils.VideoManager;

/**
 * 本地(已下载)视频: 信息直接从P2P引擎的本地记录读取, 不需要query
 */
public class LocalVideo extends Video {

    public LocalVideo(int localMediaInfoHandle, VideoManager manager) {
        // No token or listener is passed, and the media handle is the local record's handle,
        // assigned right after.
        super(MediaCenter.getInstance().getVideoUrl(localMediaInfoHandle), null, null);
        mMediaHandle = localMediaInfoHandle;
        mVideoManager = manager;
        mVideoInfo = mMediaCenter.getVideoInfo(localMediaInfoHandle);

        // 已下载完成的流作为本地流
        for (int streamInfoHandle : mVideoInfo.streamInfoHandles) {
            if (mMediaCenter.isStreamStored(streamInfoHandle)) {
                mLocalStreams.add(new BFStream(this, streamInfoHandle, mMediaCenter.getStreamInfo(streamInfoHandle), 0));
            }
        }
    }

    @Override
    public void release() {
        for (BFStream stream : mLocalStreams) {
            stream.destoryStream();
        }
        // Streams are destroyed before the media is closed. The list is emptied so a second
        // release destroys nothing twice.
        mLocalStreams.clear();
        mMediaCenter.releaseVideo(mMediaHandle);
    }
}
