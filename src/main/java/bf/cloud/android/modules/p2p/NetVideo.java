/*
 * Turns the engine's query answer into one of two calls: onVideoPrepared after loading the video's
 * info, or onQueryError with the engine's code.
 */
package bf.cloud.android.modules.p2p;

import bf.cloud.android.utils.Utils;

/**
 * 网络视频: 构造时即向P2P引擎发起query, 结果在引擎线程上回调VideoListener
 */
public class NetVideo extends Video {
    private static final String TAG = NetVideo.class.getSimpleName();

    public NetVideo(String url, String token, VideoListener listener) {
        super(url, token, listener);
        // Runs after super, so url and token are already set. The answer may arrive on the engine
        // thread before this constructor returns.
        mMediaCenter.queryVideo(this);
    }

    /**
     * @param error 0 成功, 其他为错误码
     * @param qfrom query来源
     */
    void onQueryDone(int error, int qfrom) {
        Utils.LOGD(TAG, "onQueryDone error:" + error + " url:" + mUrl);
        if (error == 0) {
            mVideoInfo = mMediaCenter.getVideoInfo(mMediaHandle);
            if (mListener != null) {
                mListener.onVideoPrepared(this, qfrom);
            }
        } else {
            if (mListener != null) {
                mListener.onQueryError(this, error);
            }
        }
    }

    @Override
    public void release() {
        Utils.LOGD(TAG, "release url:" + mUrl);
        // This also removes the pending query, so releasing before the answer means the listener
        // is never called.
        mMediaCenter.releaseVideo(mMediaHandle);
    }
}
