/*
 * Plays on-demand video as a state machine: each public call goes to the IPlayerState object held
 * in mCurrentState, and each state reacts to stream player callbacks in its own way. In smooth
 * mode, a definition switch keeps the running player as mStreamPlayerOld while a newly configured
 * StreamPlayerVod prepares the new definition. When the new player first renders, it is paused,
 * and mHandler waits for the old player to catch up before stopping and releasing the old one.
 * mStreamPlayer, mStreamPlayerOld and mCurrentState are shared by the handler callback and every
 * state class, so any path that ends a switch must clear mStreamPlayerOld and settle in PLAYING or
 * PAUSED. Without smooth mode, setDefinition stops the single player, reconfigures it and restarts
 * it at the saved position.
 */
package bf.cloud.android.playutils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import bf.cloud.android.utils.Utils;

import java.util.List;

/**
 * Adds the VOD states and definition switching to BFCloudPlayer, which supplies mCurrentState,
 * changeState, the stream player fields, the data source fields and the event and error senders
 * used throughout.
 */
public class BFCloudVodPlayer extends BFCloudPlayer
{

    /**
     * Each state is created once per player and reused. getStateObj returns these same instances
     * for the matching STATE value, so a state object carries no per-transition data of its own.
     */
    private IPlayerState mIdleState                            = new IdleState(STATE.IDLE);

    private IPlayerState mPreparingState                       = new PreparingState(STATE.PREPARING);

    private IPlayerState mPreparedState                        = new PreparedState(STATE.PREPARED);

    private IPlayerState mPlayingState                         = new PlayingState(STATE.PLAYING);

    private IPlayerState mPausedState                          = new PausedState(STATE.PAUSED);

    /**
     * Active while a second player prepares a new definition during playback. The old player keeps
     * playing until the new one has rendered and the positions are close enough to swap.
     */
    private IPlayerState mDefinitionChangingWhenPlayingState   = new DefinitionChangingWhenPlaying(
                                                                       STATE.DEFINITION_CHANGING_WHEN_PLAYING);

    /**
     * Paused counterpart of the switch state. The old player stays paused while the new player
     * prepares and renders its first frame.
     */
    private IPlayerState mDefinitionChangingWhenPausedState    = new DefinitionChangingWhenPaused(
                                                                       STATE.DEFINITION_CHANGING_WHEN_PAUSED);

    /**
     * Scheduled with a delay equal to the new player's lead over the old one. When it arrives, the
     * lead is measured again and the switch completes once it is 100 ms or less.
     */
    private final static int MSG_CHANGING_DEFINITION_DELAY = 1000;
    
    /**
     * Ends a switch by force at the old player's position. The delay message and both replacement
     * paths in the switch states remove any pending copy before they act.
     */
    private final static int MSG_CHANGING_DEFINITION_TIMEOUT = 1001;

