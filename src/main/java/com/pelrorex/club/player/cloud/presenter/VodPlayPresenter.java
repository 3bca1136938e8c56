/*
 * Drives on-demand playback on top of BasePlayPresenter. The VodPlayer from createPlayer is fed
 * either one final URL or a list of play URLs, then started at a position or from the beginning.
 * Seeking, the onStop2/onResume lifecycle and network changes share the flags wasPlayingOnStop,
 * wasPlayingBeforeSeek, retryEnabled and the saved seek position. These decide whether play
 * resumes, replays at a saved position or stays paused. In this class the private bindVideoView
 * pauses, resetState resumes, and applyVrSettings reports a player that is not IDLE.
 */
package com.pelrorex.club.player.cloud.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import bf.cloud.android.playutils.BFCloudPlayer;

import com.pelrorex.club.common.bean.WebItem;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.common.utils.NetworkUtils;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.player.R;
import com.pelrorex.club.player.cloud.util.PlayerUtils;
import com.pelrorex.club.player.player.BasePlayer;
import com.pelrorex.club.player.player.VodPlayer;
import com.pelrorex.club.player.player.view.PlayerViewCallback;

import java.lang.ref.WeakReference;

public class VodPlayPresenter extends BasePlayPresenter {


	private PlayerViewCallback playerView2;
	private WeakReference<Activity> activityRef;

	private VodPlayer player3;

	private long lastStartTime;
	private long playedTime;
	private boolean wasPlayingOnStop;
	private boolean wasPlayingBeforeSeek;
	private boolean seekComplete = true;

	private boolean needRestoreSeek;
	private int savedSeekPosition;

	public VodPlayPresenter(WeakReference<Activity> activityRef, PlayerViewCallback playerViewCallback) {
		super(activityRef.get(), playerViewCallback);
		TAG = VodPlayPresenter.class.getSimpleName();
		playerView2 = playerViewCallback;
		this.activityRef = activityRef;
	}

	@Override
	protected final BasePlayer createPlayer() {
		// Keeps the concrete VodPlayer in player3 for the on-demand calls: data sources,
		// startFrom, seekTo2, pause2 and resume2.
		player3 = new VodPlayer(activityRef.get());
		player3.setPlayEventListener(this);
		player3.setPlayErrorListener(this);
		player3.enableForceStart();
		return player3;
	}


	@Override
	public final void pausePlayer() {
		super.pausePlayer();
		// Pausing also runs the base stopPlayer, so a pause here goes through both base steps.
		super.stopPlayer();
	}

	/**
	 * 每次启动播放都会调用次方法
	 */

	@Override
	protected final boolean playItem(WebItem webItem, boolean playWhenReady, int definitionId, int startPosition) {
		// A WebItem with no final URL is still playable when it carries a play-URL list, which is
		// handed to the player with download enabled.
		if (webItem == null
				|| (TextUtils.isEmpty(webItem.getFinalPlayUrl()) && webItem.getPlayUrls() == null)) {
			Toast.makeText(activityRef.get(), R.string.video_play_failed, Toast.LENGTH_LONG).show();
			return false;
		}
		if (NetworkUtils.getNetworkType(context) == 0) {
			ToastUtils.show(activityRef.get(), "没有网络");
			return false;
		}
		try {
			boolean res = super.playItem(webItem, playWhenReady, definitionId, startPosition);
			if (res ) {
	            if (TextUtils.isEmpty(webItem.getFinalPlayUrl())) {
					player3.enableDownload();
					player3.setDataSources(webItem.getPlayUrls());
				} else {
					player3.setDataSource2(webItem.getFinalPlayUrl());
					if (webItem.getFinalPlayUrl().startsWith("servicetype=0")) {
					    player3.useStreamDataMode();
					}
				}
				Logger.debug(TAG, "startDirectPlay setDataSource = "+webItem.getFinalPlayUrl());
				// A startPosition of 0 or less starts from the beginning.
				if (startPosition > 0) {
					player3.startFrom(startPosition);
				} else {
					player3.start2();
				}
				return true;
			}
		} catch (Exception e) {
			// Unlike the live presenter, a failure here is also reported through the base error
			// handling with code 0.
			e.printStackTrace();
			super.onError(0);
		}
		return false;
	}

