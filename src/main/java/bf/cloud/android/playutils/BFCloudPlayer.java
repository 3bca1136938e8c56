/*
 * Wraps one or more StreamPlayer objects behind a single player API with settings, listeners and a
 * state machine. Setters store each value in a field and pass it on to the current StreamPlayer if
 * one exists. Every StreamPlayer shares one callback object, which hands each callback to the
 * current IPlayerState; subclasses supply those state objects through getStateObj and the Handler
 * through getHandler. Events go to PlayEventListener and errors go to PlayErrorListener, mostly
 * posted through that Handler. In list play, mStreamPlayer plays entry mListPlayIndex while
 * mStreamPlayerForListPlay preloads entry mListCacheIndex, and the two are swapped when playback
 * finishes.
 */
package bf.cloud.android.playutils;

import android.content.Context;
import android.os.Handler;

import bf.cloud.android.base.BFYConst;
import bf.cloud.android.components.mediaplayer.IVideoView;
import bf.cloud.android.components.mediaplayer.VideoViewSurfaceView;
import bf.cloud.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;


/**
 * Subclasses decide the play task type, the Handler that receives posted events and definition
 * messages, the state object for each STATE, and how a definition change is carried out.
 */
public abstract class BFCloudPlayer {

    
	/**
	 * Message codes for the subclass Handler: sendEventToHandler schedules the timeout code when a
	 * definition switch starts and removes it on success or failure, and IPlayerState.stop removes
	 * both codes.
	 */
	protected static final int MSG_CHANGING_DEFINITION_DELAY = 1000;
	protected static final int MSG_CHANGING_DEFINITION_TIME_OUT = 1001;
	
    /**
     * Each constant carries an int code in declaration order, from 0 to 3.
     */
    public enum RATIO_TYPE {
    	TYPE_16_9(0),
    	TYPE_4_3(1),
    	TYPE_ORIGENAL(2),
        TYPE_FULL(3);
        
        int type = 0;
        
        RATIO_TYPE(int type){
        	this.type = type;
        }
    }

    /**
     * setDataSource picks the first constant for a non-empty source, and setIsSimplePlayer forces
     * NONE; getAllDefinitionsID and setStreamDataMode reach the StreamPlayer only under the first
     * constant.
     */
    public enum P2pType {
        BAOFENG_CLOUD(0),

        BAOFENG(1),

        NONE(2);

        private int type = 0;

        P2pType(int ntype) {
            type = ntype;
        }

    }

    /**
     * Each value maps to a state object through getStateObj; changeState and IPlayerState.stop
     * switch states only through that mapping.
     */
    public enum STATE {
        IDLE(0),
        PREPARING(1),
        PREPARED(2),
        PLAYING(3),
        PAUSED(4),
        DEFINITION_CHANGING_WHEN_PLAYING(5),
        DEFINITION_CHANGING_WHEN_PAUSED(6);

        int state = 0;

        private STATE(int nstate) {
            state = nstate;
        }
    }
    
    protected static final String TAG = BFCloudPlayer.class.getSimpleName();

    /**
     * Passed as eventType to PlayEventListener.onEvent; VIDEO_PREPARED and MEDIAPLAYER_ENDED reach
     * the listener on the calling thread, and the other codes are posted to the Handler.
     */
    public static final int EVENT_TYPE_VIDEO_PREPARED = 4012;
    public static final int EVENT_TYPE_MEDIAPLAYER_ENDED = 4000;
    public static final int EVENT_TYPE_MEDIAPLAYER_BUFFERING = 4001;
    public static final int EVENT_TYPE_MEDIAPLAYER_BUFFEREND = 4013;
    public static final int EVENT_TYPE_MEDIAPLAYER_PREPARING = 4003;
    public static final int EVENT_TYPE_MEDIAPLAYER_PREPARED = 4004;
    public static final int EVENT_TYPE_VIDEO_RENDERING = 4014;
    public static final int EVENT_TYPE_AUDIO_RENDERING = 4015;
    public static final int EVENT_TYPE_MEDIAPLAYER_START = 4005;
    public static final int EVENT_TYPE_MEDIAPLAYER_STARTED = 4007;
    public static final int EVENT_TYPE_MEDIAPLAYER_STOP = 4008;
    public static final int EVENT_TYPE_MEDIAPLAYER_SEEKTO = 4009;
    public static final int EVENT_TYPE_MEDIAPLAYER_PAUSE = 4010;
    public static final int EVENT_TYPE_MEDIAPLAYER_RESUME = 4011;
    public static final int EVENT_TYPE_DEFINITION_SWITCH_START = 4016;
    public static final int EVENT_TYPE_DEFINITION_SWITCH_SUCCESS = 4017;
    public static final int EVENT_TYPE_DEFINITION_SWITCH_FAILED = 4018;
    public static final int EVENT_TYPE_URL_INDEX_CHANGED = 4019;
    public static final int EVENT_TYPE_VIDEO_CACHE_FINISHED = 4020;
    public static final int EVENT_TYPE_VIDEO_CACHE_FAILED = 4021;


