/*
 * Live-stream controller that drives one BfP2pLiveTask from IDLE to STARTING to STARTED and
 * reports readiness as a play event. start creates the task on first use and reuses it afterwards,
 * because stop only halts it and release is what destroys it. The task's ready callback is moved
 * onto mAsyncHandler, where the state is checked and changed, so a callback arriving after stop
 * finds IDLE and is dropped.
 */
package bf.cloud.android.playutils;

import android.content.Context;

import bf.cloud.android.modules.bfp2p.BfP2pLiveTask;
import bf.cloud.android.modules.bfp2p.BfP2pTask;
import bf.cloud.android.utils.Utils;

public class BFStreamControllerLive extends BFStreamController {
    private BfP2pLiveTask mBfP2pLiveTask = null;

    public BFStreamControllerLive(Context context) {
        super(context);
    }

    @Override
    public void start() {
        Utils.LOGD(TAG, "start");
        // A second start while STARTING or STARTED is ignored rather than restarting the task.
        if (mState != GENERAL_STATE.IDLE) {
            Utils.LOGD(TAG, "start: mState is not idle");
            return;
        }
        mState = GENERAL_STATE.STARTING;
        // The task is built from mDataSource only once, so a setDataSource call after the first
        // start does not reach the existing task.
        if (mBfP2pLiveTask == null) {
            mBfP2pLiveTask = new BfP2pLiveTask(mDataSource);
            mBfP2pLiveTask.registTaskListener(new BfP2pTask.BfP2pTaskListener() {
                @Override
                public void onTaskStreamReady() {
                    Utils.LOGD(TAG, "onTaskStreamReady");
                    mAsyncHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A ready callback for a start that has since been stopped sees IDLE
                            // here and produces no event.
                            if (mState != GENERAL_STATE.STARTING) {
                                return;
                            }
                            mState = GENERAL_STATE.STARTED;
                            if (mPlayEventListener != null) {
                                mPlayEventListener.onEvent(4007, 0, null);
                            }
                        }
                    });
                }

                @Override
                public void onTaskError() {

                }
            });
        }
        // Runs on every start, including restarts of the reused task after stop.
        mBfP2pLiveTask.taskStart();
    }

    @Override
    public void stop() {
        if (mState == GENERAL_STATE.IDLE) {
            Utils.LOGD(TAG, "stop: mState is idle, so we return");
            return;
        }

        if (mBfP2pLiveTask == null) {
            Utils.LOGD(TAG, "there is not task");
            return;
        }

        mBfP2pLiveTask.taskStop();
        mState = GENERAL_STATE.IDLE;
    }

    @Override
    protected String getLocalPlayUrl() {
        // Null until the first start creates the task, and again after release.
        return mBfP2pLiveTask != null ? mBfP2pLiveTask.getPlayUrl() : null;
    }

    @Override
    public void enableUpload(boolean enable) {
        // no use
    }

    public void release() {
        // stop comes first so the task is halted before it is destroyed; the null check covers a
        // release with no prior start.
        stop();
        if (mBfP2pLiveTask != null) {
            mBfP2pLiveTask.taskDestory();
        }
        mBfP2pLiveTask = null;
        super.release();
    }
}