    /**
     * Returning false makes Handler.dispatchMessage also call Handler.handleMessage, which is
     * empty for a plain Handler, so every message is handled by this callback alone.
     */
    private Handler                            mHandler        = new Handler(new Handler.Callback()
                                                               {
                                                                   @Override
                                                                   public boolean handleMessage(Message msg)
                                                                   {
                                                                       switch (msg.what)
                                                                       {
                                                                       
                                                                       // Gives up waiting for the catch-up. The old
                                                                       // player's position is read before it is released,
                                                                       // the new player seeks there, and mCurrentState is
                                                                       // set directly, without changeState, to PLAYING or
                                                                       // PAUSED to match the pending switch.
                                                                       case MSG_CHANGING_DEFINITION_TIMEOUT:
                                                                           Utils.LOGD(TAG, "changing definition timeout");
                                                                           // Stays 0 when no old player exists, so in that case
                                                                           // the new player seeks back to the start.
                                                                           long current_position = 0;
                                                                           if (mStreamPlayerOld != null)
                                                                           {
                                                                               current_position = mStreamPlayerOld.getCurrentPosition();
                                                                               mStreamPlayerOld.stop();
                                                                               mStreamPlayerOld.release();
                                                                               mStreamPlayerOld = null;
                                                                           }
                                                                           if (mStreamPlayer != null)
                                                                           {
                                                                               ( (StreamPlayerVod) mStreamPlayer ).seekTo((int) current_position);
                                                                               // If the state is neither switch state, the player
                                                                               // is left as it is, but event 4017 is still sent
                                                                               // after the seek.
                                                                               if (mCurrentState.state == STATE.DEFINITION_CHANGING_WHEN_PLAYING)
                                                                               {
                                                                                   mCurrentState = mPlayingState;
                                                                                   ((StreamPlayerVod) mStreamPlayer).resume(false);
                                                                               }
                                                                               else if (mCurrentState.state == STATE.DEFINITION_CHANGING_WHEN_PAUSED)
                                                                               {
                                                                                   mCurrentState = mPausedState;
                                                                                   ((StreamPlayerVod) mStreamPlayer).pause(false);
                                                                               }
                                                                               sendEventToHandler(4017,
                                                                                                  0 , null);
                                                                           }
                                                                           else
                                                                           {
                                                                               // Event 4018 is sent instead of 4017 when there is
                                                                               // no current player to hand playback to.
                                                                               sendEventToHandler(4018,
                                                                                               0 , null);
                                                                           }
                                                                           break;
                                                                       // Catch-up loop. While the new player is more than
                                                                       // 100 ms ahead, the message reschedules itself for
                                                                       // exactly that gap. For example, new at 12400 ms and
                                                                       // old at 12150 ms gives 250, so the check runs again
                                                                       // 250 ms later. A gap of 100 or less, including a
                                                                       // negative one, completes the switch at once.
                                                                       case MSG_CHANGING_DEFINITION_DELAY:
                                                                       {
                                                                           Utils.LOGD(TAG, "MSG_CHANGING_DEFINITION_DELAY");
                                                                           
                                                                           // Clearing the timeout here matters because it would
                                                                           // otherwise run after mStreamPlayerOld is nulled
                                                                           // below, find no old player, and seek the new player
                                                                           // to position 0.
                                                                           mHandler.removeMessages(MSG_CHANGING_DEFINITION_TIMEOUT);
                                                                           
                                                                           // Does nothing once a switch has been finished or
                                                                           // cancelled, because every such path sets
                                                                           // mStreamPlayerOld to null.
                                                                           if (mStreamPlayerOld != null)
                                                                           {
                                                                               if (mStreamPlayer != null)
                                                                               {
                                                                                   // A negative position from the new player is treated
                                                                                   // as not yet prepared and handled in the else branch
                                                                                   // below.
                                                                                   if (mStreamPlayer.getCurrentPosition() >= 0)
                                                                                   {
                                                                                       // Positive when the new player is ahead of the old
                                                                                       // one. Since the old player keeps running in the
                                                                                       // playing case, the gap shrinks on each recheck.
                                                                                       long time = mStreamPlayer.getCurrentPosition()
                                                                                               - mStreamPlayerOld.getCurrentPosition();
                                                                                       Utils.LOGD(TAG, "time is " + time);
                                                                                       if (time > 100)
                                                                                       {
                                                                                           // Removing first keeps at most one delay message
                                                                                           // queued, even if render callbacks and rechecks
                                                                                           // overlap.
                                                                                           mHandler.removeMessages(MSG_CHANGING_DEFINITION_DELAY);
                                                                                           mHandler.sendEmptyMessageDelayed(MSG_CHANGING_DEFINITION_DELAY,
                                                                                                                            time);
                                                                                       }
                                                                                       else
                                                                                       {
                                                                                           // The new player was paused in its first render
                                                                                           // callback, so in the playing switch it is resumed
                                                                                           // here with flag false, the same flag used by the
                                                                                           // other internal resumes. User-driven resume and
                                                                                           // pause calls pass true.
                                                                                           if (mCurrentState.state == STATE.DEFINITION_CHANGING_WHEN_PLAYING)
                                                                                           {
                                                                                               changeState(STATE.DEFINITION_CHANGING_WHEN_PLAYING,
                                                                                                           STATE.PLAYING);
                                                                                               ( (StreamPlayerVod) mStreamPlayer ).resume(false);
                                                                                           }
                                                                                           // In the paused switch, the new player stays paused
                                                                                           // from its render callback and only the state
                                                                                           // changes.
                                                                                           if (mCurrentState.state == STATE.DEFINITION_CHANGING_WHEN_PAUSED)
                                                                                           {
                                                                                               changeState(STATE.DEFINITION_CHANGING_WHEN_PAUSED,
                                                                                                           STATE.PAUSED);
                                                                                           }
                                                                                           // The old player is stopped and released only after
                                                                                           // the new one has taken over the state. The video
                                                                                           // view is then attached to the new player.
                                                                                           mStreamPlayerOld.stop();
                                                                                           mStreamPlayerOld.release();
                                                                                           mStreamPlayerOld = null;
                                                                                           mStreamPlayer.setVideoView(mVideoView);
                                                                                           sendEventToHandler(4017,
                                                                                                           0 , null);
                                                                                       }
                                                                                   }
                                                                                   else
                                                                                   {
                                                                                       // The new player reports a negative position, yet
                                                                                       // the switch is still ended right away instead of
                                                                                       // being rescheduled.
                                                                                       Utils.LOGD(TAG,
                                                                                                  "The second player has not prepared");
                                                                                       // In IDLE, break leaves the handler before the
                                                                                       // cleanup below, so mStreamPlayerOld is kept and no
                                                                                       // further message is queued.
                                                                                       if (mCurrentState.state == STATE.IDLE)
                                                                                       {
                                                                                           Utils.LOGD(TAG,
                                                                                                           "the state is idle, we need not to add the timer, so return");
                                                                                           break;
                                                                                       }
                                                                                       if (mCurrentState.state == STATE.DEFINITION_CHANGING_WHEN_PLAYING)
                                                                                       {
                                                                                           changeState(STATE.DEFINITION_CHANGING_WHEN_PLAYING,
                                                                                                           STATE.PLAYING);
                                                                                           //resume to force
                                                                                           ( (StreamPlayerVod) mStreamPlayer ).resume(false);
                                                                                       }
                                                                                       if (mCurrentState.state == STATE.DEFINITION_CHANGING_WHEN_PAUSED)
                                                                                       {
                                                                                           changeState(STATE.DEFINITION_CHANGING_WHEN_PAUSED,
                                                                                                           STATE.PAUSED);
                                                                                       }
                                                                                       mStreamPlayerOld.stop();
                                                                                       mStreamPlayerOld.release();
                                                                                       mStreamPlayerOld = null;
                                                                                       mStreamPlayer.setVideoView(mVideoView);
                                                                                       sendEventToHandler(4017,
                                                                                                          0 , null);
                                                                                   }
                                                                               }
                                                                           }
                                                                       }
                                                                           break;
                                                                       // Any other message code is only logged.
                                                                       default:
                                                                           Utils.LOGD(TAG,
                                                                               "the msg is not what I want");
                                                                           break;
                                                                       }
                                                                       return false;
                                                                   }
                                                               });

    /**
     * Starts in IDLE with one StreamPlayerVod. Every player created later for a definition switch
     * registers the same mStreamPlayerListener, which is why the state methods compare the
     * reporting player with mStreamPlayer and mStreamPlayerOld before acting.
     */
    public BFCloudVodPlayer(Context context)
    {
        super(context);
        mContext = context;
        changeState(STATE.IDLE, STATE.IDLE);
        mStreamPlayer = new StreamPlayerVod(context);
        mStreamPlayer.registStreamPlayerListener(mStreamPlayerListener);
    }

