/*
 * Shared base for the stream controllers that get a local play address from a bfp2p task, giving
 * the live and on-demand subclasses a context, a decode mode and a handler for stream-started
 * notifications. Subclasses implement start, stop and getLocalPlayUrl, and the remaining playback
 * and decoder callbacks are empty here. mAsyncHandler is where MSG_STREAM_STARTED becomes a play
 * event, so a subclass can send that message instead of calling the listener itself. Both
 * subclasses call release here last, after their own cleanup.
 */
package bf.cloud.android.playutils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import bf.cloud.android.base.BFYConst;
import bf.cloud.android.modules.bfp2p.BfP2pCenter;
import bf.cloud.android.modules.stat.StatInfo;

public abstract class BFStreamController extends StreamController {
    protected Context mContext = null;

    private boolean mForceStartFlag = false;

    private String mLocalPlayUrl = null;

    private boolean mIsFirstBuffering = false;

    //消息编码 start
    protected static final int MSG_STREAM_STARTED = 1000;

    //统计信息
    protected StatInfo mStatInfo = null;

    private boolean mIsSeeking = false;

    // 播放开始后是否已经开启下载任务
    private boolean mIsDownload = false;

    // bfp2p使用的解码类型
    private DecodeMode mDecodeMode = BFYConst.DEFAULT_DECODE_MODE;
    protected BfP2pCenter mBfP2pCenter = null;

    // 控制是否上传
    private boolean mEnableUpload = false;

    @Override
    public abstract void start();

    @Override
    public abstract void stop();

    /**
     * Created during construction with no explicit Looper, so it runs on the looper of the thread
     * that builds the controller; setDecodeMode and the subclasses' ready callbacks use it to move
     * work onto that thread.
     */
    protected Handler mAsyncHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STREAM_STARTED:
                    // The listener is read when the message is delivered, so a release() before
                    // delivery suppresses the event.
                    if (mPlayEventListener != null) {
                        mPlayEventListener.onEvent(4007, 0, null);
                    }
                    break;
            }
            return false;
        }
    });

    public BFStreamController(Context context) {
        mContext = context;
    }

    @Override
    public void setDataSource(String url, String content) {
        // The content argument is ignored; only the url reaches the task a subclass builds in
        // start().
        this.mDataSource = url;
    }

    @Override
    public void setDecodeMode(final DecodeMode decodeMode) {
        // The assignment is queued rather than made here, so a read of mDecodeMode straight after
        // this call still sees the previous mode.
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                mDecodeMode = decodeMode;
            }
        });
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

    @Override
    public void seekTo(int time) {
    }

    @Override
    public void release() {
        // Only references are cleared; the p2p task is handled by the subclass before it calls
        // this.
        mContext = null;
        mPlayEventListener = null;
        mPlayErrorListener = null;
    }

    @Override
    public String getVideoName() {
        return null;
    }

    @Override
    public void setForceStartFlag(boolean flag) {
    }

    /**
     * 获取播放地址
     */
    @Override
    protected abstract String getLocalPlayUrl();

    @Override
    /**
     * 播放时间点
     */
    public void setPlayPosition(int postion) {
    }


    // 底层错误码接收
    @Override
    public void onError(DecodeMode mode, int code) {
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

}