    public interface InfoListener {
    }

    /**
     * For URL_INDEX_CHANGED and VIDEO_CACHE_FAILED, arg1 is a list index and msg is that entry's
     * url; other events sent from this class pass 0 and null.
     */
    public interface PlayEventListener {
        public void onEvent(int eventType, int arg1, String msg);
    }

    /**
     * Receives the error code given to sendErrorToHandler, posted to the Handler after the player
     * has been stopped.
     */
    public interface PlayErrorListener {

        public void onError(int errorID);
    }

    private IVideoView.DegreeChangedListener mDegreeChangedListener = null;

    /**
     * These settings are kept in fields even when no StreamPlayer exists, so each setter can store
     * its value and the list-play code can copy them into each StreamPlayerVod it builds.
     */
    protected boolean			mIsEnableP2P	  = false;
    protected PlayEventListener	mPlayEventListener= null;
    protected Context           mContext;
    protected String            mToken            = "";
    protected String            mDataSource       = null;
    protected P2pType           mP2pType          = BFYConst.DEFAULT_P2P_TYPE;
    protected boolean           mIsSimplePlayer   = false;
    /**
     * Set by startToCacheNextVideo when the next list url equals the current one; no preload
     * player is built then, and onPlayerFinished builds a fresh player for the same url instead;
     * stop clears it.
     */
    private   boolean           mReplayFlag       = false;
    protected boolean			mIsDownload		  = false;
    /**
     * Null until a subclass assigns a state, so start, stop, getState and the other delegating
     * calls need that done first.
     */
    protected IPlayerState 	  	mCurrentState	  = null;
    protected IPlayerState	  	mLastState		  = null;
    protected DecodeMode		mDecodeMode		  = BFYConst.DEFAULT_DECODE_MODE;
    protected boolean			mForceStartFlag	  = false;
    protected VideoManager.ExpectedDefinitionMode mExpectedDefinitionMode = BFYConst.DEFAULT_EXPECTED_DEFINITION_MODE;
	/**
	 * Only stored by setStreamDataMode; each StreamPlayer built in this class is set to 0 and then
	 * to a player's own mode, not to this field.
	 */
	protected int				mStreamDataMode	  = 4;
    protected VideoViewSurfaceView mVideoView		= null;
    /**
     * mListPlayIndex is the entry mStreamPlayer plays and mListCacheIndex is the entry last chosen
     * for preloading; the code keeps the cache index at or above the play index, and stop resets
     * both to 0.
     */
    protected List<String>		mDataSourceList      = null;
    protected boolean			mIsListPlay          = false;
    protected int				mListPlayIndex       = 0;
    protected int				mListCacheIndex      = 0;
    
	/**
	 * mStreamPlayer is the active player; when mStreamPlayerOld is set, getDuration uses it first
	 * and stop stops and releases it; mStreamPlayerForListPlay holds the preloaded next list
	 * entry.
	 */
	protected StreamPlayer		mStreamPlayer	      = null;
	protected StreamPlayer		mStreamPlayerOld      = null;
	protected StreamPlayer		mStreamPlayerForListPlay      = null;
	/**
	 * Delay in milliseconds before MSG_CHANGING_DEFINITION_TIME_OUT fires after a definition
	 * switch starts.
	 */
	protected int               mChangeDefinitionDelayTimeout_ms = 20000;
	protected boolean           mIfUsingSmoothChangingDefinition = true;
	protected PlayErrorListener mPlayErrorListener = null;
    
