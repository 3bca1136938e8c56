/*
 * Plays live streams by sending each player callback and definition request to one state object
 * per playback state, picked by getStateObj. In smooth mode, a definition change during playback
 * keeps the running player as mStreamPlayerOld. It then prepares a new StreamPlayerLive at the new
 * definition, starting near the old player's live point. When the new player reports rendering it
 * is paused, and mHandler waits until its stream start lines up with the old one before swapping,
 * releasing the old player and posting event 4017. An error on the new player rolls back to the
 * old one with event 4018.
 */
package bf.cloud.android.playutils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import bf.cloud.android.utils.Utils;

public class BFCloudLivePlayer extends BFCloudPlayer {
	/**
	 * getStateObj returns these same instances, so each state is created once per player and
	 * reused on every transition.
	 */
	private IPlayerState mIdleState = new IdleState(STATE.IDLE);
	private IPlayerState mPreparingState = new PreparingState(STATE.PREPARING);
	private IPlayerState mPreparedState = new PreparedState(STATE.PREPARED);
	private IPlayerState mPlayingState = new PlayingState(STATE.PLAYING);
	private IPlayerState mDefinitionChangingWhenPlayingState = new DefinitionChangingWhenPlaying(
			STATE.DEFINITION_CHANGING_WHEN_PLAYING);

	/**
	 * Private message codes used only by mHandler below.
	 */
	private static final int MSG_SWITCH_DATASOURCE = 1000;
	private static final int MSG_DEFINITION_CHANGE_TIMEOUT = 1001;

	public BFCloudLivePlayer(Context context) {
		super(context);
		mContext = context;
		changeState(STATE.IDLE, STATE.IDLE);
		// Registers the shared mStreamPlayerListener, which is also registered on every player
		// created later during a definition change.
		mStreamPlayer = new StreamPlayerLive(context);
		mStreamPlayer.registStreamPlayerListener(mStreamPlayerListener);
	}

	@Override
	public PlayTaskType getPlayTaskType() {
		return PlayTaskType.LIVE;
	}

	@Override
	public void start() {
		// Sources starting with servicetype=1 or qstp, or containing &playback=1, are refused with
		// error 2005 before playback starts; mDataSource must be non-null here.
		if (mDataSource.startsWith("servicetype=1")
				|| (mDataSource.contains("&playback=1")
						|| mDataSource.startsWith("qstp"))) {
			sendErrorToHandler(mStreamPlayer, 2005);
			return;
		}
		super.start();
	}

	@Override
	public void setDefinition(String definition) {
		Utils.LOGD(TAG, "definition:" + definition + "/mState:" + mCurrentState.state);

		// Any other p2p type ignores the request and only logs it.
		if (mP2pType != P2pType.BAOFENG_CLOUD) {
			Utils.LOGD(TAG, "mP2pType is not bfcloud");
			return;
		}

		// Asking for the definition already playing does nothing; a null current definition falls
		// through to a change.
		if (mStreamPlayer != null) {
			String curDefinition = mStreamPlayer.getCurrentDefinition();
			if (curDefinition != null && curDefinition.equals(definition)) {
				return;
			}
		}

		// Smooth mode hands the request to the current state object, whose setDefinition decides
		// how to switch; otherwise the same player is stopped, retargeted and restarted.
		if (mIfUsingSmoothChangingDefinition) {
			mCurrentState.setDefinition(definition);
		} else {
			stop();
			if (mStreamPlayer != null) {
				mStreamPlayer.setDefinition(definition);
				mStreamPlayer
						.setExpectedDefinitionMode(mExpectedDefinitionMode);
				start();
			}
		}
	}

