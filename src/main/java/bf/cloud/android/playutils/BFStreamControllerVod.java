/*
 * On-demand stream controller that owns a BfP2pVodTask for one start/stop pair and signals
 * readiness through the base handler. Unlike the live controller, stop destroys and forgets the
 * task, so each start builds a new one from the current mDataSource. When the task reports its
 * stream ready, the state becomes STARTED at once and MSG_STREAM_STARTED is sent 50 ms later, and
 * stop removes that pending message. release requires the controller to be stopped first.
 */
package bf.cloud.android.playutils;

import android.content.Context;

import bf.cloud.android.modules.bfp2p.BfP2pTask;
import bf.cloud.android.modules.bfp2p.BfP2pVodTask;
import bf.cloud.android.utils.Utils;

public class BFStreamControllerVod extends BFStreamController {

    private BfP2pVodTask mBfP2pVodTask = null;

    public BFStreamControllerVod(Context context) {
        super(context);
    }


    /**
     * 获取当前播放地址
     *
     * @return 播放地址
     */
    @Override
    protected String getLocalPlayUrl() {
        return mBfP2pVodTask != null ? mBfP2pVodTask.getPlayUrl() : null;
    }

    /**
     * 开始播放
     */

    @Override
    public void start() {
        Utils.LOGD(TAG, "start");
        if (mState != GENERAL_STATE.IDLE) {
            Utils.LOGD(TAG, "mState is not idle");
            return;
        }
        mState = GENERAL_STATE.STARTING;
        if (mBfP2pVodTask == null) {
            // A fresh task per start, so a data source set between stop and start takes effect.
            mBfP2pVodTask = new BfP2pVodTask(mDataSource);
            mBfP2pVodTask.registTaskListener(new BfP2pTask.BfP2pTaskListener() {
                @Override
                public void onTaskStreamReady() {
                    Utils.LOGD(TAG, "onTaskStreamReady");
                    // Set on the callback's own thread, not through mAsyncHandler, so getters can
                    // see STARTED up to 50 ms before listeners get the event.
                    mState = GENERAL_STATE.STARTED;
                    // 延时50ms通知流已就绪
                    mAsyncHandler.sendEmptyMessageDelayed(MSG_STREAM_STARTED, 50);
                }

                @Override
                public void onTaskError() {

                }
            });
        }
        mBfP2pVodTask.taskStart();
    }


    /**
     * 停止播放
     */
    public void stop() {
        if (mState == GENERAL_STATE.IDLE) {
            Utils.LOGD(TAG, "stop: mState is idle, so we return");
            return;
        }

        if (mBfP2pVodTask == null) {
            Utils.LOGD(TAG, "there is not task");
            return;
        }

        // Stopping within the 50 ms after readiness therefore means no event is sent for this run.
        mAsyncHandler.removeMessages(MSG_STREAM_STARTED);
        mBfP2pVodTask.taskStop();
        if (mBfP2pVodTask != null) {
            mBfP2pVodTask.taskDestory();
            mBfP2pVodTask = null;
        }
        mState = GENERAL_STATE.IDLE;
    }

    /**
     * 点播设置时间位置
     *
     * @param time 点播时间点
     */
    public void setPlayTime(int time) {
        // Before start or after stop there is no task, and the time is dropped rather than kept
        // for the next start.
        if (mBfP2pVodTask != null) {
            mBfP2pVodTask.setPlayTime(time);
        }
    }

    public void release() {
        // Callers must call stop() before release(); releasing a running controller throws instead
        // of stopping it.
        if (mState != GENERAL_STATE.IDLE) {
            throw new RuntimeException("release: mState is not idle");
        }
        super.release();
    }

    @Override
    public void enableUpload(boolean enable) {
        // no use
    }

    @Override
    public void seekTo(int position) {
        // The position goes straight to the task; the base seekTo called next is empty.
        setPlayTime(position);
        super.seekTo(position);
    }
}
