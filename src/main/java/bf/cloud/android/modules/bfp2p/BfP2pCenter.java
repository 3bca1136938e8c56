/*
 * Runs the native P2P engine and hands task calls to it. The first startP2p loads the two native
 * libraries and starts a worker HandlerThread. Engine startup and shutdown run as messages on that
 * thread, and messages sent before its looper exists are held and replayed in order. Every native
 * call, on the worker or on a caller's thread, holds the BfP2pCenter.class lock, so no two of them
 * overlap. The static state, thread and listener list are shared by the single instance, and
 * native task-state callbacks go out to every registered listener.
 */
package bf.cloud.android.modules.bfp2p;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import bf.cloud.android.base.BFYConst;
import bf.cloud.android.utils.Utils;

import java.util.concurrent.CopyOnWriteArrayList;

public class BfP2pCenter {
	
	@SuppressWarnings("unused")
	private static final String TAG = BfP2pCenter.class.getSimpleName();
	
	/**
	 * Created lazily by getInstance under the class lock, so all tasks share one instance and one
	 * listener list.
	 */
	private static BfP2pCenter mInstance = null;
	private static BfP2pHandlerThread mP2pHandlerThread = null;
	/**
	 * Set to INITED only when startUp returns 0. The INIT handler reads it to skip a second
	 * startUp, and startP2p reads it to decide whether to queue INIT.
	 */
	private static BfP2pState mP2pState = BfP2pState.NOT_INIT;
	private static CopyOnWriteArrayList<TaskStateListener> mListeners = new CopyOnWriteArrayList<TaskStateListener>();
	
	private BfP2pCenter() {
		
	}
	
	/**
	 * The lock is the same class lock that guards the native calls, so creating the instance waits
	 * for any native call in progress.
	 */
	public static BfP2pCenter getInstance() {
		synchronized (BfP2pCenter.class) {
			if (mInstance == null) {
				mInstance = new BfP2pCenter();
			}
		}
		return mInstance;
	}
	
