/*
 * A bound Android service that wraps the VideoManager singleton so clients can create videos, get
 * streams, and start or stop playback and download through one object. In onCreate it registers
 * itself with the manager as the download, play and local-video listener. It then forwards each
 * download or play callback to every client listener in its own lists, and local-video changes to
 * a single client listener. The delegating methods use the manager field, which is set in
 * onCreate, so they work only after the service has been created.
 */
package bf.cloud.android.playutils;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;

import bf.cloud.android.modules.p2p.BFStream;
import bf.cloud.android.modules.p2p.Video;
import bf.cloud.android.utils.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoService extends Service implements VideoManager.DownloadListener,
        VideoManager.LocalVideoListener, VideoManager.PlayListener {

	private final static String TAG = VideoService.class.getSimpleName();

	private VideoManager mVideoManager = null;
	/**
	 * Copy-on-write lists let a listener register or unregister during a dispatch loop without
	 * breaking the iteration, because each loop walks a snapshot.
	 */
	private List<VideoManager.DownloadListener> mDownloadListeners =
            new CopyOnWriteArrayList<VideoManager.DownloadListener>();
	/**
	 * Only one local-video listener is kept; registering a new one replaces the old.
	 */
	private VideoManager.LocalVideoListener mVideoListener = null;
	private List<VideoManager.PlayListener> mPlayListeners =
            new CopyOnWriteArrayList<VideoManager.PlayListener>();

	@Override
	public IBinder onBind(Intent intent) {
		Utils.LOGD(TAG, "onBind");
		// Each bind returns a new binder. Its getService gives clients the service object so they
		// can call its methods directly.
		return new VideoBinder();
	}

	public class VideoBinder extends Binder {

		public VideoService getService() {
			return VideoService.this;
		}
	}
	
	@Override
	public void onCreate() {
		//获取单例
		mVideoManager = VideoManager.getInstance(this);
		// The service registers itself in onCreate, and onDestroy unregisters it.
		mVideoManager.registDownloadListener(this);
		mVideoManager.registPlayListener(this);
		mVideoManager.registLocalVideoListener(this);
		Utils.LOGD(TAG, "onCreate");
		super.onCreate();
	}

	@Override
	public void onLowMemory() {
		Utils.LOGD(TAG, "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		Utils.LOGD(TAG, "onDestroy");
		// The client listeners are cleared first, then the service removes itself from the manager
		// so the singleton stops calling back into a destroyed service.
		mPlayListeners.clear();
		mDownloadListeners.clear();
		mVideoListener = null;
		mVideoManager.unregistDownloadListener();
		mVideoManager.unregistPlayListener();
		mVideoManager.unregistLocalVideoListener();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		Utils.LOGD(TAG, "onStartCommand");
		return super.onStartCommand(intent, flag, startId);
	}
	
	@Override
	public void onRebind(Intent intent) {
		Utils.LOGD(TAG, "onRebind");
		super.onRebind(intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Utils.LOGD(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Utils.LOGD(TAG, "onUnbind");
		return super.onUnbind(intent);
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Utils.LOGD(TAG, "onTaskRemoved");
		super.onTaskRemoved(rootIntent);
	}
	
	@Override
	public void onTrimMemory(int level) {
		Utils.LOGD(TAG, "onTrimMemory");
		super.onTrimMemory(level);
	}
	
	public Video createVideo(String name, String desc, Video.VideoListener l) {
		// This and the other delegating methods pass their arguments straight to the manager and
		// return its result unchanged.
		return mVideoManager.createVideo(name, desc, l);
	}

	public BFStream getStream(Video stream, String definition,
                              VideoManager.StreamType type, int taskId) {
		return mVideoManager.getStream(stream, definition, type, taskId);
	}

	public BFStream getStream(Video stream, int definitionId, VideoManager.StreamType type, int taskId){
		return mVideoManager.getStream(stream, definitionId, type, taskId);
	}

	public int getLocalVideoCount() {
		return mVideoManager.getLocalVideoCount();
	}

	public void startDownload(final BFStream s) {
		mVideoManager.startDownload(s);
	}

	public void stopDownload(final BFStream s) {
		mVideoManager.stopDownload(s);
	}

	public void startPlay(BFStream s) {
		mVideoManager.startPlay(s);
	}

	public int stopPlay(BFStream s) {
		return mVideoManager.stopPlay(s);
	}

	public void stopAllDownloadingTask() {
		mVideoManager.stopAllDownloadingTask();
	}

	public void startAllPendingDownloadTask(){
		mVideoManager.startAllPendingDownloadTask();
	}

	public void enableUpload(boolean enable) {
		mVideoManager.enableUpload(enable);
	}

    public void destoryVideo(Video v) {
        mVideoManager.destoryVideo(v);
    }

	public CopyOnWriteArrayList<Video> getLocalVideoList() {
		return mVideoManager.getLocalVideoList();
	}

    public void removeLocalVideo(final String videoId) {
        mVideoManager.removeLocalVideo(videoId);
    }

	public void setExpectedDefinitionMode(VideoManager.ExpectedDefinitionMode mode) {
		mVideoManager.setExpectedDefinitionMode(mode);
	}

    public void setDataCacheFilePath(String absPath) {
        mVideoManager.setDataCacheFilePath(absPath);
    }

	public void registDownloadListener(VideoManager.DownloadListener listener) {
		// The list does not check for duplicates, so adding a listener twice makes it receive each
		// event twice; unregister removes only one copy.
		mDownloadListeners.add(listener);
	}

	public void unregistDownloadListener(VideoManager.DownloadListener listener) {
		mDownloadListeners.remove(listener);
	}

	public void registPlayListener(VideoManager.PlayListener listener) {
		mPlayListeners.add(listener);
	}

	public void unregistPlayListener(VideoManager.PlayListener listener) {
		mPlayListeners.remove(listener);
	}

	public void registLocalVideoListener(VideoManager.LocalVideoListener l) {
		// Replaces any previous listener rather than adding to a list.
		mVideoListener = l;
	}

	public void unregistLocalVideoListener() {
		mVideoListener = null;
	}

	@Override
	public void onChanged(List<Video> streams) {
		// Changes are dropped when no local-video listener is registered.
		if (mVideoListener != null) {
			mVideoListener.onChanged(streams);
		}
	}

	@Override
	public void onDeleteSuccess(String path, String desc) {
	}

	@Override
	public void onDeleteFailed(String path, String desc) {
	}

	@Override
	public void onPlayError(BFStream s, int error) {
		// Each play callback from the manager is passed to every registered play listener in
		// registration order; the download callbacks below follow the same pattern.
		for(VideoManager.PlayListener l : mPlayListeners) {
			l.onPlayError(s, error);
		}
	}

	@Override
	public void onPlayEvent(BFStream s, int event) {
		for(VideoManager.PlayListener l : mPlayListeners) {
			l.onPlayEvent(s, event);
		}
	}

	@Override
	public void onDownloadError(BFStream s, int error) {
		for(VideoManager.DownloadListener l : mDownloadListeners) {
			l.onDownloadError(s, error);
		}
	}

	@Override
	public void onDownloadEvent(BFStream s, int event) {
		for(VideoManager.DownloadListener l : mDownloadListeners) {
			l.onDownloadEvent(s, event);
		}
	}
}
