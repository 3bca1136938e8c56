/*
 * Abstract base for stream controllers that holds the state every controller shares: context, the
 * BFStream, the data source, listeners and several behaviour flags. Subclasses implement the
 * playback lifecycle, seeking, decode mode and the state callbacks. Listeners and flags are plain
 * fields set by the public setters. The one stream-backed value reported here falls back to 0 when
 * no stream is attached.
 */
package bf.cloud.android.playutils;

import android.content.Context;

import bf.cloud.android.modules.p2p.BFStream;

public abstract class StreamController {
	protected final String TAG = StreamController.class.getSimpleName();
	protected Context mContext = null;

	protected BFStream mStream = null;

	/**
	 * Holds -1 until setLiveStartTime assigns a value.
	 */
	protected int mLiveStartTime = -1;

	protected boolean mIsChangingDefinition = false;

	protected String mDataSource = null;

	protected BFCloudPlayer.PlayErrorListener mPlayErrorListener = null;
	protected BFCloudPlayer.PlayEventListener mPlayEventListener = null;

	private boolean mIsDownload = false;

	/**
	 * Each constant carries an integer code, 0 to 2 in declaration order.
	 */
	protected enum GENERAL_STATE {
		IDLE(0), STARTING(1), STARTED(2);
		private GENERAL_STATE(int state) {
			this.state = state;
		}

		private int state = 0;
	}


	/**
	 * Starts at IDLE; nothing in this class changes it.
	 */
	protected GENERAL_STATE mState = GENERAL_STATE.IDLE;
	protected boolean mIsSimplePlayer = false;

	public StreamController() {
	}

	/**
	 * Only one error listener is kept, so registering again replaces the previous one.
	 * Unregistering resets it to null, which is also its default, so code that fires it must check
	 * for null.
	 */
	public void registPlayErrorListener(BFCloudPlayer.PlayErrorListener errListener) {
		mPlayErrorListener = errListener;
	}

	public void unregistPlayErrorListener() {
		mPlayErrorListener = null;
	}

	public void registPlayEventListener(BFCloudPlayer.PlayEventListener eventListener) {
		mPlayEventListener = eventListener;
	}

	public void unregistPlayEventListener() {
		mPlayEventListener = null;
	}

	public abstract void setDataSource(String videoId, String definition);

	public abstract void start();

	public abstract void stop();

	public abstract void release();

	public abstract void setForceStartFlag(boolean isOn);

	public abstract void resume();
	public abstract void pause();
	
	public abstract void seekTo(int pos);
	
	protected abstract String getLocalPlayUrl();
	public abstract void setPlayPosition (int pos);
	
	public void setIsDownload(boolean isDownload){
		mIsDownload = isDownload;
	}
	public boolean getIsDownload(){
		return mIsDownload;
	}

	public abstract int getDownloadSpeed();
	
	/**
	 * Returns 0 while mStream is null, so a result of 0 cannot tell "no stream" apart from a
	 * stream that reports 0.
	 */
	public int getStartDownloadingTime(){
		return mStream == null ? 0 : mStream.getStartDownloadingTime();
	}

	public void setLiveStartTime(int living) {
		mLiveStartTime = living;
	}

	public void setIsChangingDefinition(boolean changing) {
		mIsChangingDefinition = changing;
	}

	public void setIsSimplePlayer(boolean isSimplePlayer) {
		mIsSimplePlayer = isSimplePlayer;
	}
	
	/**
	 * Defaults to true, unlike the other boolean flags here, which start false.
	 */
	protected boolean mUploadStatInfoFlag = true;
	public void setUploadStatInfoFlag(boolean uploadStatInfo){
		mUploadStatInfoFlag = uploadStatInfo;
	}
	
	public abstract void setDecodeMode(DecodeMode decodeMode);
	
	public abstract void enableUpload(boolean enable);

	public abstract String getVideoName();

	/**
	 * State callbacks that subclasses implement; onStateReady receives the duration and onError
	 * receives the decode mode in use together with an error code.
	 */
	public abstract void onStatePreparing();
	public abstract void onStateReady(long duration);
	public abstract void onStateBuffering();
	public abstract void onStateBufferEnd();
	public abstract void onStateEnded();
	public abstract void onError(DecodeMode mode, int code);
}