	/**
	 * One listener instance is registered on every StreamPlayer built here, so callbacks compare
	 * the player argument by identity to tell the active player from the preload.
	 */
	protected StreamPlayer.StreamPlayerListener mStreamPlayerListener = new StreamPlayer.StreamPlayerListener() {
		
		@Override
		public void onVideoRendering(StreamPlayer player) {
			Utils.LOGD(TAG, "onVideoRendering mIsListPlay:"+mIsListPlay) ;
			// the preloaded next video stays paused until the current one finishes
			if(mIsListPlay && player == mStreamPlayerForListPlay){
				Utils.LOGD(TAG,"mStreamPlayerForListPlay onVideoRendering 等待调用resume");
				((StreamPlayerVod)mStreamPlayerForListPlay).pause(false);
			}else
				mCurrentState.onVideoRendering(player);
		}
		
		@Override
		public void onVideoInfoPrepared(StreamPlayer player) {
			Utils.LOGD(TAG, "onVideoInfoPrepared");
			mCurrentState.onVideoInfoPrepared(player);
		}
		
		@Override
		public void onStreamPreparing(StreamPlayer player) {
			Utils.LOGD(TAG, "onStreamPreparing");
			mCurrentState.onStreamPreparing(player);
		}
		
		@Override
		public void onStreamPrepared(StreamPlayer player) { 
			Utils.LOGD(TAG, "onStreamPrepared");
			mCurrentState.onStreamPrepared(player);
		}
		
		@Override
		public void onStreamCacheFinished(StreamPlayer player) {
			// A fully cached stream triggers preloading of the next list entry;
			// startToCacheNextVideo does nothing outside list play, during a replay, or while a
			// preload already exists.
			Utils.LOGD(TAG,"onStreamCacheFinished:"+player.mDataSource);
			startToCacheNextVideo();
		}
		
		@Override
		public void onPlayerPrepared(StreamPlayer player) {
			Utils.LOGD(TAG, "onPlayerPrepared state:"+mCurrentState.state);
			mCurrentState.onPlayerPrepared(player);
		}
		
		@Override
		public void onPlayerFinished(StreamPlayer player) {
			Utils.LOGD(TAG, "onPlayerFinished");
			// Outside list play, or when the list is exhausted, the listener gets ENDED, which
			// also runs stop.
			if(mIsListPlay){
               Utils.LOGD(TAG,"onPlayerFinished 现在是listplay，先停止第一个streamPlayer并且销毁");
				// The finished player is stopped in every list-play branch, but released only when
				// a replacement takes its place.
				mStreamPlayer.stop();
				// Swap case: the preload, paused at its first frame by onVideoRendering, becomes
				// the active player and is resumed; the play index jumps to the cache index,
				// URL_INDEX_CHANGED is sent, and preloading of the following entry begins.
				if(mStreamPlayerForListPlay != null){
					mStreamPlayer.release();
					mStreamPlayer = mStreamPlayerForListPlay;
					((StreamPlayerVod)mStreamPlayer).resume(false);
					mListPlayIndex = mListCacheIndex;
					sendEventToHandler(BFCloudPlayer.EVENT_TYPE_URL_INDEX_CHANGED, mListPlayIndex, mDataSourceList.get(mListPlayIndex));
					// The preload was built without a view, so it gets the view only after it
					// becomes the active player.
					mStreamPlayer.setVideoView(mVideoView);
					mStreamPlayerForListPlay = null;
					startToCacheNextVideo();
				}else if(mReplayFlag){
					mStreamPlayer.release();
					Utils.LOGD(TAG,"mReplayFlag:"+mReplayFlag);
					mReplayFlag = false;
					mStreamPlayer = new StreamPlayerVod(mContext);
					mStreamPlayer.setNeedUploadStatus(true);
					mStreamPlayer.setStreamDataMode(0);
					mStreamPlayer.setIsSimplePlayer(mIsSimplePlayer);
					mStreamPlayer.enableUpload(mIsEnableP2P);
					((StreamPlayerVod)mStreamPlayer).setIsDownload(mIsDownload);
					mStreamPlayer.setDecodeMode(mDecodeMode);
					mStreamPlayer.setStreamDataMode(mStreamPlayer.getStreamDataMode());
					mStreamPlayer.setForceStartFlag(mForceStartFlag);
					mStreamPlayer.registStreamPlayerListener(mStreamPlayerListener);
					mStreamPlayer.setDataSource(mDataSourceList.get(mListCacheIndex),mToken);
					mStreamPlayer.prepareAsync();
					mListPlayIndex = mListCacheIndex;
					sendEventToHandler(BFCloudPlayer.EVENT_TYPE_URL_INDEX_CHANGED, mListPlayIndex, mDataSourceList.get(mListPlayIndex));
					startToCacheNextVideo();
				}else sendEventToHandler(BFCloudPlayer.EVENT_TYPE_MEDIAPLAYER_ENDED,0,null);
			}
			else
				sendEventToHandler(BFCloudPlayer.EVENT_TYPE_MEDIAPLAYER_ENDED,0,null);
		}
		
		@Override
		public void onPlayerBufferingEnd() {
			Utils.LOGD(TAG, "onPlayerBufferingEnd");
			// Buffering end skips the state object and goes straight to the listener.
			sendEventToHandler(BFCloudPlayer.EVENT_TYPE_MEDIAPLAYER_BUFFEREND,0,null);
		}
		
		@Override
		public void onPlayerBuffering(StreamPlayer player) {
			Utils.LOGD(TAG, "onPlayerBuffering");
			mCurrentState.onPlayerBuffering();
		}
		
		@Override
		public void onError(StreamPlayer player, int error) {
			Utils.LOGD(TAG, "onError errorCode:"+error +"/state:"+mCurrentState);
			mCurrentState.onError(player,error);
		}
		
		@Override
		public void onAudioRendering(StreamPlayer player) {
			Utils.LOGD(TAG, "onAudioRendering");
			mCurrentState.onAudioRendering(player);
		}
		
	};
	
    public BFCloudPlayer(Context context) {
        mContext = context;
        // init calls VideoManager.getInstance only for its effect; the returned instance is not
        // kept.
        init();
    }

    private void init() {
        VideoManager.getInstance(mContext);
    }

    public void start(){
    	// In IdleState this begins preparing the current StreamPlayer; states that do not override
    	// start ignore the call.
    	mCurrentState.start();
    }

    public final ArrayList<Integer> getAllDefinitionsID () {
        // Returns null unless the cloud type is selected and a player exists; setDefinitionID
        // relies on this null to fall back to passing the raw id.
        if(mP2pType == P2pType.BAOFENG_CLOUD && mStreamPlayer != null)
            return mStreamPlayer.getAllDefinitionsID();
        return null;
    }