	/**
	 * Inverted ranges are rejected, equal bounds are accepted; the cast requires mStreamPlayer to
	 * be a StreamPlayerLive.
	 */
	public void setDelayTimeRange_S(long minTime_s, long maxTime_s) {
		if (minTime_s > maxTime_s) {
			Utils.LOGD(TAG, "setDelayTimeRange_S:minTime > maxTime");
			return;
		}
		((StreamPlayerLive) mStreamPlayer)
				.setDelayTimeRange_S(minTime_s, maxTime_s);
	}

	@Override
	protected IPlayerState getStateObj(STATE state) {
		IPlayerState obj = null;
		if (state == STATE.IDLE) {
			obj = mIdleState;
		} else if (state == STATE.PREPARING) {
			obj = mPreparingState;
		} else if (state == STATE.PREPARED) {
			obj = mPreparedState;
		} else if (state == STATE.PLAYING) {
			obj = mPlayingState;
		} else if (state == STATE.DEFINITION_CHANGING_WHEN_PLAYING) {
			obj = mDefinitionChangingWhenPlayingState;
		} else {
			Utils.LOGE(TAG, "It is an invalid state");
		}
		return obj;
	}

	@Override
	protected Handler getHandler() {
		return mHandler;
	}

	/**
	 * Handler(Callback) binds to the Looper of the constructing thread; returning false passes the
	 * message on to Handler.handleMessage, which does nothing for a plain Handler.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Utils.LOGD(TAG, "handleMessage msg:" + msg.what + "/arg1:" + msg.arg1);

			switch (msg.what) {
			case MSG_SWITCH_DATASOURCE:
				// A switch message that arrives after the change has ended or been rolled back is
				// ignored.
				if (mCurrentState.state != STATE.DEFINITION_CHANGING_WHEN_PLAYING) {
					Utils.LOGD(TAG,
							"state is not DEFINITION_CHANGING_WHEN_PLAYING, so return");
					return false;
				}

				// The gap between std2 and std decides whether to wait or to swap now.
				long std = ((StreamPlayerLive) mStreamPlayerOld)
						.getStartDownloadingTime()
						+ ((StreamPlayerLive) mStreamPlayerOld)
								.getCurrentPosition();
				long std2 = ((StreamPlayerLive) mStreamPlayer)
						.getStartDownloadingTime();
				// If the new stream still starts more than 1 unit ahead, wait that many seconds
				// and retry. For example, std2 - std = 3 re-posts the message after 3000 ms. The
				// state stays DEFINITION_CHANGING_WHEN_PLAYING until the swap, so the retry runs.
				if (std2 - std > 1) {
					mHandler.sendEmptyMessageDelayed(MSG_SWITCH_DATASOURCE,
							(std2 - std) * 1000);
				} else {
					// The swap returns the state to PLAYING, stops, releases and drops the old
					// player, then resumes the paused new player on mVideoView before posting
					// event 4017.
					changeState(STATE.DEFINITION_CHANGING_WHEN_PLAYING,
							STATE.PLAYING);
					if (mStreamPlayerOld != null) {
						mStreamPlayerOld.stop();
						mStreamPlayerOld.release();
						mStreamPlayerOld = null;
					}

					if (mStreamPlayer != null) {
						((StreamPlayerLive) mStreamPlayer).resume();
						mStreamPlayer.setVideoView(mVideoView);
					}
					sendEventToHandler(4017, 0, null);
				}
				break;

			// Gives up waiting: the old player is discarded, and the new one resumes with event
			// 4017 if the change is still in progress; otherwise event 4018 is posted.
			case MSG_DEFINITION_CHANGE_TIMEOUT:
				Utils.LOGD(TAG, "changing definition timeout");
				if (mStreamPlayerOld != null) {
					mStreamPlayerOld.stop();
					mStreamPlayerOld.release();
					mStreamPlayerOld = null;
				}

				if (mStreamPlayer != null
						&& mCurrentState.state == STATE.DEFINITION_CHANGING_WHEN_PLAYING) {
					mCurrentState = mPlayingState;
					((StreamPlayerLive) mStreamPlayer).resume();
					sendEventToHandler(4017, 0, null);
				} else {
					sendEventToHandler(4018, 0, null);
				}
				break;

			default:
				Utils.LOGD(TAG, "this msg is not what I want");
			}
			return false;
		}
	});

	/*
	 * 当处于DEFINITION_CHANGING_WHEN_PLAYING状态时实现接口的类
	 */
	private class DefinitionChangingWhenPlaying extends IPlayerState {

