/*
 * Carries the play url of one video, fixed when it is built.
 */
package bf.cloud.android.playutils;

/**
 * 播放的视频地址信息
 */
public class BFYVideoInfo {
    private String mUrl = null;

    public BFYVideoInfo(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