    public final void setRotation(float xDegree, float yDegree, float zDegree) {
    	if(mStreamPlayer != null)
    		mStreamPlayer.setRotation(xDegree, yDegree, zDegree);
    }
    
    public float[] getRotationXYZ() {
    	return mStreamPlayer != null ? mStreamPlayer.getRotationXYZ() :null;
    }
    
    public final void setRotation(float[] numGestureCenterViewEnable) {
    	if(mStreamPlayer != null)
    		mStreamPlayer.setRotation(numGestureCenterViewEnable);
    }
    
    public final void setIfUsingHeadtrack(boolean ifUsingHeadtrack) {
    	if(mStreamPlayer != null)
    		mStreamPlayer.setIfUsingHeadtrack(ifUsingHeadtrack);
    }

    public final void registDegreeChangedListener(IVideoView.DegreeChangedListener listener) {
    	if(mStreamPlayer != null)
    		mStreamPlayer.registDegreeChangedListener(listener);
    	// The listener is kept in the field even when no player exists yet.
    	mDegreeChangedListener = listener;
    }

    public final DecodeMode getDecodeMode() {
        return mDecodeMode;
    }

    public final void setDecodeMode(DecodeMode decodeMode) {
    	mDecodeMode = decodeMode;
    	if(mStreamPlayer != null){
    		mStreamPlayer.setDecodeMode(mDecodeMode);
    	}
    }
    
    public String getVideoName(){
    	return mStreamPlayer != null ? mStreamPlayer.getVideoName() :null;
    }

    public final void release() {
    }
    
    public void setVideoView(VideoViewSurfaceView videoView) {
    	// Identity check: passing the view that is already set does nothing.
    	if(mVideoView != videoView){
	    	mVideoView = videoView;
	    	if(mStreamPlayer != null){
	    		mStreamPlayer.setVideoView(mVideoView);
	    	}
    	}
    }

    public void setDataSource(String source) {
        setDataSource(source,"");
    }

    /**
     * Leaves list mode and sets a single source; source must be non-null because trim is called on
     * it, and a null token becomes an empty string.
     */
    public void setDataSource(String source,String token) {
    	mDataSource = source.trim();
    	mDataSourceList = null;
    	mIsListPlay = false;
    	if(mStreamPlayer != null){
    		mStreamPlayer.setNeedUploadStatus(true);
    	}
        mToken = token;
        if (mToken == null) {
            mToken = "";
        }
        // A simple player always gets NONE; otherwise a source that is empty after trimming, such
        // as "  ", leaves mP2pType at its previous value.
        if (mIsSimplePlayer) {
            mP2pType = P2pType.NONE;
        } else if (mDataSource != null && mDataSource.length() != 0) {
            mP2pType = P2pType.BAOFENG_CLOUD;
        }

        if(mStreamPlayer != null){
        	mStreamPlayer.setDataSource(mDataSource, mToken);
        }

    }

    public void setIsSimplePlayer(boolean isSimple) {
        mIsSimplePlayer = isSimple;
        // Passing false does not bring back the cloud type; only a later setDataSource with a
        // non-empty source does that.
        if (mIsSimplePlayer) {
            mP2pType = P2pType.NONE;
        }
        
        if(mStreamPlayer != null){
        	mStreamPlayer.setIsSimplePlayer(isSimple);
        }
    }

    public final void setStreamDataMode(int mode) {
    	mStreamDataMode = mode;
    	// Under any other P2P type the mode is only stored.
    	if (mP2pType == P2pType.BAOFENG_CLOUD && mStreamPlayer != null) {
            mStreamPlayer.setStreamDataMode(mode);
    	}
    }

    public final int getStreamDataMode() {
        // Reports the player's own mode, or 0 without a player, not the stored mStreamDataMode.
        return mStreamPlayer != null ? mStreamPlayer.getStreamDataMode() : 0;
    }

    public final void registPlayErrorListener(PlayErrorListener listener) {
        mPlayErrorListener = listener;
    }

    public final void unregistPlayErrorListener() {
        mPlayErrorListener = null;
    }


    public final void registPlayEventListener(PlayEventListener listener) {
        mPlayEventListener = listener;
    }

    public final void unregistPlayEventListener() {
        mPlayEventListener = null;
    }
    
    public STATE getState(){
    	return mCurrentState.state;
    }

    public final void setForceStartFlag(boolean flag) {
    	mForceStartFlag = flag;
    	if(mStreamPlayer != null){
    		mStreamPlayer.setForceStartFlag(mForceStartFlag);
    	}
    }
    
    public final void enableUpload(boolean enableP2P){
    	mIsEnableP2P = enableP2P;
    	if(mStreamPlayer != null){
    		mStreamPlayer.enableUpload(mIsEnableP2P);
    	}
    }
    
    public final boolean getUploadState(){
    	// Without a player, this returns the last value given to enableUpload.
    	return mStreamPlayer != null ? mStreamPlayer.getUploadState() : mIsEnableP2P;
    }
    