    /**
     * Among the states defined in this class, only PLAYING and the playing switch state override
     * pause. The first moves to PAUSED; the second pauses the old player and moves to the paused
     * switch state.
     */
    public void pause()
    {
        Utils.LOGD(TAG, "pause state:" + mCurrentState.state);
        mCurrentState.pause();
    }

    /**
     * Among the states defined here, only PAUSED and the paused switch state override resume,
     * moving to PLAYING and to the playing switch state respectively.
     */
    public void resume()
    {
        Utils.LOGD(TAG, "resume state:" + mCurrentState.state);
        mCurrentState.resume();
    }

    /**
     * In either switch state, a seek abandons the catch-up: the old player is released and the new
     * player takes over at the requested time.
     */
    public void seekTo(int milliseconds)
    {
        Utils.LOGD(TAG, "seekTo ms:" + milliseconds);
        mCurrentState.seekTo(milliseconds);
    }

    /**
     * Exposes mHandler, whose callback runs the definition-switch messages, through the base class
     * hook.
     */
    @Override
    protected Handler getHandler()
    {
        return mHandler;
    }

    /**
     * Seeks the current player before delegating to start(). An offset of 0 or less skips the
     * seek, so the player starts from whatever position it already has.
     */
    public void start(int milliseconds)
    {
        if (mStreamPlayer != null && milliseconds > 0)
        {
            ( (StreamPlayerVod) mStreamPlayer ).seekTo(milliseconds);
        }

        this.start();
    }
    
    @Override
    public void start()
    {

        if (mIsListPlay)
        {
            for (String url : mDataSourceList)
            {
                Utils.LOGD(TAG, url);
                if (!url.contains("http://") || !url.contains("mid="))
                {// check url is right
                    this.sendErrorToHandler(null, 1007);
                    return;
                }
            }
        }
        // A single source beginning with servicetype=2 must contain all of &playback=1,
        // startoffset= and endoffset=. For example, servicetype=2&playback=1&startoffset=10 has no
        // endoffset=, so error 2005 is reported instead of starting. In list mode mDataSource is
        // null, so this check is skipped.
        if (mDataSource != null
                && mDataSource.startsWith("servicetype=2")
                && (!mDataSource.contains("&playback=1") || !mDataSource.contains("startoffset=") || !mDataSource.contains("endoffset=")))
        {
            this.sendErrorToHandler(mStreamPlayer, 2005);
        }
        else
        {
            super.start();
        }

    }
    
    /**
     * Stored in mIsDownload and also passed to the current player, so the setting holds whether or
     * not a player exists at call time.
     */
    public void setIsDownload(boolean isDownload)
    {
        mIsDownload = isDownload;
        if (mStreamPlayer != null)
        {
            ( (StreamPlayerVod) mStreamPlayer ).setIsDownload(isDownload);
        }
    }

    /**
     * Reads from the player whenever one exists, so the stored field only answers while
     * mStreamPlayer is null.
     */
    public boolean getIsDownload()
    {
        return mStreamPlayer != null ? ( (StreamPlayerVod) mStreamPlayer ).getIsDownload()
                : mIsDownload;
    }

    @Override
    public PlayTaskType getPlayTaskType()
    {
        return PlayTaskType.VOD;
    }

    /**
     * Maps each of the seven STATE values to its cached instance. Any other value is logged as an
     * error and null is returned.
     */
    @Override
    protected IPlayerState getStateObj(STATE mState)
    {
        IPlayerState stateObj = null;
        if (mState == STATE.IDLE)
        {
            stateObj = mIdleState;
        }
        else if (mState == STATE.PREPARING)
        {
            stateObj = mPreparingState;
        }
        else if (mState == STATE.PREPARED)
        {
            stateObj = mPreparedState;
        }
        else if (mState == STATE.PLAYING)
        {
            stateObj = mPlayingState;
        }
        else if (mState == STATE.PAUSED)
        {
            stateObj = mPausedState;
        }
        else if (mState == STATE.DEFINITION_CHANGING_WHEN_PLAYING)
        {
            stateObj = mDefinitionChangingWhenPlayingState;
        }
        else if (mState == STATE.DEFINITION_CHANGING_WHEN_PAUSED)
        {
            stateObj = mDefinitionChangingWhenPausedState;
        }
        else
        {
            Utils.LOGE(TAG, "It is an invalid state");
        }
        return stateObj;
    }

    /**
     * Acts only for the single P2P type checked here; any other type is just logged. With smooth
     * changing on, the current state handles the switch. Otherwise playback is restarted at the
     * saved position with the new definition.
     */
    @Override
    public void setDefinition(String definition)
    {
        Utils.LOGD(TAG, "definition:" + definition + "/mState:" + mCurrentState.state);
        if (mP2pType != P2pType.BAOFENG_CLOUD)
        {
            Utils.LOGD(TAG, "mP2pType is not bfcloud");
        }
        else if (mIfUsingSmoothChangingDefinition)
        {
            mCurrentState.setDefinition(definition);
        }
        else
        {
            // restart playback with the new definition at the current position
            long currentPosition = mStreamPlayer.getCurrentPosition();
            // The position is read before stop() and reused afterwards. A position of 0 or less
            // skips the seek, so playback restarts from the beginning.
            stop();
            if (mStreamPlayer != null)
            {
                if (currentPosition > 0)
                {
                    ( (StreamPlayerVod) mStreamPlayer ).seekTo((int) currentPosition);
                }
                // Definition and expected mode are set on the same player before start(), which
                // runs the source checks above again before handing over to the base class.
                mStreamPlayer.setDefinition(definition);
                mStreamPlayer.setExpectedDefinitionMode(mExpectedDefinitionMode);
                start();
            }
        }
    }

    /**
     * State after preparation. It forwards buffering events, reports errors from the current or
     * old player, seeks, and can begin a switch, which moves it to the playing switch state.
     */
    private class PreparedState extends IPlayerState
    {