	@Override
	public final void seekTo(int position) {
		if (player3 != null) {
			BFCloudPlayer.STATE state = player3.getState();
			wasPlayingBeforeSeek = state == BFCloudPlayer.STATE.PLAYING;
			// Seeking is ignored unless the player is PLAYING or PAUSED and already has a position
			// above 0. wasPlayingBeforeSeek is recorded even when the seek is skipped.
			if ((state == BFCloudPlayer.STATE.PLAYING
					|| state == BFCloudPlayer.STATE.PAUSED)
					&& player3.getCurrentPosition() > 0) {
				Logger.debug(TAG, "seekTo");

				seekComplete = false;
				// seekComplete stays false until event 4009 arrives. isSeeking returns its negation.
				super.stopPlayer();
				player3.seekTo2(position);
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// lastStartTime is set in onStop2, so this adds the time spent in the background.
		if (lastStartTime > 0) playedTime += (System.currentTimeMillis() - lastStartTime);
		if (applyVrSettings()) {
			// Resumes only a player that is not IDLE, that was playing when stopped, and only
			// while network type is not 0.
			if(wasPlayingOnStop && (networkType != 0)) {
				resetState();
			}
		}
	}

	@Override
	public final void onStop2() {
		super.onStop2();
		lastStartTime = System.currentTimeMillis();
		// Recorded before pausing, so onResume knows whether to resume.
		wasPlayingOnStop = isPlaying();
		bindVideoView();
	}

	@Override
	public final long getCurrentPosition() {
		// Reports 0 while the player is missing or IDLE.
		return applyVrSettings() ? player3.getCurrentPosition() : 0;
	}

	@Override
	public final long getDuration() {
		return applyVrSettings() ? player3.getDuration() : 0;
	}
	
	@Override
	public void onError(final int errorCode) {
		Logger.debug(TAG, "onError, errorCode = "+errorCode);
		if (networkType == 0) {
			Logger.debug(TAG, "onError showNetWorkDisableView");
			playerView2.showNetworkDisableView();
		} else {
			super.onError(errorCode);
		}
	}

	@Override
	protected final boolean tryRecover() {
		return false;
	}
	
	@Override
	public void onEvent(final int eventID, int arg1, String message) {
		if(player3 == null) {
			Logger.debug(TAG, "mVodPlayer is invailid");
			return;
		}
		super.onEvent(eventID, arg1, message);
		switch (eventID) {
            case 4009:
                //当播放器SeekTo完成并成功进入播放器准备好播放状态
				playerView2.onSeekComplete();
                // After a seek the player resumes only if it was playing before; a seek made while
                // paused leaves it paused.
                if(wasPlayingBeforeSeek) {
					resetState();
                } else {
                    bindVideoView();
                }
				startPlayerTimer(handler);
				seekComplete = true;
				Logger.debug(TAG, "onSeekToComplete");
                break;
            case 4019:
				player3.getUrlIndex();
                break;
            default:
                break;
        }
	}
	
	@Override
	protected final void onPlaySuccess(BasePlayer mp) {
		super.onPlaySuccess(mp);
		// If preparation finishes while in the background, the player is paused at once and marked
		// as playing, so onResume will resume it.
		if (inBackground) {
			wasPlayingOnStop = true;
			Logger.debug(TAG, "onPrepared 已经在后台了，暂停播放");
			bindVideoView();
		}
	}

	@Override
	protected final void onPlayCompletion(BasePlayer mp) {
		super.onPlayCompletion(mp);
	}

	@Override
	protected final void onNetworkTypeChanged(int netType) {
		Logger.debug(TAG, "onNetChanged netType = "+netType);
		if(netType == 1) {
			if(PlayerUtils.canMobileNetConnect()) {
				if (player3 != null
						&& player3.getState() == BFCloudPlayer.STATE.PAUSED
						&& retryEnabled) {
					Logger.debug(TAG, "onNetChanged mobile network resume play");
					resetState();
					playerView2.showPlayingView();
				}
			} else {
				playerView2.showMobileNetTipView();
			}
		} else if (netType == 0) {
			if (player3 != null) {
				// A network loss during a definition change saves the position and the definition
				// id, so a later network change can replay at that spot. currentDefinitionId is
				// taken from the player only when it is still -1.
				if (player3.getState() == BFCloudPlayer.STATE.DEFINITION_CHANGING_WHEN_PAUSED
						|| player3.getState() == BFCloudPlayer.STATE.DEFINITION_CHANGING_WHEN_PLAYING) {
					retryEnabled = true;
					needRestoreSeek = true;
					savedSeekPosition = (int)player3.getCurrentPosition();
					if (currentDefinitionId == -1) currentDefinitionId = player3.getCurrentDefinitionId();
					pausePlayer();
				} else if (isPlaying()) {
					// retryEnabled marks that play was running; a player that was neither changing
					// definition nor playing will not be resumed.
					retryEnabled = true;
					bindVideoView();
				} else {
					retryEnabled = false;
				}
			}
			playerView2.showNetworkDisableView();
		} else if (netType == 2) {
			playerView2.hideTipView();
			if (!inBackground && retryEnabled) {
				// When the base class is retrying, play starts over with the saved definition, at
				// the saved position if one was kept or else at 0.
				if (super.isRetrying()) {
					int seekToPos = 0;
					if (needRestoreSeek) {
						seekToPos = savedSeekPosition;
						needRestoreSeek = false;
					}
					if (webItem != null) {
						startPlay(webItem, false, currentDefinitionId, seekToPos);
					}
				} else if (player3 != null) {
					if (player3.getState() == BFCloudPlayer.STATE.PAUSED) {
						// A saved position is used once and then cleared; without one, the paused
						// player simply resumes.
						if (needRestoreSeek) {
							playItem(webItem, false, currentDefinitionId, savedSeekPosition);
							needRestoreSeek = false;
						} else {
							resetState();
						}
					}
				}
			} else {
				// Without a retry, an existing player shows as paused, and the view is asked to
				// retry only when no player exists yet.
				if (player3 != null) {
					playerView2.showPausedView();
				} else {
					playerView2.onRetry();
				}
			}
		}
	}

	@Override
	public final boolean isSeeking() {
		return !seekComplete;
	}

	@Override
	public final void onPlayEnded() {
		super.onPlayEnded();
	}

	@Override
	public final void onPlayBtnClicked() {
		// The button works as a toggle: IDLE starts fresh play that begins at once, PLAYING
		// pauses, and any other state resumes.
		if (player3.getState() == BFCloudPlayer.STATE.IDLE) {
			playItem(webItem, true, -1, 0);
		} else if (isPlaying()) {
			bindVideoView();
		} else {
			resetState();
		}
	}

	@Override
    public void onClickContinuePlayBtn(WebItem webItem, boolean playWhenReady) {
		playerView2.hideTipView();
		// A player that is not IDLE is resumed in place; only an IDLE or missing player gets a
		// fresh playItem.
		if (applyVrSettings()) {
			resetState();
		} else {
			playItem(webItem, playWhenReady, -1, 0);
		}
	}

	@Override
	public final boolean switchVrMode() {
		return false;
	}
	
	
	/**
	 * Pauses the player and stops both timers, keeping the timers in step with play.
	 */
	private void bindVideoView(){
		if(player3 != null) {
			Logger.debug(TAG, "pause()");
			player3.pause2();
			stopLandscapeTiming();
			stopPlayDurationTiming();
		}
	}

	/**
	 * Resumes the player and restarts both timers. It does nothing when no player exists yet.
	 */
	private void resetState() {
		if(player3 != null) {
			Logger.debug(TAG, "resume()");
			player3.resume2();
			startLandscapeTiming();
			startPlayDurationTiming();
		}
	}


	private boolean applyVrSettings() {
		// True once a player exists and has left IDLE.
		return player3 != null && player3.getState() != BFCloudPlayer.STATE.IDLE;
	}

	@Override
	protected final void updateTrafficSpeed() {
		if (player3 != null) {
			super.updateTrafficSpeed();
			// Progress goes to the view only in PLAYING or PAUSED, where the position and duration
			// are usable.
			if (player3.getState() == BFCloudPlayer.STATE.PLAYING
					|| player3.getState() == BFCloudPlayer.STATE.PAUSED) {
				playerView2.onProgress(player3.getCurrentPosition(), player3.getDuration());
			}
		}
	}
	
	
	
}