    public final String getCurrentDefinition() {
    	return mCurrentState.getCurrentDefinition();
    }

    public final int getCurrentDefinitionID() {
    	return mCurrentState.getCurrentDefinitionID();
    }
    
    public final ArrayList<String> getAllDefinitions() {
        return mStreamPlayer != null ? mStreamPlayer.getAllDefinitions() : null;
    }

    public void stop(){
    	Utils.LOGD(TAG,"stop state:"+mCurrentState.state);
    	// The replay flag is cleared first so a pending same-url replay cannot restart playback
    	// after stop.
    	mReplayFlag = false;
    	mCurrentState.stop();
    }

    public void registVideoSizeChangeListener(
            IMediaPlayer.OnVideoSizeChangedListener videoSizeChangeListener) {
        if (mStreamPlayer != null) {
        	mStreamPlayer.registVideoSizeChangeListener(videoSizeChangeListener);
        }
    }

    public int getBufferPercentage() {
        return mStreamPlayer != null ? mStreamPlayer.getBufferPercentage() : 0;
    }
    
    /**
     * The switch handles side effects before delivery: definition events only manage Handler
     * messages and then fall through to the posted delivery at the end, while VIDEO_PREPARED and
     * MEDIAPLAYER_ENDED are delivered directly and return.
     */
    protected void sendEventToHandler(final int event, final int arg1, final String arg2) {
        
        Utils.LOGD(TAG, "sendEventToHandler:" + event);
        switch (event) {
	        case BFCloudPlayer.EVENT_TYPE_DEFINITION_SWITCH_START:
	        	// If no SWITCH_SUCCESS or SWITCH_FAILED arrives within
	        	// mChangeDefinitionDelayTimeout_ms (20000 by default), the subclass Handler
	        	// receives the timeout message.
	        	getHandler().sendEmptyMessageDelayed(MSG_CHANGING_DEFINITION_TIME_OUT, mChangeDefinitionDelayTimeout_ms);
	        	break;
	        	
	        case BFCloudPlayer.EVENT_TYPE_DEFINITION_SWITCH_SUCCESS:
	        	// The nested call posts BUFFEREND before this event's own post below, so the
	        	// listener sees BUFFEREND first and SWITCH_SUCCESS after it.
	        	sendEventToHandler(BFCloudPlayer.EVENT_TYPE_MEDIAPLAYER_BUFFEREND, 0, null);
	        	getHandler().removeMessages(MSG_CHANGING_DEFINITION_TIME_OUT);
	        	break;
	        
	        case BFCloudPlayer.EVENT_TYPE_DEFINITION_SWITCH_FAILED:
	        	getHandler().removeMessages(MSG_CHANGING_DEFINITION_TIME_OUT);
	        	// A failed switch also cancels any pending delay message, not only the timeout.
	        	getHandler().removeMessages(MSG_CHANGING_DEFINITION_DELAY);
	        	break;
	        
	        case BFCloudPlayer.EVENT_TYPE_VIDEO_PREPARED:
	        	if (mPlayEventListener != null) {
	                mPlayEventListener.onEvent(event, arg1, arg2);
	            }
	        	return;
	        	
            case BFCloudPlayer.EVENT_TYPE_MEDIAPLAYER_ENDED:
                if (mPlayEventListener != null) {
                    mPlayEventListener.onEvent(event, arg1, arg2);
                }
                // The listener hears ENDED before stop runs; stop then posts STOP unless the state
                // is already idle.
                stop();
                return;
                
            
        }
        

        // All remaining events are posted, so the listener runs on the Handler's thread in the
        // order they were sent.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mPlayEventListener != null) {
                    mPlayEventListener.onEvent(event, arg1, arg2);
                }
            }
        });
    }
    
    // In list play, prepares the next url of the list ahead of time
    private void startToCacheNextVideo() {
        Utils.LOGD(TAG,"startToCacheNextVideo mIsListPlay:"+mIsListPlay+"/mListPlayIndex:"+mListPlayIndex+"/mListCacheIndex:"+mListCacheIndex);
        // Example with the list [a, b, b, c]: caching a raises the cache index to 1 and preloads
        // b; after the swap the cache index becomes 2, and since entry 2 equals entry 1 the replay
        // flag is set; the replay then clears the flag, the cache index becomes 3, and c is
        // preloaded.
        if(mIsListPlay && !mReplayFlag && mStreamPlayerForListPlay == null){
        	mListCacheIndex ++ ;
        	Utils.LOGD(TAG,"开始判断下一个需要缓存的视频是否超出界限 mListCacheIndex:"+mListCacheIndex);
        	// Past the end of the list no preload is left, so the next onPlayerFinished ends
        	// playback unless a replay is pending.
        	if(mListCacheIndex < mDataSourceList.size()){
        		// Only adjacent urls are compared: entry mListPlayIndex against entry
        		// mListCacheIndex.
        		if(mDataSourceList.get(mListPlayIndex).equals(mDataSourceList.get(mListCacheIndex))){
        			Utils.LOGD(TAG,"listplay连续播放的两个url相同，所以清空mStreamPlayerForListPlay");
        			mStreamPlayerForListPlay = null;
        			mReplayFlag = true;
        		}else{
        			Utils.LOGD(TAG,"listplay连续播放的两个url不同，mStreamPlayerForListPlay需要创建下一个url的流控");
        			mStreamPlayerForListPlay = new StreamPlayerVod(mContext);
        			mStreamPlayerForListPlay.setStreamDataMode(0);
                    mStreamPlayerForListPlay.setNeedUploadStatus(true);
                    mStreamPlayerForListPlay.setIsSimplePlayer(mIsSimplePlayer);
                    mStreamPlayerForListPlay.enableUpload(mIsEnableP2P);
                    ((StreamPlayerVod)mStreamPlayerForListPlay).setIsDownload(mIsDownload);
                    // Decode and stream-data modes are copied from the active player rather than
                    // from the stored fields, so mStreamPlayer must be non-null here.
                    mStreamPlayerForListPlay.setDecodeMode(mStreamPlayer.getDecodeMode());
                    mStreamPlayerForListPlay.setStreamDataMode(mStreamPlayer.getStreamDataMode());
                    mStreamPlayerForListPlay.setForceStartFlag(mForceStartFlag);
                    mStreamPlayerForListPlay.registStreamPlayerListener(mStreamPlayerListener);
                    mStreamPlayerForListPlay.setDataSource(mDataSourceList.get(mListCacheIndex),mToken);
                    mStreamPlayerForListPlay.prepareAsync();
        		}
        	}else{
        		Utils.LOGD(TAG,"list中已经没有视频需要提前准备了");
        		mStreamPlayerForListPlay = null;
        	}
        }
	}
    
    /**
     * In list play, a failing entry is skipped instead of ending playback; an error stops
     * everything and reaches PlayErrorListener only outside list play, when the list runs out, or
     * when the player matches neither list player.
     */
    protected void sendErrorToHandler(StreamPlayer streamplayer, final int error) {
    	
    	if(mIsListPlay){
        	Utils.LOGD(TAG,"mListPlayIndex:"+mListPlayIndex+
        			"/mListCacheIndex:"+mListCacheIndex+
        			"/error:"+error+
        			"/url:"+(streamplayer != null ? streamplayer.mDataSource : null));
        	// Active player failed: the listener gets VIDEO_CACHE_FAILED for the current index,
        	// and play moves on to the next entry.
        	if(streamplayer == mStreamPlayer){
	    		sendEventToHandler(EVENT_TYPE_VIDEO_CACHE_FAILED, mListPlayIndex, mDataSourceList.get(mListPlayIndex));
	    		mStreamPlayer.stop();
	    		
	    		mListPlayIndex ++;
        		// Keeps the cache index at or above the play index; with play 1 and cache 1, the
        		// play index becomes 2 and the cache index is raised to 2 as well.
        		if(mListPlayIndex > mListCacheIndex){
	        		mListCacheIndex = mListPlayIndex;
	        	}
        		
	    		// Any preload for the entry about to be played is discarded, because that entry is
	    		// rebuilt as a fresh active player below; with play 1, cache 2 and a preload of
	    		// entry 2, the play index becomes 2 and the preload is released.
	    		if(mListPlayIndex == mListCacheIndex && mStreamPlayerForListPlay != null){
	    			mStreamPlayerForListPlay.stop();
	    			mStreamPlayerForListPlay.release();
	    			mStreamPlayerForListPlay = null;
	    		}
	    		
	        	// Once the play index reaches the list size, control falls through to stop and the
	        	// error is reported.
	        	if (mListPlayIndex < mDataSourceList.size()) {
                    mStreamPlayer.stop();
            		mStreamPlayer.release();
                    mStreamPlayer = new StreamPlayerVod(mContext);
                    mStreamPlayer.setStreamDataMode(0);
                    mStreamPlayer.setNeedUploadStatus(true);
                    mStreamPlayer.setIsSimplePlayer(mIsSimplePlayer);
                    mStreamPlayer.enableUpload(mIsEnableP2P);
                    ((StreamPlayerVod)mStreamPlayer).setIsDownload(mIsDownload);
                    mStreamPlayer.setDecodeMode(mDecodeMode);
                    mStreamPlayer.setStreamDataMode(mStreamPlayer.getStreamDataMode());
                    mStreamPlayer.setForceStartFlag(mForceStartFlag);
                    mStreamPlayer.registStreamPlayerListener(mStreamPlayerListener);
                    mStreamPlayer.setDataSource(mDataSourceList.get(mListPlayIndex),mToken);
                    mStreamPlayer.prepareAsync();
                    return;
            	}
	        }else if(streamplayer == mStreamPlayerForListPlay && streamplayer != null){
	        	sendEventToHandler(EVENT_TYPE_VIDEO_CACHE_FAILED, mListCacheIndex, mDataSourceList.get(mListCacheIndex));
	        	mStreamPlayerForListPlay.stop();
	        	mStreamPlayerForListPlay.release();
	        	mStreamPlayerForListPlay = null;
	        	startToCacheNextVideo();
	        	return;
	        }
    	}
    	
    	
    	// stop goes through the current state, and the error is posted after the stop.
    	stop();
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mPlayErrorListener != null) {
                      mPlayErrorListener.onError(error);
                }
          }
        });
    	
    }

    public abstract PlayTaskType getPlayTaskType();

    public long getDuration() {
    	
    	// Returns the larger of position and duration, using mStreamPlayerOld first when it is
    	// set; for example, position 120500 and duration 120000 give 120500; with no player at all
    	// the result is -1.
    	return mStreamPlayerOld != null ? (mStreamPlayerOld.getCurrentPosition()>mStreamPlayerOld.getDuration()?mStreamPlayerOld.getCurrentPosition():mStreamPlayerOld.getDuration()) :
    		mStreamPlayer != null ? (getCurrentPosition() > mStreamPlayer.getDuration() ? getCurrentPosition() : mStreamPlayer.getDuration()) :-1;
    }

    public long getCurrentPosition() {
        // The base state returns -1; only subclass states report a real position.
        return mCurrentState.getCurrentPosition();
    }
    
    /**
     * Must return a usable Handler, since events, error reports and definition messages all go
     * through it.
     */
    protected abstract Handler getHandler();

    public void setDefinition(String definition , VideoManager.ExpectedDefinitionMode mode) {
    	mExpectedDefinitionMode = mode ;
    	setDefinition(definition);
    }
    
    public abstract void setDefinition(String definition);

    public void setDefinitionID(int definition_id){
    	Utils.LOGD(TAG,"setDefinitionID:"+definition_id);
    	ArrayList<Integer> definitionIds = getAllDefinitionsID();
		// Maps the id to a name by position: with ids [1, 2, 3], id 2 sits at index 1, so element
		// 1 of getAllDefinitions is passed to setDefinition; an unknown id, or a null id list,
		// goes straight to the player.
		if(definitionIds != null && definitionIds.indexOf(definition_id) != -1){
			ArrayList<String> allDefinition = getAllDefinitions();
			setDefinition(allDefinition.get(definitionIds.indexOf(definition_id)));
		}else mStreamPlayer.setDefinitionID(definition_id);
			
    }
    
    public void setDefinitionID(int definition_id, VideoManager.ExpectedDefinitionMode mode){
    	mExpectedDefinitionMode = mode;
    	setDefinitionID(definition_id);
    }
    
    public int getDownloadSpeed(){
    	return mStreamPlayer != null ? mStreamPlayer.getDownloadSpeed() : 0;
    }
    
    /**
     * Both fields get fresh objects from getStateObj, so mLastState records the state that was
     * left.
     */
    protected void changeState(STATE preState,STATE curState){
    	mLastState = getStateObj(preState);
    	mCurrentState = getStateObj(curState);
    }
    protected abstract IPlayerState getStateObj(STATE status);

    /**
     * The base class ignores every call; each subclass state overrides only the calls that matter
     * in that state.
     */
    protected abstract class IPlayerState {
        STATE state = STATE.IDLE;

        protected IPlayerState(STATE state) {
            this.state = state;
        }

        void start() {
        }

        void stop() {
        	Utils.LOGD(TAG,"base stop");
        	// A second stop while idle returns here, so STOP is not sent again.
        	if(state == STATE.IDLE){
        		Utils.LOGD(TAG,"stop: mState is idle, so return");
        		return;
        	}
            if (mStreamPlayer != null) {
                // The active player is stopped but neither released nor cleared, so
                // IdleState.start can call prepareAsync on it again.
                mStreamPlayer.stop();
            }
            if (mStreamPlayerOld != null) {
            	mStreamPlayerOld.stop();
            	mStreamPlayerOld.release();
            	mStreamPlayerOld = null;
            }
            if(mStreamPlayerForListPlay != null){
            	mStreamPlayerForListPlay.stop();
    			mStreamPlayerForListPlay.release();
    			mStreamPlayerForListPlay = null;
            }
            mListPlayIndex = 0;
            mListCacheIndex = 0;
            // Clears pending definition messages so no timeout arrives after the player has
            // stopped.
            getHandler().removeMessages(MSG_CHANGING_DEFINITION_DELAY);
			getHandler().removeMessages(MSG_CHANGING_DEFINITION_TIME_OUT);
			mCurrentState = getStateObj(STATE.IDLE);
			mLastState = getStateObj(STATE.IDLE);
			// STOP is posted only after both states are reset to IDLE.
			sendEventToHandler(BFCloudPlayer.EVENT_TYPE_MEDIAPLAYER_STOP, 0, null);
        }

        void pause() {
        }

        void resume() {
        }
        
        void seekTo(int pos) {
        }
        
        void setDefinition(String definition) {
        }

        void onStreamPreparing(StreamPlayer player) {
        }

        void onVideoInfoPrepared(StreamPlayer player) {
      }

        void onStreamPrepared(StreamPlayer player) {
        }

        void onPlayerPrepared(StreamPlayer player) {
        }

        void onVideoRendering(StreamPlayer player) {
        }
		
        void onAudioRendering(StreamPlayer player) {
        }
		
        void onPlayerBuffering() {
        }
		
        void onPlayerBufferingEnd() {
        }
		
        void onError(StreamPlayer player ,int error) {
        }
		
        long getCurrentPosition(){
        	return -1;
        }
		
        String getCurrentDefinition() {
            return mStreamPlayer != null ? mStreamPlayer.getCurrentDefinition() : null;
        }
		
        int getCurrentDefinitionID() {
            return mStreamPlayer != null ? mStreamPlayer
                    .getCurrentDefinitionID() : -1;
        }
    }

    protected class IdleState extends IPlayerState {
    	
        protected IdleState(STATE state) {
            super(state);
        }
        
        @Override
        void start() {
        	Utils.LOGD(TAG,"IdleState start:");
        	// START is sent even when no player exists; without a player the state stays IDLE.
        	sendEventToHandler(BFCloudPlayer.EVENT_TYPE_MEDIAPLAYER_START, 0, null);
            if (mStreamPlayer != null) {
            	changeState(STATE.IDLE,STATE.PREPARING);
                mStreamPlayer.prepareAsync();
            }
        }
        
        @Override
		void setDefinition(String definition){
        	if(mStreamPlayer != null){
        		mStreamPlayer.setDefinition(definition);
        		// In the idle state the expected definition mode is passed on together with the
        		// definition.
        		mStreamPlayer.setExpectedDefinitionMode(mExpectedDefinitionMode);
        	}
		}
    }


	protected class PreparingState extends IPlayerState {
		protected PreparingState(STATE state) {
            super(state);
        }

		@Override
		
		void onStreamPreparing(StreamPlayer player) {
			
			// Callbacks from any player other than the active one, such as a list preload, are
			// only logged.
			if(player == mStreamPlayer){
				sendEventToHandler(BFCloudPlayer.EVENT_TYPE_MEDIAPLAYER_PREPARING, 0, null);
			}
			else{
				Utils.LOGD(TAG,"got a invalid StreamPlayer");
			}
			
		}

		@Override
		void onVideoInfoPrepared(StreamPlayer player) {
			if (player == mStreamPlayer) {
				// VIDEO_PREPARED is delivered synchronously on the callback thread.
				sendEventToHandler(BFCloudPlayer.EVENT_TYPE_VIDEO_PREPARED, 0, null);
			} else {
				Utils.LOGD(TAG, "got a invalid StreamPlayer");
			}
		}
		
		@Override
        void onStreamPrepared(StreamPlayer player) {
			Utils.LOGD(TAG,"PreparingState onStreamPrepared");
        }
		
		@Override
		void onPlayerPrepared(StreamPlayer player) {
			
			if (player == mStreamPlayer) {
				Utils.LOGD(TAG,"PreparingState onPlayerPrepared");
				// The PREPARED state is passed straight through: the player is started and the
				// state set to PLAYING before PREPARED and STARTED are posted, so mLastState ends
				// as PREPARED.
				changeState(STATE.PREPARING,STATE.PREPARED);
				player.start();
				
				changeState(STATE.PREPARED,STATE.PLAYING);
				
				if (player == mStreamPlayer) {
					sendEventToHandler(BFCloudPlayer.EVENT_TYPE_MEDIAPLAYER_PREPARED, 0, null);
		
					sendEventToHandler(BFCloudPlayer.EVENT_TYPE_MEDIAPLAYER_STARTED, 0, null);
				} else {
					Utils.LOGD(TAG, "got a invalid StreamPlayer");
				}
			}
		}

		@Override
		void onError(StreamPlayer player ,int error) {
			// Errors while preparing go through the list-aware skip logic in sendErrorToHandler.
			sendErrorToHandler(player,error);
		}
		
		@Override
		void setDefinition(String definition){
			Utils.LOGD(TAG,"PreparingState setDefinition:"+definition);
			// Unlike the idle state, only the definition is passed on here, without the expected
			// definition mode.
			mStreamPlayer.setDefinition(definition);
		}
	}
    
	public void setSmoothChangingDefinition(boolean ifUsingSmoothChangingDefinition) {
		// Only stored and returned here.
		mIfUsingSmoothChangingDefinition = ifUsingSmoothChangingDefinition;
	}
	
	public boolean getSmoothChangingDefinition() {
		return mIfUsingSmoothChangingDefinition;
	}
	
	public void clearLastFrame() {
		// Frames are cleared only while idle; in any other state the call does nothing.
		if(mCurrentState.state == STATE.IDLE){
			if(mStreamPlayer != null){
				mStreamPlayer.clearRenderTexture();
			}
	
			if(mVideoView != null){
				mVideoView.clearRendering();
			}
		}
	}
	
	public int getUrlIndex(){
		// The index of the list entry being played; it is 0 after stop and outside list play.
		return mListPlayIndex;
	}
}