        protected PreparedState(STATE currentState)
        {
            super(currentState);
        }

        @Override
        void onPlayerBuffering()
        {
            sendEventToHandler(4001, 0 , null);
        }

        @Override
        void onPlayerBufferingEnd()
        {
            sendEventToHandler(4013, 0 , null);
        }

        @Override
        void onError(StreamPlayer streamPlayer, int error)
        {
            // Errors from any player other than the current or the old one are dropped.
            if (streamPlayer == mStreamPlayer || streamPlayer == mStreamPlayerOld)
            {
                sendErrorToHandler(streamPlayer, error);
            }
        }

        @Override
        void seekTo(int milliseconds)
        {
            if (mStreamPlayer != null)
            {
                ( (StreamPlayerVod) mStreamPlayer ).seekTo(milliseconds);
            }
            // Event 4009 is sent after the seek call even when there is no player to seek.
            sendEventToHandler(4009, 0 , null);
        }

        @Override
        long getCurrentPosition()
        {
            // Returns -1 when there is no player.
            return mStreamPlayer != null ? mStreamPlayer.getCurrentPosition() : -1;
        }

        @Override
        void setDefinition(String definition)
        {
            if (mStreamPlayer != null)
            {
                Utils.LOGD(TAG, "getCurrentPosition:"
                        + mStreamPlayer.getCurrentDefinition() + "/definition:" + definition);
                // A null current definition counts as different, so a switch starts. Requesting
                // the definition already playing does nothing.
                if (mStreamPlayer.getCurrentDefinition() == null
                        || !mStreamPlayer.getCurrentDefinition().equals(definition))
                {
                    // Switching from PREPARED enters the playing switch state, so the new player
                    // is later handled exactly like a switch started during playback.
                    changeState(STATE.PREPARED, STATE.DEFINITION_CHANGING_WHEN_PLAYING);

                    // The running player becomes mStreamPlayerOld and keeps going. The new player
                    // copies its decode and stream data modes plus the shared flags, registers the
                    // shared listener and prepares asynchronously, so the rest of the switch
                    // happens in callbacks.
                    mStreamPlayerOld = mStreamPlayer;
                    mStreamPlayer = new StreamPlayerVod(mContext);
                    mStreamPlayer.setIsSimplePlayer(mIsSimplePlayer);
                    mStreamPlayer.enableUpload(mIsEnableP2P);
                    mStreamPlayer.setDecodeMode(mStreamPlayerOld.getDecodeMode());
                    mStreamPlayer.setStreamDataMode(mStreamPlayerOld.getStreamDataMode());
                    mStreamPlayer.setForceStartFlag(mForceStartFlag);
                    mStreamPlayer.registStreamPlayerListener(mStreamPlayerListener);
                    mStreamPlayer.setDefinition(definition);
                    mStreamPlayer.setExpectedDefinitionMode(mExpectedDefinitionMode);
                    mStreamPlayer.setDataSource(mDataSource, mToken);
                    mStreamPlayer.prepareAsync();
                }
            }
        }
    }

    /**
     * Paused state. A player prepared here is started so it can render, and is then paused on its
     * first video frame.
     */
    private class PausedState extends IPlayerState
    {

        protected PausedState(STATE currentState)
        {
            super(currentState);
        }

        @Override
        void onPlayerPrepared(StreamPlayer streamPlayer)
        {
            // Only the current player is started. A prepare from any other player is ignored.
            if (streamPlayer == mStreamPlayer)
            {
                streamPlayer.start();

            }

        }

        @Override
        void onVideoRendering(StreamPlayer streamPlayer)
        {
            if (streamPlayer == mStreamPlayer)
            {
                // The view is attached first, then the player is paused with flag false, which is
                // the flag used for pauses the user did not request.
                mStreamPlayer.setVideoView(mVideoView);

                ( (StreamPlayerVod) streamPlayer ).pause(false);
            }
        }

        @Override
        void onPlayerBuffering()
        {
            sendEventToHandler(4001, 0 , null);
        }

        @Override
        void onPlayerBufferingEnd()
        {
            sendEventToHandler(4013, 0 , null);
        }

        @Override
        void onError(StreamPlayer streamPlayer, int error)
        {
            // Same filter as PreparedState: only the current or old player may report an error.
            if (streamPlayer == mStreamPlayer || streamPlayer == mStreamPlayerOld)
            {
                sendErrorToHandler(streamPlayer, error);
            }
        }

        @Override
        void resume()
        {
            // Moves to PLAYING, resumes the player with flag true, and sends event 4011 even when
            // there is no player.
            changeState(STATE.PAUSED, STATE.PLAYING);

            if (mStreamPlayer != null)
            {
                ( (StreamPlayerVod) mStreamPlayer ).resume(true);
            }

            sendEventToHandler(4011, 0 , null);
        }

        @Override
        void seekTo(int milliseconds)
        {
            if (mStreamPlayer != null)
            {
                ( (StreamPlayerVod) mStreamPlayer ).seekTo(milliseconds);
            }
            // Seeking while paused keeps the PAUSED state and sends event 4009 after the call.
            sendEventToHandler(4009, 0 , null);
        }

        @Override
        long getCurrentPosition()
        {
            // Returns -1 when there is no player.
            return mStreamPlayer != null ? mStreamPlayer.getCurrentPosition() : -1;
        }

