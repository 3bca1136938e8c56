/*
 * A live task: on construction it registers with the shared center and creates a native live task
 * with a 20 MiB segment-file cache. It starts its stream by trying local ports until the native
 * stream start returns 0. The getters return fixed zeros or null and the speed limit does nothing.
 */
package bf.cloud.android.modules.bfp2p;

import bf.cloud.android.utils.Utils;

@SuppressWarnings("unused")
public class BfP2pLiveTask extends BfP2pTask {

	public BfP2pLiveTask(String contentUrl) {
		mBfP2pCenter = BfP2pCenter.getInstance();
		mBfP2pCenter.registTaskStateListener(this);
		// 20 * 1024 * 1024 is 20,971,520 bytes. The returned id becomes mTask and is used by every
		// later native call.
		mTask = mBfP2pCenter.p2pCenterLiveTaskCreate(contentUrl, 20 * 1024 * 1024, BfP2pTask.BFP2P_TASK_CACHE_FILE_SEGMENT);
		mState = BfP2pTaskState.IDLE;
	}

	@Override
	public int taskGetType() {
		return 0;
	}

	@Override
	public String taskGetGcid() {
		return null;
	}

	@Override
	public int taskGetCacheType() {
		return 0;
	}

	@Override
	public long taskGetCacheSize() {
		return 0;
	}

	@Override
	public int taskGetDownloadSpeed() {
		return 0;
	}

	@Override
	public long taskGetDownloadedSize() {
		return 0;
	}

	@Override
	public void taskSetDownloadSpeedLimit(int speed) {

	}

	@Override
	public long taskGetHeadSize() {
		return 0;
	}

	@Override
	protected void startStream() {
		Utils.LOGD(TAG, "startStream mport:" + mPort);
		// Runs only from taskStart, right after the state moves to TASK_STARTING. Any other state
		// just logs.
		if (mState != BfP2pTaskState.TASK_STARTING) {
			Utils.LOGD(TAG, "mState is not idle");
		} else {
			mState = BfP2pTaskState.STREAM_STARTING;
			// The index adds up across attempts: from 8080 the ports are 8080, 8081, 8083, 8086,
			// and so on. Above 65400 the port resets to i + 8080 before i is added. mPort keeps
			// the last value, so a restart tries it first.
			for (int i = 0; i < 50; i ++) {
				if (mPort > (65400)) {
					mPort = i + 8080;
				}
				mPort += i;
				if (mBfP2pCenter.p2pCenterLiveStreamStart(mTask, mPort) == 0) {
					mState = BfP2pTaskState.STREAM_STARTED;
					if (mTaskListner != null) {
						mTaskListner.onTaskStreamReady();
					}
					return;
				}
			}
			// If all 50 attempts fail, the task stops and reports the error, as a failed task does.
			taskStop();
			if (mTaskListner != null) {
				mTaskListner.onTaskError();
			}
		}
	}

	@Override
	protected int stopStream() {
		// Returns the native result, which taskStop logs.
		return mBfP2pCenter.p2pCenterLiveStreamStop(mTask);
	}

}
