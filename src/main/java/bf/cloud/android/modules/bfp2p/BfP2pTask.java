/*
 * Abstract base for P2P tasks. It keeps the native task id, the local stream port and a small
 * state machine: IDLE, TASK_STARTING, STREAM_STARTING, STREAM_STARTED, then back to IDLE.
 * Subclasses create the native task in their constructor and supply startStream and stopStream.
 * taskStart, taskStop and taskDestory drive the native calls through the shared BfP2pCenter.
 * Center callbacks arrive through onStateChanged, and a FAILED status stops the task.
 */
package bf.cloud.android.modules.bfp2p;

import android.os.Handler;

import bf.cloud.android.utils.Utils;

public abstract class BfP2pTask implements BfP2pCenter.TaskStateListener{
	
	public static final String TAG = BfP2pTask.class.getSimpleName();
	
	protected BfP2pTaskListener mTaskListner = null;
	protected BfP2pTaskState mState = BfP2pTaskState.IDLE;
	protected int mCacheType = BFP2P_TASK_CACHE_MEMORY;
	protected int mPlayMode = BFP2P_PLAY_HLS;
	/**
	 * The first port tried by startStream. After a successful start it holds the stream port used
	 * by getPlayUrl.
	 */
	protected int mPort = 8080;
	protected BfP2pCenter mBfP2pCenter = null;
	/**
	 * -1 means no native task. taskDestory destroys only when the id is 0 or more.
	 */
	protected int mTask = -1;
	/**
	 * new Handler() binds to the constructing thread's Looper, and Android throws if that thread
	 * has none.
	 */
	protected Handler mHandler = new Handler();
	
	/*任务类型：点播*/
	public static final int BFP2P_TASK_TYPE_VOD = 0;

	/*任务类型：预下载*/
	public static final int BFP2P_TASK_TYPE_PREDOWNLOAD = 1;

	/*任务类型：普通下载*/
	public static final int BFP2P_TASK_TYPE_DOWNLOAD    = 2;

	/*任务类型：直播*/
	public static final int BFP2P_TASK_TYPE_LIVE        = 3;

	/*文件缓存类型：分文件段缓存*/
	public static final int BFP2P_TASK_CACHE_FILE_SEGMENT     = 0;

	/*文件缓存类型：整文件段缓存*/
	public static final int BFP2P_TASK_CACHE_FILE_SINGLE      = 1;

	/*内存缓存类型*/
	public static final int BFP2P_TASK_CACHE_MEMORY           = 2;

	/*播放模式：MP4*/
	public static final int BFP2P_PLAY_MP4   = 0;

	/*播放模式：HTTP-FLV*/
	public static final int BFP2P_PLAY_FLV   = 1;

	/*播放模式：HLS*/
	public static final int BFP2P_PLAY_HLS   = 2; 
	
	/*任务状态:空闲*/
	public static final int BFP2P_TASK_IDLE                   = 0;

	/*任务状态:下载中*/
	public static final int BFP2P_TASK_DOWNLOADING            = 1;

	/*任务状态:下载Finish（预下载状态）*/
	public static final int BFP2P_TASK_DOWNLOAD_COMPLETED     = 2;

	/*任务状态:下载失败*/
	public static final int BFP2P_TASK_FAILED                 = 3;
	
	
	public static enum BfP2pTaskState {
		/* 空闲 */
		IDLE(0),
		
		/* 启动任务 */
		TASK_STARTING(1),
		
		/* 启动流 */
		STREAM_STARTING(2),
		
		/* 流启动成功 */
		STREAM_STARTED(3),
		;
		
		private int state = 0;
		
		BfP2pTaskState(int state) {
			this.state = state;
		}
	}
	
	/**
	 * onTaskError is called after the task has already been stopped.
	 */
	public static interface BfP2pTaskListener {
		public void onTaskStreamReady();
		public void onTaskError();
	}
	

	/**
	 * Only an IDLE task starts. The native start result is ignored. startStream runs on the
	 * caller's thread, so onTaskStreamReady or onTaskError may fire before this returns.
	 */
	public void taskStart() {
		if (mState != BfP2pTaskState.IDLE) {
			Utils.LOGD(TAG, "mState is not idle");
		} else {
			mState = BfP2pTaskState.TASK_STARTING;
			mBfP2pCenter.p2pCenterTaskStart(mTask);
			startStream();
		}
	}
	
	protected abstract void startStream();
	
	/**
	 * In TASK_STARTING or STREAM_STARTING only the native task is stopped. In STREAM_STARTED the
	 * stream is stopped first, then the task. Every non-IDLE state ends IDLE, and a call while
	 * IDLE does nothing.
	 */
	public void taskStop() {
		if (mState != BfP2pTaskState.IDLE) {
			if (mState == BfP2pTaskState.TASK_STARTING 
					|| mState == BfP2pTaskState.STREAM_STARTING) {
				mBfP2pCenter.p2pCenterTaskStop(mTask);
			} else if (mState == BfP2pTaskState.STREAM_STARTED) {
				int ret = stopStream();
				Utils.LOGD(TAG, "stopStream ret:"+ret);
				ret = mBfP2pCenter.p2pCenterTaskStop(mTask);
				Utils.LOGD(TAG, "taskStop ret:"+ret);
			}
			mState = BfP2pTaskState.IDLE;
		}
	}
	
	protected abstract int stopStream();
	
	/**
	 * Stops first and leaves the shared center's listeners, then destroys the native task once;
	 * mTask is set to -1 so a second call skips the destroy.
	 */
	public void taskDestory() {
		taskStop();
		mBfP2pCenter.unregistTaskStateListener(this);
		if (mTask >= 0) {
			mBfP2pCenter.p2pCenterTaskDestory(mTask);
			mTask = -1;
		}
	}
	
	/**
	 * Holds one listener; a new registration replaces the old one.
	 */
	public void registTaskListener(BfP2pTaskListener listener) {
		mTaskListner = listener;
	}
	
	public void unregistTaskListener() {
		mTaskListner = null;
	}
	
	public String getPlayUrl() {
		String url = null;
		if (mPlayMode == BfP2pTask.BFP2P_PLAY_HLS) {
			url = "http://127.0.0.1:" + mPort + "/test.m3u8";
		} else if (mPlayMode == BfP2pTask.BFP2P_PLAY_MP4) {
			url = "http://127.0.0.1:" + mPort;
		} else {
			url = "http://127.0.0.1:" + mPort;
		}
		return url;
	}
	
	public abstract int taskGetType();

	public abstract String taskGetGcid();

	public abstract int taskGetCacheType();

	public abstract long taskGetCacheSize();

	public abstract int taskGetDownloadSpeed();

	public abstract long taskGetDownloadedSize();

	public abstract void taskSetDownloadSpeedLimit(int speed);

	public abstract long taskGetHeadSize();
	
	/**
	 * The center sends every task's events to every listener, so the id check keeps only this
	 * task's events.
	 */
	@Override
	public void onStateChanged(int puiTaskId, int puiOldStatus,
			int puiNewStatus, int puiCode) {
		Utils.LOGD(TAG, "onStateChanged oldStatus:"+puiOldStatus+"/newStatus:"+puiNewStatus+"/code:"+puiCode);
		if (mTask == puiTaskId) {
			switch (puiNewStatus) {
			case BFP2P_TASK_FAILED:
				taskStop();
				if (mTaskListner != null) {
					mTaskListner.onTaskError();
				}
				break;

			default:
				break;
			}
		}
	}
	
}