		protected DefinitionChangingWhenPlaying(STATE state) {
			super(state);
		}

		@Override
		void onPlayerPrepared(StreamPlayer player) {
			// Only the new player is started once prepared; the old one keeps playing meanwhile.
			if (player == mStreamPlayer) {
				player.start();
			}
		}

		@Override
		void onError(StreamPlayer player, int error) {
			// An error from the old player is reported as usual. An error from the new player
			// releases it, restores the old player and returns to PLAYING with event 4018. Errors
			// from any other player are dropped.
			if (player == mStreamPlayerOld || player == mStreamPlayer) {
				if (player == mStreamPlayerOld) {
					sendErrorToHandler(player, error);
				} else if (player == mStreamPlayer) {
					player.stop();
					player.release();
					mStreamPlayer = mStreamPlayerOld;
					mStreamPlayerOld = null;
					changeState(STATE.DEFINITION_CHANGING_WHEN_PLAYING,
							STATE.PLAYING);
					sendEventToHandler(4018, 0, null);
				}
			}
		}

		@Override
		void onVideoRendering(StreamPlayer player) {
			// The new player is paused at once, and the swap check is scheduled after new start
			// minus old start minus old position, all in ms. Example: starts of 100 s and 105 s
			// with old position 3000 ms give 105000 - 100000 - 3000 = 2000 ms. Handler treats a
			// negative delay as zero.
			if (player == mStreamPlayer) {
				Utils.LOGD(TAG, "DefinitionChangingWhenPlaying onVideoRendering state:"
						+ mCurrentState.state);
				((StreamPlayerLive) player).pause();
				long old_unix_time = ((StreamPlayerLive) mStreamPlayerOld)
						.getStartDownloadingTime() * 1000;
				long new_unix_time = ((StreamPlayerLive) player)
						.getStartDownloadingTime() * 1000;
				long old_position = mStreamPlayerOld.getCurrentPosition();
				long difference = new_unix_time - old_unix_time - old_position;
				mHandler.sendEmptyMessageDelayed(MSG_SWITCH_DATASOURCE,
						difference);
			}
		}

		@Override
		long getCurrentPosition() {
			// Until the swap, the old player is the one bound to the view, so its position is
			// reported; -1 means there is no player.
			if (mStreamPlayerOld != null) {
				return mStreamPlayerOld.getCurrentPosition();
			} else if (mStreamPlayer != null) {
				return mStreamPlayer.getCurrentPosition();
			}
			return -1;
		}