        @Override
        void setDefinition(String definition)
        {
            if (mStreamPlayer != null)
            {
                Utils.LOGD(TAG, "getCurrentPosition:"
                        + mStreamPlayer.getCurrentDefinition() + "/definition:" + definition);
                // A null or different definition starts a switch into the paused switch state.
                // Requesting the same definition is ignored.
                if (mStreamPlayer.getCurrentDefinition() == null
                        || !mStreamPlayer.getCurrentDefinition().equals(definition))
                {
                    changeState(STATE.PAUSED, STATE.DEFINITION_CHANGING_WHEN_PAUSED);

                    // Here event 4016 follows the state change; PlayingState sends it before the
                    // change.
                    sendEventToHandler(4016, 0 , null);

                    // The paused player is kept as mStreamPlayerOld. The new player is built with
                    // its modes and the shared flags, then prepared asynchronously.
                    mStreamPlayerOld = mStreamPlayer;
                    mStreamPlayer = new StreamPlayerVod(mContext);
                    mStreamPlayer.setIsSimplePlayer(mIsSimplePlayer);
                    mStreamPlayer.enableUpload(mIsEnableP2P);
                    mStreamPlayer.setDecodeMode(mStreamPlayerOld.getDecodeMode());
                    mStreamPlayer.setStreamDataMode(mStreamPlayerOld.getStreamDataMode());
                    mStreamPlayer.setForceStartFlag(mForceStartFlag);
                    mStreamPlayer.registStreamPlayerListener(mStreamPlayerListener);
                    mStreamPlayer.setDefinition(definition);
                    mStreamPlayer.setExpectedDefinitionMode(mExpectedDefinitionMode);
                    mStreamPlayer.setDataSource(mDataSource, mToken);
                    mStreamPlayer.prepareAsync();
                }
            }

        }
    }

    /**
     * Playing state. It starts newly prepared players, attaches the view when they render, and
     * begins a switch that keeps the old player playing.
     */
    private class PlayingState extends IPlayerState
    {

        protected PlayingState(STATE currentState)
        {
            super(currentState);
        }

        @Override
        void onPlayerBuffering()
        {
            sendEventToHandler(4001, 0 , null);
        }

        @Override
        void onPlayerBufferingEnd()
        {
            sendEventToHandler(4013, 0 , null);
        }

        @Override
        void onPlayerPrepared(StreamPlayer streamPlayer)
        {
            // Only the current player is started. A prepare from any other player is ignored.
            if (streamPlayer == mStreamPlayer)
            {
                Utils.LOGD(TAG, "PlayingState onPlayerPrepared");
                streamPlayer.start();
            }
        }

        @Override
        void onVideoRendering(StreamPlayer streamPlayer)
        {
            if (streamPlayer == mStreamPlayer)
            {
                // The view is attached on every render callback from the current player, followed
                // by event 4014.
                mStreamPlayer.setVideoView(mVideoView);

                sendEventToHandler(4014, 0 , null);
            }
        }

        /**
         * Empty here, so audio rendering callbacks have no effect while playing.
         */
        @Override
        void onAudioRendering(StreamPlayer streamPlayer)
        {
        }

        @Override
        void onError(StreamPlayer streamPlayer, int error)
        {
            // Among the states defined here, only PLAYING also accepts errors from
            // mStreamPlayerForListPlay.
            if (streamPlayer == mStreamPlayer
                    || streamPlayer == mStreamPlayerOld
                    || streamPlayer == mStreamPlayerForListPlay)
            {
                sendErrorToHandler(streamPlayer, error);
            }
        }

        @Override
        void pause()
        {
            // The state changes before the player is paused with flag true. Event 4010 is sent
            // even when there is no player.
            changeState(STATE.PLAYING, STATE.PAUSED);

            if (mStreamPlayer != null)
            {
                ( (StreamPlayerVod) mStreamPlayer ).pause(true);
            }

            sendEventToHandler(4010, 0 , null);
        }

        @Override
        void seekTo(int milliseconds)
        {
            if (mStreamPlayer != null)
            {
                ( (StreamPlayerVod) mStreamPlayer ).seekTo(milliseconds);
            }
            // Event 4009 is sent after the seek call even when there is no player.
            sendEventToHandler(4009, 0 , null);
        }

        @Override
        long getCurrentPosition()
        {
            // Returns -1 when there is no player.
            return mStreamPlayer != null ? mStreamPlayer.getCurrentPosition() : -1;
        }

        @Override
        void setDefinition(String definition)
        {
            if (mStreamPlayer != null)
            {
                Utils.LOGD(TAG, "getCurrentDefinition:"
                        + mStreamPlayer.getCurrentDefinition() + "/definition:" + definition);
                // A null or different definition starts a switch. Requesting the definition
                // already playing does nothing.
                if (mStreamPlayer.getCurrentDefinition() == null
                        || !mStreamPlayer.getCurrentDefinition().equals(definition))
                {
                    // Event 4016 is sent before the state moves to the playing switch state.
                    sendEventToHandler(4016, 0 , null);
                    changeState(STATE.PLAYING, STATE.DEFINITION_CHANGING_WHEN_PLAYING);

                    // The playing player becomes mStreamPlayerOld and continues. The replacement
                    // inherits its decode and stream data modes and prepares asynchronously.
                    mStreamPlayerOld = mStreamPlayer;
                    mStreamPlayer = new StreamPlayerVod(mContext);
                    mStreamPlayer.setIsSimplePlayer(mIsSimplePlayer);
                    mStreamPlayer.enableUpload(mIsEnableP2P);
                    mStreamPlayer.setDecodeMode(mStreamPlayerOld.getDecodeMode());
                    mStreamPlayer.setStreamDataMode(mStreamPlayerOld.getStreamDataMode());
                    mStreamPlayer.setForceStartFlag(mForceStartFlag);
                    mStreamPlayer.registStreamPlayerListener(mStreamPlayerListener);
                    mStreamPlayer.setDefinition(definition);
                    mStreamPlayer.setExpectedDefinitionMode(mExpectedDefinitionMode);
                    mStreamPlayer.setDataSource(mDataSource, mToken);
                    mStreamPlayer.prepareAsync();
                }
            }
        }
    }