	/**
	 * A link error is printed and swallowed, so the worker thread is still created if a library
	 * fails to load. Each call made while the state is NOT_INIT queues one more INIT. If two calls
	 * come before the first INIT runs, two are queued, and the second returns early once the state
	 * is INITED.
	 */
	public static void startP2p() {
		if (mP2pHandlerThread == null) {
			try {
				System.loadLibrary("bfp2p");
				System.loadLibrary("nativebfp2p");
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
			
			// Created only once, so later calls reuse the same looper and keep one message order.
			mP2pHandlerThread = new BfP2pHandlerThread(TAG, Process.THREAD_PRIORITY_FOREGROUND);
			mP2pHandlerThread.start();
		}
		
		// A failed startUp leaves the state NOT_INIT, so calling startP2p again retries the init.
		if (mP2pHandlerThread != null
				&& mP2pState == BfP2pState.NOT_INIT) {
			mP2pHandlerThread.sendMessageOnLooperPrepared(BfP2pHandlerThread.INIT_BFP2P);
		}
	}
	
	/**
	 * Assumes startP2p has already created the thread. The shutdown runs on the worker thread and
	 * the state returns to NOT_INIT, so a later startP2p inits again.
	 */
	public void stopP2p() {
		// INIT and UNINIT run on the same looper in the order they are sent. A startP2p right
		// after this queues INIT behind UNINIT, so the new init runs after the shutdown.
		mP2pState = BfP2pState.NOT_INIT;
		mP2pHandlerThread.sendMessageOnLooperPrepared(BfP2pHandlerThread.UNINIT_BFP2P);
	}
	
	/**
	 * Iterates a snapshot of the copy-on-write list, so a listener added or removed during
	 * dispatch does not change the current pass.
	 */
	public static void taskStateCallback(int puiTaskId, int puiOldStatus, int puiNewStatus, int puiCode) {
		for (TaskStateListener listener : mListeners) {
			listener.onStateChanged(puiTaskId, puiOldStatus, puiNewStatus, puiCode);
		}
	}
	
	/**
	 * Duplicates are not filtered: a listener added twice is called twice per change.
	 */
	public void registTaskStateListener(TaskStateListener listener) {
		mListeners.add(listener);
	}
	
	/**
	 * Removes one occurrence only, matching by equals.
	 */
	public void unregistTaskStateListener(TaskStateListener listener) {
		mListeners.remove(listener);
	}
	
	public static void setParams() {
		
	}
	
	/**
	 * Each wrapper calls its native method under the class lock and returns the native result
	 * unchanged.
	 */
	public int p2pCenterTaskStart(int taskId) {
		synchronized (BfP2pCenter.class) {
			return taskStart(taskId);
		}
	}
	
	public int p2pCenterTaskStop(int taskId) {
		synchronized (BfP2pCenter.class) {
			return taskStop(taskId);
		}
	}
	
	public void p2pCenterTaskDestory(int taskId) {
		synchronized (BfP2pCenter.class) {
			taskDestory(taskId);
		}
	}
	
	public int p2pCenterVodStreamStart(int taskId, int port) {
		synchronized (BfP2pCenter.class) {
			return vodStreamStart(taskId, port);
		}
	}

	public int p2pCenterVodStreamStop(int taskId) {
		synchronized (BfP2pCenter.class) {
			return vodStreamStop(taskId);
		}
	}
	
	public int p2pCenterVodSetStreamPlayTime(int taskId, int time) {
		synchronized (BfP2pCenter.class) {
			return vodSetStreamPlayTime(taskId, time);
		}
	}
	
	public int p2pCenterVodTaskCreate(String contentUrl, int playMode, long cacheSize, int cacheType, int cacheHisSize) {
		synchronized (BfP2pCenter.class) {
			return vodTaskCreate(contentUrl, playMode, cacheSize, cacheType, cacheHisSize);
		}
		
	}
	
	public int p2pCenterLiveTaskCreate(String contentUrl, int cacheSize, int cacheType) {
		synchronized (BfP2pCenter.class) {
			return liveTaskCreate(contentUrl, cacheSize, cacheType);
		}
		
	}
	
	public int p2pCenterLiveStreamStart(int taskId, int port) {
		synchronized (BfP2pCenter.class) {
			return liveStreamStart(taskId, port);
		}
	}
	
	public int p2pCenterLiveStreamStop(int taskId) {
		synchronized (BfP2pCenter.class) {
			return liveStreamStop(taskId);
		}
	}
	
	/**
	 * startUp's result is compared with 0 as success in the INIT handler.
	 */
	private static native int startUp(String filePath, String tempPath, int logLevel);
	private static native void shutdown();
	
	private native int taskStart(int taskId);
	private native int taskStop(int taskId);
	private native void taskDestory(int taskId);
	
	private native int vodTaskCreate(String contentUrl, int playMode, long cacheSize, int cacheType, int cacheHisSize);
	private native int liveTaskCreate(String contentUrl, int cacheSize, int cacheType);
	private native int vodStreamStart(int taskId, int port);
	private native int vodStreamStop(int taskId);
	private native int liveStreamStart(int taskId, int port);
	private native int liveStreamStop(int taskId);
	private native int vodSetStreamPlayTime(int taskId, int time);
	
	/**
	 * A HandlerThread that holds messages in mList until its Handler exists, then sends them
	 * straight through.
	 */
	private static class BfP2pHandlerThread extends HandlerThread {
		
		private static final int INIT_BFP2P = 1;
		private static final int UNINIT_BFP2P = 2;
		
		private Handler handler = null;
		private CopyOnWriteArrayList<Message> mList = new CopyOnWriteArrayList<Message>();
		/**
		 * Read and written only while holding this thread object's lock, together with handler and
		 * mList.
		 */
		private boolean mIsLooperPrepared = false;
		
		public BfP2pHandlerThread(String name, int priority) {
			super(name, priority);
		}
		
		@Override
		protected void onLooperPrepared() {
			// The buffered messages are replayed before the flag is set, so early requests keep
			// their order; a message sent from another thread during this window waits for the
			// lock and is then sent directly.
			synchronized (this) {
				handler = new Handler(getLooper(), callback);
				for (Message msg : mList) {
					handler.sendMessage(msg);
				}
				mList.clear();
				mIsLooperPrepared = true;
			}
			super.onLooperPrepared();
		}
		
		/**
		 * Holds the same lock as the replay in onLooperPrepared, so a message is never both
		 * buffered and sent, and none is left in mList after the replay.
		 */
		public synchronized void sendMessageOnLooperPrepared(int what) {
			Message msg = new Message();
			msg.what = what;
			if (mIsLooperPrepared) {
				handler.sendMessage(msg);
			} else {
				mList.add(msg);
			}
			
		}
		
		/**
		 * Returning false lets the Handler's own handleMessage run after this callback. Only the
		 * early return for an already-inited engine returns true.
		 */
		private Handler.Callback callback = new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case INIT_BFP2P:
					// A duplicate INIT must not call startUp a second time.
					if (mP2pState == BfP2pState.INITED) {
						return true;
					}
					
					synchronized (BfP2pCenter.class) {
						int ret = startUp(BFYConst.BF_P2P_USE_PATH, BFYConst.BF_P2P_USE_PATH, 2);
						Utils.LOGD(TAG, "bfp2p start:" + ret);
						// Any nonzero result leaves the engine uninited and is only logged.
						if (ret == 0) {
							mP2pState = BfP2pState.INITED;
						} else {
							mP2pState = BfP2pState.NOT_INIT;
						}
					}
					break;
				case UNINIT_BFP2P:
					synchronized (BfP2pCenter.class) {
						// The state is reset after shutdown as well as in stopP2p, so it ends
						// NOT_INIT whatever ran in between.
						shutdown();
						mP2pState = BfP2pState.NOT_INIT;
					}
					break;
				default:
					break;
				}
				
				return false;
			}
		};
		
	}
	
	/**
	 * Only NOT_INIT and INITED exist; shutdown moves the state back to NOT_INIT.
	 */
	public enum BfP2pState {
		/*未初始化*/
		NOT_INIT(0),
		
		/*初始化完成*/
		INITED(1)
		;
		
		private int state = 0;
		
		BfP2pState(int state) {
			this.state = state;
		}
	}
	
	/**
	 * Implemented by every BfP2pTask, which filters the events by its own task id.
	 */
	public interface TaskStateListener {
		public void onStateChanged(int taskId, int oldState, int newState, int code);
	}
	
}