		@Override
		void setDefinition(String definition) {
			Utils.LOGD(TAG, "DefinitionChangingWhenPlaying setDefinition:"
					+ definition);

			// A repeat request for the definition the new player is already loading falls through
			// and does nothing.
			StreamPlayer curPlayer = mStreamPlayer;
			if (curPlayer == null
					|| curPlayer.getCurrentDefinition() == null
					|| !curPlayer.getCurrentDefinition().equals(definition)) {
				StreamPlayer oldPlayer = mStreamPlayerOld;
				// Asking for the old player's definition cancels the change. Both pending messages
				// are removed, the new player is released, and the old player becomes
				// mStreamPlayer again, with event 4017 and a return to PLAYING.
				if (oldPlayer != null
						&& oldPlayer.getCurrentDefinition() != null
						&& oldPlayer.getCurrentDefinition().equals(definition)) {
					Utils.LOGD(TAG,
							"definition is origenal one, so stop to changeDefinition");
					// 更换源的第一次超时
					mHandler.removeMessages(MSG_DEFINITION_CHANGE_TIMEOUT);
					// 更换源的第二次超时
					mHandler.removeMessages(MSG_SWITCH_DATASOURCE);
					if (mStreamPlayer != null) {
						mStreamPlayer.stop();
						mStreamPlayer.release();
					}
					mStreamPlayer = mStreamPlayerOld;
					mStreamPlayerOld = null;
					sendEventToHandler(4017, 0, null);
					changeState(STATE.DEFINITION_CHANGING_WHEN_PLAYING,
							STATE.PLAYING);
					return;
				}

				// 更换源的第一次超时
				mHandler.removeMessages(MSG_DEFINITION_CHANGE_TIMEOUT);
				// 更换源的第二次超时
				mHandler.removeMessages(MSG_SWITCH_DATASOURCE);
				sendEventToHandler(4016, 0, null);

				if (mStreamPlayer != null) {
					mStreamPlayer.stop();
					mStreamPlayer.release();
					// Live start time is the old download start plus whole seconds played plus 3.
					// Example: start 100 with position 4500 ms gives 100 + 4 + 3 = 107.
					int lastOldTime = (int) (((StreamPlayerLive) mStreamPlayerOld)
							.getStartDownloadingTime() + (mStreamPlayerOld
							.getCurrentPosition() / 1000 + 3));

					// The replacement copies the decode and stream-data modes from the old player,
					// plus the shared flags, token and data source.
					mStreamPlayer = new StreamPlayerLive(mContext);
					mStreamPlayer.setIsSimplePlayer(mIsSimplePlayer);
					mStreamPlayer.enableUpload(mIsEnableP2P);
					mStreamPlayer.setDecodeMode(mStreamPlayerOld
							.getDecodeMode());
					mStreamPlayer.setStreamDataMode(mStreamPlayerOld
							.getStreamDataMode());
					mStreamPlayer.setForceStartFlag(mForceStartFlag);
					mStreamPlayer.registStreamPlayerListener(mStreamPlayerListener);
					mStreamPlayer.setDefinition(definition);
					mStreamPlayer.setExpectedDefinitionMode(mExpectedDefinitionMode);
					mStreamPlayer.setDataSource(mDataSource, mToken);
					((StreamPlayerLive) mStreamPlayer).setLiveStartTime(lastOldTime);
					((StreamPlayerLive) mStreamPlayer)
							.setIsChangingDefinition(true);
					// prepareAsync returns before preparation; onPlayerPrepared above then starts
					// the player.
					mStreamPlayer.prepareAsync();
				}
			}
		}

		@Override
		String getCurrentDefinition() {
			// Definition queries answer with the old player's values until the swap, matching what
			// is on screen.
			if (mStreamPlayerOld != null) {
				return mStreamPlayerOld.getCurrentDefinition();
			}
			return super.getCurrentDefinition();
		}

		@Override
		int getCurrentDefinitionID() {
			if (mStreamPlayerOld != null) {
				return mStreamPlayerOld.getCurrentDefinitionID();
			}
			return super.getCurrentDefinitionID();
		}

	}

	/*
	 * 当处于PLAYING状态时实现接口的类
	 */
	private class PlayingState extends IPlayerState {
		protected PlayingState(STATE state) {
			super(state);
		}

		@Override
		void onPlayerBuffering() {
			sendEventToHandler(4001, 0, null);
		}

		@Override
		void onPlayerBufferingEnd() {
			sendEventToHandler(4013, 0, null);

		}

		@Override
		void onError(StreamPlayer player, int error) {
			// Errors from any player other than the current or the old one are ignored.
			if (player == mStreamPlayerOld || player == mStreamPlayer) {
				sendErrorToHandler(player, error);
			}
		}

		@Override
		long getCurrentPosition() {
			return mStreamPlayer != null ? mStreamPlayer.getCurrentPosition()
					: -1;
		}

