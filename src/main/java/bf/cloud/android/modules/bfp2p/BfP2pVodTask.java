/*
 * A VOD task: on construction it registers with the shared center and creates a native VOD task in
 * HLS mode with a 20 MiB memory cache and a last argument of 0. It starts its stream with the same
 * port search as the live task, using the VOD stream calls. setPlayTime passes a time to the
 * native stream. The other getters return fixed values.
 */
package bf.cloud.android.modules.bfp2p;

import bf.cloud.android.utils.Utils;

public class BfP2pVodTask extends BfP2pTask {
	
	public BfP2pVodTask(String contentUrl) {
		mBfP2pCenter = BfP2pCenter.getInstance();
		mBfP2pCenter.registTaskStateListener(this);
		// 20 * 1024 * 1024 is 20,971,520 bytes. HLS here matches the default mPlayMode, so
		// getPlayUrl adds /test.m3u8.
		mTask = mBfP2pCenter.p2pCenterVodTaskCreate(contentUrl, BfP2pTask.BFP2P_PLAY_HLS, 20 * 1024 * 1024, BfP2pTask.BFP2P_TASK_CACHE_MEMORY, 0);
		mState = BfP2pTaskState.IDLE;
	}
	
	@Override
	protected void startStream() {
		Utils.LOGD(TAG, "startStream mport:" + mPort);
		// Reached only from taskStart after the move to TASK_STARTING.
		if (mState != BfP2pTaskState.TASK_STARTING) {
			Utils.LOGD(TAG, "mState is not idle");
		} else {
			mState = BfP2pTaskState.STREAM_STARTING;
			// Same port search as the live task: the index adds up (8080, 8081, 8083, and so on),
			// with a reset near 8080 above 65400. On total failure the task stops and reports the
			// error, as a failed task does.
			for (int i = 0; i < 50; i ++) {
				if (mPort > (65400)) {
					mPort = i + 8080;
				}
				mPort += i;
				if (mBfP2pCenter.p2pCenterVodStreamStart(mTask, mPort) == 0) {
					mState = BfP2pTaskState.STREAM_STARTED;
					if (mTaskListner != null) {
						mTaskListner.onTaskStreamReady();
					}
					return;
				}
			}
			taskStop();
			if (mTaskListner != null) {
				mTaskListner.onTaskError();
			}
		}
	}

	@Override
	protected int stopStream() {
		// Returns the native result, which taskStop logs before stopping the task.
		return mBfP2pCenter.p2pCenterVodStreamStop(mTask);
	}

	public int setStreamPlayTime() {
		return 0;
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

	/**
	 * Passes the time to the native VOD stream under the center's lock and returns the native
	 * result unchanged.
	 */
	public int setPlayTime(int time) {
		return mBfP2pCenter.p2pCenterVodSetStreamPlayTime(mTask, time);
	}

}