    /**
     * Two players are live here: mStreamPlayerOld keeps playing while mStreamPlayer prepares the
     * new definition. Position and definition queries answer from the old player until the switch
     * ends.
     */
    private class DefinitionChangingWhenPlaying extends IPlayerState
    {

        protected DefinitionChangingWhenPlaying(STATE currentState)
        {
            super(currentState);
        }

        @Override
        void onPlayerPrepared(StreamPlayer streamPlayer)
        {
            // The prepared new player seeks to the old player's position at that moment and
            // starts. The old player keeps running meanwhile, and onVideoRendering measures the
            // resulting gap.
            if (streamPlayer == mStreamPlayer)
            {
                if (mStreamPlayerOld != null)
                {
                    ( (StreamPlayerVod) streamPlayer ).seekTo((int) mStreamPlayerOld
                            .getCurrentPosition());
                }
                streamPlayer.start();
            }

        }

        @Override
        void onVideoRendering(StreamPlayer streamPlayer)
        {
            if (streamPlayer == mStreamPlayer)
            {
                // The new player is paused on its first frame. The gap of new position minus old
                // position, clamped at 0, becomes the delay for the catch-up message. For example,
                // new at 30500 ms and old at 30200 ms gives a 300 ms wait, while old at 30600 ms
                // gives 0, so the check runs at once.
                Utils.LOGD(TAG, "DefinitionChangingWhenPlaying onVideoRendering");
                ( (StreamPlayerVod) streamPlayer ).pause(false);
                long time = 0;
                if (mStreamPlayerOld != null)
                {
                    time = streamPlayer.getCurrentPosition()
                            - mStreamPlayerOld.getCurrentPosition();
                    if (time <= 0)
                    {
                        time = 0;
                    }
                    // A pending timeout is removed before the delay message is queued, so only the
                    // catch-up check finishes this switch.
                    mHandler.removeMessages(MSG_CHANGING_DEFINITION_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(MSG_CHANGING_DEFINITION_DELAY, time);
                }
            }
        }

        @Override
        void onError(StreamPlayer streamPlayer, int error)
        {
            Utils.LOGD(TAG, "errorCode:" + error);
            // An error from the old player is reported as usual. An error from the new player
            // cancels only the switch: the new player is released, the old one becomes current
            // again, the state returns to PLAYING and event 4018 is sent.
            if (streamPlayer == mStreamPlayerOld || streamPlayer == mStreamPlayer)
            {
                if (streamPlayer == mStreamPlayerOld)
                {
                    sendErrorToHandler(streamPlayer, error);
                }
                else if (streamPlayer == mStreamPlayer)
                {
                    streamPlayer.stop();
                    streamPlayer.release();
                    mStreamPlayer = mStreamPlayerOld;
                    mStreamPlayerOld = null;
                    changeState(STATE.DEFINITION_CHANGING_WHEN_PLAYING, STATE.PLAYING);
                    sendEventToHandler(4018, 0 , null);
                }
            }
        }

        @Override
        void seekTo(int milliseconds)
        {
            Utils.LOGD(TAG, "DefinitionChangingWhenPlaying seekTo:" + milliseconds + "/Old:"
                    + mStreamPlayerOld + "/new:" + mStreamPlayer);
            // Abandons the catch-up. The old player is released and the new player seeks to the
            // requested time and resumes with flag true, even if it has not rendered yet.
            changeState(STATE.DEFINITION_CHANGING_WHEN_PLAYING, STATE.PLAYING);
            if (mStreamPlayerOld != null)
            {
                mStreamPlayerOld.stop();
                mStreamPlayerOld.release();
                mStreamPlayerOld = null;
            }
            // No catch-up check should run after the old player is gone, so the pending delay
            // message is removed.
            mHandler.removeMessages(MSG_CHANGING_DEFINITION_DELAY);
            if (mStreamPlayer != null)
            {
                ( (StreamPlayerVod) mStreamPlayer ).seekTo(milliseconds);
                ( (StreamPlayerVod) mStreamPlayer ).resume(true);
                // The view is attached only when the new player has already rendered; otherwise
                // its own render callback in PLAYING attaches it later.
                if (mStreamPlayer.getVideoRenderingFlag())
                {
                    mStreamPlayer.setVideoView(mVideoView);
                }
                sendEventToHandler(4017, 0 , null);
            }
            else
            {
                sendEventToHandler(4018, 0 , null);
            }
        }

        @Override
        long getCurrentPosition()
        {
            // Answers from the old player while it exists, since it is still the one playing. It
            // falls back to the new player, then to -1.
            return mStreamPlayerOld != null ? mStreamPlayerOld.getCurrentPosition() : (mStreamPlayer != null ? mStreamPlayer
                    .getCurrentPosition() : -1);
        }

        @Override
        void pause()
        {
            // Only the old player is paused; the new one is either still preparing or already
            // paused on its first frame. Event 4010 is sent only when an old player exists.
            Utils.LOGD(TAG, "DefinitionChangingWhenPlaying pause");
            changeState(STATE.DEFINITION_CHANGING_WHEN_PLAYING,
                    STATE.DEFINITION_CHANGING_WHEN_PAUSED);
            if (mStreamPlayerOld != null)
            {
                ( (StreamPlayerVod) mStreamPlayerOld ).pause(true);
                sendEventToHandler(4010, 0 , null);
            }
        }

        @Override
        void setDefinition(String definition)
        {
            Utils.LOGD(TAG, "DefinitionChangingWhenPlaying setDefinition definition:" + definition);
            // Three outcomes. A request for the definition the new player is already preparing
            // does nothing. A request for the old player's definition cancels the switch and
            // returns to PLAYING with the old player. Any other request discards the new player
            // and prepares another one for the latest definition.
            if (mStreamPlayer != null
                    && mStreamPlayer.getCurrentDefinition() != null
                    && mStreamPlayer.getCurrentDefinition().equals(definition))
            {
                // already switching to the requested definition
            }
            else if (mStreamPlayerOld != null
                    && mStreamPlayerOld.getCurrentDefinition() != null
                    && mStreamPlayerOld.getCurrentDefinition().equals(definition))
            {
                Utils.LOGD(TAG, "definition is origenal one, so stop to changeDefinition");
                // Both timers are removed before the players are swapped so that no queued message
                // can act on a released player.
                mHandler.removeMessages(MSG_CHANGING_DEFINITION_TIMEOUT);
                mHandler.removeMessages(MSG_CHANGING_DEFINITION_DELAY);
                if (mStreamPlayer != null)
                {
                    mStreamPlayer.stop();
                    mStreamPlayer.release();
                }
                mStreamPlayer = mStreamPlayerOld;
                mStreamPlayerOld = null;
                sendEventToHandler(4017, 0 , null);
                changeState(STATE.DEFINITION_CHANGING_WHEN_PLAYING, STATE.PLAYING);
            }
            else
            {
                // The timers are cleared before the half-prepared player is discarded. The
                // replacement reads its modes from mStreamPlayerOld, so it keeps the settings of
                // the player actually playing.
                mHandler.removeMessages(MSG_CHANGING_DEFINITION_TIMEOUT);
                mHandler.removeMessages(MSG_CHANGING_DEFINITION_DELAY);
                if (mStreamPlayer != null)
                {
                    mStreamPlayer.stop();
                    mStreamPlayer.release();
                    sendEventToHandler(4016, 0 , null);
                    mStreamPlayer = new StreamPlayerVod(mContext);
                    mStreamPlayer.setIsSimplePlayer(mIsSimplePlayer);
                    mStreamPlayer.enableUpload(mIsEnableP2P);
                    mStreamPlayer.setDecodeMode(mStreamPlayerOld.getDecodeMode());
                    mStreamPlayer.setStreamDataMode(mStreamPlayerOld.getStreamDataMode());
                    mStreamPlayer.setForceStartFlag(mForceStartFlag);
                    mStreamPlayer.registStreamPlayerListener(mStreamPlayerListener);
                    mStreamPlayer.setDefinition(definition);
                    mStreamPlayer.setExpectedDefinitionMode(mExpectedDefinitionMode);
                    mStreamPlayer.setDataSource(mDataSource, mToken);
                    mStreamPlayer.prepareAsync();
                }
            }
        }

        @Override
        String getCurrentDefinition()
        {
            // Reports the definition still playing until the switch completes, then falls back to
            // the base behaviour.
            return mStreamPlayerOld != null ? mStreamPlayerOld.getCurrentDefinition() : super.getCurrentDefinition();
        }

        @Override
        int getCurrentDefinitionID()
        {
            // Same rule as getCurrentDefinition, applied to the numeric definition ID.
            return mStreamPlayerOld != null ? mStreamPlayerOld.getCurrentDefinitionID() : super.getCurrentDefinitionID();
        }
    }