		@Override
		void onVideoRendering(StreamPlayer player) {
			// Binds the view and posts event 4014 only for the current player.
			if (player == mStreamPlayer) {
				mStreamPlayer.setVideoView(mVideoView);
				sendEventToHandler(4014, 0, null);
			}
		}

		@Override
		void onAudioRendering(StreamPlayer player) {
		}

		@Override
		void setDefinition(String definition) {
			Utils.LOGD(TAG, "PlayingState setDefinition:" + definition);

			// Does nothing when the current player already has this definition.
			StreamPlayer curPlayer = mStreamPlayer;
			if (curPlayer != null) {
				Utils.LOGD(TAG, "getCurrentDefinition:"
						+ curPlayer.getCurrentDefinition() + "/definition:"
						+ definition);
				if (curPlayer.getCurrentDefinition() != null
						&& curPlayer.getCurrentDefinition().equals(definition)) {
					return;
				}
			}

			// The state becomes DEFINITION_CHANGING_WHEN_PLAYING before prepareAsync, so that
			// state object is current when the new player's callbacks arrive.
			sendEventToHandler(4016, 0, null);
			changeState(STATE.PLAYING, STATE.DEFINITION_CHANGING_WHEN_PLAYING);

			// The running player keeps playing as mStreamPlayerOld while mStreamPlayer is
			// replaced.
			mStreamPlayerOld = mStreamPlayer;

			// Same rule as in DefinitionChangingWhenPlaying: start 200 with position 999 ms gives
			// 200 + 0 + 3 = 203 after integer division.
			int lastOldTime = (int) (((StreamPlayerLive) mStreamPlayerOld)
					.getStartDownloadingTime() + (mStreamPlayerOld
					.getCurrentPosition() / 1000 + 3));
			mStreamPlayer = new StreamPlayerLive(mContext);
			mStreamPlayer.setIsSimplePlayer(mIsSimplePlayer);
			mStreamPlayer.enableUpload(mIsEnableP2P);
			mStreamPlayer.setDecodeMode(mStreamPlayerOld.getDecodeMode());
			mStreamPlayer.setStreamDataMode(mStreamPlayerOld
					.getStreamDataMode());
			mStreamPlayer.setForceStartFlag(mForceStartFlag);
			mStreamPlayer.registStreamPlayerListener(mStreamPlayerListener);
			mStreamPlayer.setDefinition(definition);
			mStreamPlayer.setExpectedDefinitionMode(mExpectedDefinitionMode);
			mStreamPlayer.setDataSource(mDataSource, mToken);
			((StreamPlayerLive) mStreamPlayer).setLiveStartTime(lastOldTime);
			((StreamPlayerLive) mStreamPlayer).setIsChangingDefinition(true);
			mStreamPlayer.prepareAsync();
		}

		@Override
		void onPlayerPrepared(StreamPlayer player) {
			// A prepared callback from any player but the current one is ignored.
			if (player == mStreamPlayer) {
				Utils.LOGD(TAG, "PlayingState onPlayerPrepared");
				player.start();
			}
		}
	}

	/*
	 * 当处于PREPARED状态时实现接口的类
	 */
	private class PreparedState extends IPlayerState {
		protected PreparedState(STATE state) {
			super(state);
		}

		@Override
		void onPlayerBuffering() {
			sendEventToHandler(4001, 0, null);
		}

		@Override
		void onPlayerBufferingEnd() {
			sendEventToHandler(4013, 0, null);
		}

		@Override
		void onError(StreamPlayer player, int error) {
			// Errors from any player other than the current or the old one are ignored.
			if (player == mStreamPlayerOld || player == mStreamPlayer) {
				sendErrorToHandler(player, error);
			}
		}

		@Override
		long getCurrentPosition() {
			return mStreamPlayer != null ? mStreamPlayer.getCurrentPosition()
					: -1;
		}
	}
}
