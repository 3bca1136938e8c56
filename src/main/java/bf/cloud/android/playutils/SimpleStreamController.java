/*
 * Pass-through controller that does no streaming of its own: the url given to setDataSource is
 * returned unchanged as the local play url, and start only reports the stream as started. The
 * other controls and state callbacks do nothing or return null or 0.
 */
package bf.cloud.android.playutils;

import android.os.Handler;

public class SimpleStreamController extends StreamController {
    @Override
    public void setDataSource(String url, String content) {
        // content is ignored and the url is kept as it is.
        this.mDataSource = url;
    }

    @Override
    public void setDecodeMode(DecodeMode mode) {
    }


    /**
     * 开始播放
     */
    public void start() {
        // The listener is checked now, so with none registered no event is sent for this start.
        // new Handler() binds to the calling thread's Looper, so start must run on a thread that
        // has one, and the event arrives after start has returned.
        if (mPlayEventListener != null) {
            //开始播放
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The same event code 4007 that the p2p controllers send when their task's
                    // stream is ready.
                    mPlayEventListener.onEvent(4007, 0, null);
                }
            });
        }
    }


    /**
     * 停止播放
     */
    public void stop() {
    }


    /**
     * 暂停播放
     */
    @Override
    public void pause() {
    }

    /**
     * 恢复播放
     */
    @Override
    public void resume() {
    }

    /**
     * 点播设置时间位置
     */
    @Override
    public void seekTo(int time) {
    }

    @Override
    public void release() {
    }

    @Override
    public String getVideoName() {
        return null;
    }

    /**
     * 设置强制开播模式
     *
     * @param flag true为强制开播
     */
    @Override
    public void setForceStartFlag(boolean flag) {
    }

    /**
     * 获取播放地址，
     */
    protected String getLocalPlayUrl() {
        // The data source url itself, null until setDataSource is called.
        return mDataSource;
    }

    @Override
    /**
     * 播放时间点
     */
    public void setPlayPosition(int postion) {
        return;
    }


    // 底层错误码接收
    @Override
    public void onError(DecodeMode mode, int errCode) {
    }

    @Override
    public void onStatePreparing() {
    }

    @Override
    public void onStateBuffering() {
    }

    @Override
    public void onStateBufferEnd() {
    }

    @Override
    public void onStateReady(long buffer_time_ms) {
    }

    @Override
    public void onStateEnded() {
    }

    @Override
    public int getDownloadSpeed() {
        return 0;
    }

    @Override
    public void enableUpload(boolean enable) {
    }

}