    /**
     * Paused switch. mStreamPlayerOld stays paused while the new player prepares, renders one
     * frame and is paused. Resuming continues the switch in the playing variant.
     */
    private class DefinitionChangingWhenPaused extends IPlayerState
    {

        protected DefinitionChangingWhenPaused(STATE currentState)
        {
            super(currentState);
        }

        @Override
        void onPlayerPrepared(StreamPlayer streamPlayer)
        {
            // The prepared new player seeks to the old player's position and starts, so that it
            // renders a frame before being paused.
            if (streamPlayer == mStreamPlayer)
            {
                if (mStreamPlayerOld != null)
                {
                    ( (StreamPlayerVod) streamPlayer ).seekTo((int) mStreamPlayerOld
                            .getCurrentPosition());
                }
                streamPlayer.start();
            }
        }

        @Override
        void onVideoRendering(StreamPlayer streamPlayer)
        {
            if (streamPlayer == mStreamPlayer)
            {
                // The new player is paused on its first frame. Because the old player is paused,
                // its position stays fixed, and the gap (clamped at 0) is the new player's lead.
                // That gap becomes the delay before the catch-up check.
                Utils.LOGD(TAG, "DefinitionChangingWhenPlaying onVideoRendering");
                ( (StreamPlayerVod) streamPlayer ).pause(false);
                long time = 0;
                if (mStreamPlayerOld != null)
                {
                    time = streamPlayer.getCurrentPosition()
                            - mStreamPlayerOld.getCurrentPosition();
                    if (time <= 0)
                    {
                        time = 0;
                    }
                    mHandler.removeMessages(MSG_CHANGING_DEFINITION_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(MSG_CHANGING_DEFINITION_DELAY, time);
                }
                else
                {
                    Utils.LOGD(TAG, "onVideoRendering mStreamPlayerOld is null");
                }
            }
        }

        @Override
        void onError(StreamPlayer streamPlayer, int error)
        {
            // An error from the old player is reported. An error from the new player releases it,
            // restores the old player and sends event 4018.
            if (streamPlayer == mStreamPlayerOld || streamPlayer == mStreamPlayer)
            {
                if (streamPlayer == mStreamPlayerOld)
                {
                    sendErrorToHandler(streamPlayer, error);
                }
                else if (streamPlayer == mStreamPlayer)
                {
                    streamPlayer.stop();
                    streamPlayer.release();
                    mStreamPlayer = mStreamPlayerOld;
                    mStreamPlayerOld = null;
                    changeState(STATE.DEFINITION_CHANGING_WHEN_PLAYING, STATE.PAUSED);
                    sendEventToHandler(4018, 0 , null);
                }
            }
        }

        @Override
        void resume()
        {
            Utils.LOGD(TAG, "DefinitionChangingWhenPaused resume");
            // Moves to the playing switch state and resumes only the old player. Event 4011 is
            // sent even when there is no old player.
            changeState(STATE.DEFINITION_CHANGING_WHEN_PAUSED,
                    STATE.DEFINITION_CHANGING_WHEN_PLAYING);
            if (mStreamPlayerOld != null)
            {
                ( (StreamPlayerVod) mStreamPlayerOld ).resume(true);
            }
            sendEventToHandler(4011, 0 , null);
        }

        @Override
        void seekTo(int milliseconds)
        {
            Utils.LOGD(TAG, "DefinitionChangingWhenPaused seekTo:" + milliseconds);
            // Ends the switch in PAUSED. The old player is released, and the new player is paused
            // before seeking so that it holds at the requested time.
            changeState(STATE.DEFINITION_CHANGING_WHEN_PAUSED, STATE.PAUSED);
            if (mStreamPlayerOld != null)
            {
                mStreamPlayerOld.stop();
                mStreamPlayerOld.release();
                mStreamPlayerOld = null;
            }
            mHandler.removeMessages(MSG_CHANGING_DEFINITION_DELAY);
            if (mStreamPlayer != null)
            {
                // The view is attached only if the new player has already rendered a frame.
                if (mStreamPlayer.getVideoRenderingFlag())
                {
                    mStreamPlayer.setVideoView(mVideoView);
                }
                ( (StreamPlayerVod) mStreamPlayer ).pause(false);
                ( (StreamPlayerVod) mStreamPlayer ).seekTo(milliseconds);
                sendEventToHandler(4017, 0 , null);
            }
            else
            {
                sendEventToHandler(4018, 0 , null);
            }
        }

        @Override
        long getCurrentPosition()
        {
            // Answers from the paused old player while it exists, then from the new player, then
            // -1.
            return mStreamPlayerOld != null ? mStreamPlayerOld.getCurrentPosition() : (mStreamPlayer != null ? mStreamPlayer
                    .getCurrentPosition() : -1);
        }

        @Override
        void setDefinition(String definition)
        {
            Utils.LOGD(TAG, "DefinitionChangingWhenPaused setDefinition:" + definition);
            // Same three outcomes as the playing switch: ignore a repeat request, cancel back to
            // the old player, or replace the half-prepared player with one for the latest
            // definition.
            if (mStreamPlayer != null
                    && mStreamPlayer.getCurrentDefinition() != null
                    && mStreamPlayer.getCurrentDefinition().equals(definition))
            {
                // already switching to the requested definition
            }
            else if (mStreamPlayerOld != null
                    && mStreamPlayerOld.getCurrentDefinition() != null
                    && mStreamPlayerOld.getCurrentDefinition().equals(definition))
            {
                Utils.LOGD(TAG, "definition is origenal one, so stop to changeDefinition");
                // Both timers are removed before the swap so that no queued check acts on the
                // released new player.
                mHandler.removeMessages(MSG_CHANGING_DEFINITION_TIMEOUT);
                mHandler.removeMessages(MSG_CHANGING_DEFINITION_DELAY);
                if (mStreamPlayer != null)
                {
                    mStreamPlayer.stop();
                    mStreamPlayer.release();
                }
                mStreamPlayer = mStreamPlayerOld;
                mStreamPlayerOld = null;
                sendEventToHandler(4017, 0 , null);
                changeState(STATE.DEFINITION_CHANGING_WHEN_PLAYING, STATE.PAUSED);
            }
            else
            {
                // The pending timers are cleared before the new player is discarded. The
                // replacement takes its modes from the old player and prepares asynchronously.
                mHandler.removeMessages(MSG_CHANGING_DEFINITION_TIMEOUT);
                mHandler.removeMessages(MSG_CHANGING_DEFINITION_DELAY);
                if (mStreamPlayer != null)
                {
                    mStreamPlayer.stop();
                    mStreamPlayer.release();
                    sendEventToHandler(4016, 0 , null);
                    mStreamPlayer = new StreamPlayerVod(mContext);
                    mStreamPlayer.setIsSimplePlayer(mIsSimplePlayer);
                    mStreamPlayer.enableUpload(mIsEnableP2P);
                    mStreamPlayer.setDecodeMode(mStreamPlayerOld.getDecodeMode());
                    mStreamPlayer.setStreamDataMode(mStreamPlayerOld.getStreamDataMode());
                    mStreamPlayer.setForceStartFlag(mForceStartFlag);
                    mStreamPlayer.registStreamPlayerListener(mStreamPlayerListener);
                    mStreamPlayer.setDefinition(definition);
                    mStreamPlayer.setExpectedDefinitionMode(mExpectedDefinitionMode);
                    mStreamPlayer.setDataSource(mDataSource, mToken);
                    mStreamPlayer.prepareAsync();
                }
            }
        }

        @Override
        String getCurrentDefinition()
        {
            // Reports the old player's definition until the switch ends, then falls back to the
            // base behaviour.
            return mStreamPlayerOld != null ? mStreamPlayerOld.getCurrentDefinition() : super.getCurrentDefinition();
        }

        @Override
        int getCurrentDefinitionID()
        {
            // Same rule as getCurrentDefinition, applied to the numeric definition ID.
            return mStreamPlayerOld != null ? mStreamPlayerOld.getCurrentDefinitionID() : super.getCurrentDefinitionID();
        }
    }

    /**
     * Enters list mode. The single source is cleared, so start() skips its servicetype check. The
     * first URL goes to the current player with upload status on and stream data mode 0. An empty
     * list still sets list mode but configures no player, and start() then has no URLs to check.
     */
    public void setDataSource(List<String> dataSourceList)
    {
        mDataSourceList = dataSourceList;
        mDataSource = null;
        mIsListPlay = true;

        if (mStreamPlayer != null && mDataSourceList != null && mDataSourceList.size() != 0)
        {
            mStreamPlayer.setNeedUploadStatus(true);
            mStreamPlayer.setStreamDataMode(0);
            mStreamPlayer.setDataSource(mDataSourceList.get(0));
        }
    }
}
