/*
 * Drives playback of a match's live streams on top of BasePlayPresenter. The match's stream list
 * is turned once into a WebItem that bindVideoView and later restarts reuse, and createPlayer
 * supplies the LivePlayer that playItem feeds with the URL and the delay range. The player's error
 * and event callbacks, network-type changes and the onStop2/onResume lifecycle pause and restart
 * play through shared flags (resumeOnStart, resumeOnNetwork, stopped). streamIndex selects one of
 * the first two live streams, which lets switchVrMode and tryRecover flip between them.
 */
package com.pelrorex.club.player.cloud.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import bf.cloud.android.playutils.BFCloudPlayer;

import com.pelrorex.club.common.bean.BaseMatch;
import com.pelrorex.club.common.bean.MatchMoreStream;
import com.pelrorex.club.common.bean.VRArgs;
import com.pelrorex.club.common.bean.WebItem;
import com.pelrorex.club.common.utils.TimeUtils;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.common.utils.NetworkUtils;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.player.R;
import com.pelrorex.club.player.cloud.util.PlayerUtils;
import com.pelrorex.club.player.player.BasePlayer;
import com.pelrorex.club.player.player.LivePlayer;
import com.pelrorex.club.player.player.view.PlayerViewCallback;
import com.pelrorex.club.statistics.DTPlayParaItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class LivePlayPresenter extends BasePlayPresenter {

	private final PlayerViewCallback playerView;
	private WeakReference<Activity> activityRef;
	
    private BaseMatch match;
	private boolean resumeOnStart;
	private List<MatchMoreStream> streams;
	private LivePlayer player2;
	private long playedTime;
	private long stopTime;
	private int streamIndex;
	private boolean stopped;
	private boolean resumeOnNetwork;
	
	public LivePlayPresenter(WeakReference<Activity> activityRef, PlayerViewCallback playerViewCallback,
							 BaseMatch match, List<MatchMoreStream> streams) {
		super(activityRef.get(), playerViewCallback);
		TAG = LivePlayPresenter.class.getSimpleName();
		playerView = playerViewCallback;
		this.match = match;
		this.streams = streams;
		this.activityRef = activityRef;
		//初始化播放数据
		dtPlayItem = new DTPlayParaItem("separatepage", "matchdetail", "match");
		dtPlayItem.setContentid(match.getId()+"");
	}

	/**
	 * Does nothing unless the stream list has entries. The WebItem is built only on the first
	 * call, so a later call replays the same item, with the current stream it already holds.
	 */
	public final void bindVideoView() {
		if (streams != null && streams.size() > 0  ) {
			Logger.debug(TAG, "LivePlayPresenter() 列表里面有stream，直接播放");
			if (webItem == null) {
				webItem = PlayerUtils.createWebItem(match, streams);
			}
			if(activityRef.get() != null) {
				startPlay(webItem,false,-1, 0);
			}
		}
	}
	
	@Override
    protected final BasePlayer createPlayer() {
		player2 = new LivePlayer(activityRef.get());
		player2.setPlayEventListener(this);
		player2.setPlayErrorListener(this);
		player2.enableForceStart();
		return player2;
	}
	
	@Override
	public final void pausePlayer() {
		super.pausePlayer();
	}

	@Override
	public final void onPlayBtnClicked() {
		Logger.debug(TAG, "onPlayBtnClicked");
		// From IDLE it starts a fresh play that begins at once; in any other state the click acts
		// as pause.
		if (player2.getState() == BFCloudPlayer.STATE.IDLE) {
			playItem(webItem, true, -1, 0);
		} else {
			pausePlayer();
			playerView.showPausedView();
		}
	}

	@Override
	public final void seekTo(int position) {
		//live don't seekTo
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		stopped = false;
		// Adds the time spent stopped to playedTime. stopTime stays 0 until the first onStop2, so
		// nothing is added before then.
		if (stopTime > 0) playedTime += (System.currentTimeMillis() - stopTime);
		if (resumeOnStart) {
			resumeOnStart = false;
			// A live stream is restarted rather than resumed.
			startPlay(webItem, false, -1, 0);
		}
	}

	@Override
	public final void onStop2() {
		super.onStop2();
		stopped = true;
		stopTime = System.currentTimeMillis();
		if (player2 != null) {
			Logger.debug(TAG, "onStop() player.getState() = "+player2.getState());
			//当进入后台时，自动暂停
			if (player2.getState() == BFCloudPlayer.STATE.PLAYING
					|| player2.getState() == BFCloudPlayer.STATE.PREPARING
					|| player2.getState() == BFCloudPlayer.STATE.PREPARED
					|| player2.getState() == BFCloudPlayer.STATE.DEFINITION_CHANGING_WHEN_PLAYING) {
				resumeOnStart = true;
			}
		}
		super.pausePlayer();
	}

	@Override
	protected final boolean playItem(WebItem webItem, boolean playWhenReady, int definitionId, int startPosition) {
		// The checks run in order: the activity is gone, then there are no live streams (toast),
		// then network type 0 (toast). Any of them returns false before the base class is called.
		if (activityRef.get() == null) {
			return false;
		}
		if (webItem == null
				|| webItem.getLiveStreams() == null || webItem.getLiveStreams().size() == 0) {
			Toast.makeText(activityRef.get(), R.string.video_play_failed, Toast.LENGTH_LONG).show();
			return false;
		}
		if (NetworkUtils.getNetworkType(context) == 0) {
			ToastUtils.show(activityRef.get(), "网络不可用");
			return false;
		}
		try {
			dtPlayItem.setSite(webItem.getCurrentLiveStream().getSite());
			boolean res = super.playItem(webItem, playWhenReady, definitionId, startPosition);
			if (res) {
				player2.setDataSource2(webItem.getFinalPlayUrl());
				Logger.debug(TAG, "startDirectPlay setDataSource = "+webItem.getFinalPlayUrl());
				//vr视频设置直播延时时间
				VRArgs vrArgs = webItem.getCurrentLiveStream().getVrargs();
				// The range is passed on when either bound is 0 or more. For example, with start
				// -1 and end 5 it is still set.
				if (vrArgs.getDelayedRangeStart() >= 0 || vrArgs.getDelayedRangeEnd() >= 0) {
					Logger.debug(TAG,"startDirectPlay 设置直播延时时间 = "+vrArgs.getDelayedRangeStart()+"/"+vrArgs.getDelayedRangeEnd()+"秒！");
					player2.setDelayTimeRange(vrArgs.getDelayedRangeStart(), vrArgs.getDelayedRangeEnd());
				}
				player2.start2();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onEvent(final int eventID, int arg1, String message) {
		if(player2 == null) {
			Logger.debug(TAG, "mVodPlayer is invailid");
			return;
		}
		super.onEvent(eventID, arg1, message);
	}

	@Override
	public void onError(final int errorCode) {
		// With network type 0, every code except 3009 and 2005 only shows the network-disabled
		// view. Those two codes fall through to the start-time check below.
		if (networkType == 0
				&& errorCode != 3009
				&& errorCode != 2005) {
			playerView.showNetworkDisableView();
			return;
		}
		long serverTime = TimeUtils.now();
		long beginTime = match.getStartTm();
		Logger.debug(TAG, "onError 当前服务器时间 = "+serverTime+",比赛开始时间 = "+beginTime+",errorCode = "+errorCode);
		// Example: if the server time is past the match start and the code is 2005, the presenter
		// tries the other stream. If that fails, the play is treated as finished. Before the
		// start, or for any other code, the base handling runs.
		if (serverTime > beginTime
				&& (errorCode == 3009
				|| errorCode == 2005)) {
			// 出错时vr切换
			if (!tryRecover()) {
				onPlayCompletion(player2);
			}
		} else {
			super.onError(errorCode);
		}
	}
	
	@Override
	protected final void onNetworkTypeChanged(int netType) {
		Logger.debug(TAG, "onNetChanged netType = "+netType);
		// resumeOnNetwork records that play was running when the network dropped or became
		// disallowed. Only then does a later allowed change restart play.
		if(netType == 1) {
			if(PlayerUtils.canMobileNetConnect() && resumeOnNetwork) {
				resumeOnNetwork = false;
				if (player2.getState() == BFCloudPlayer.STATE.IDLE) {
				    Logger.debug(TAG, "onNetChanged mobile network resume play");
					playerView.hideTipView();
					playItem(webItem, false, -1, 0);
				}
			} else {
				if(isPlaying()) resumeOnNetwork = true;
				pausePlayer();
				playerView.showMobileNetTipView();
			}
		} else if (netType == 0) {
			if(isPlaying()) resumeOnNetwork = true;
			pausePlayer();
			playerView.showNetworkDisableView();
		} else if (netType == 2) {
			playerView.hideTipView();
			// stopped keeps a background presenter from restarting; onResume handles that case
			// instead.
			if(!stopped && resumeOnNetwork) {
				resumeOnNetwork = false;
				startPlay(webItem,false, -1, 0);
			} else {
				playerView.onRetry();
			}
		}
	}
	
	@Override
	protected final void onBufferEnd() {
		super.onBufferEnd();
	}

	@Override
	public void onClickContinuePlayBtn(WebItem webItem, boolean playWhenReady) {
		playerView.hideTipView();
		playItem(webItem, playWhenReady, -1, 0);
	}

	@Override
	public final boolean switchVrMode() {
		// Needs at least two live streams, because streamIndex only toggles between 0 and 1.
		if (webItem == null || webItem.getLiveStreams() == null || webItem.getLiveStreams().size() < 2) {
			return false;
		}
		Logger.debug(TAG, "playChange2VrMode");
		resetState();
		if (TextUtils.isEmpty(webItem.getLiveStreams().get(streamIndex).getFinalUrl())) {
			// The second toggle restores the previous index. For example, 0 becomes 1, stream 1
			// has no URL, and the index goes back to 0.
			resetState();
			Toast.makeText(activityRef.get(), "该直播流缺少关键信息，切换失败！", Toast.LENGTH_SHORT).show();
			return false;
		}
		//播放器复位
		onPlayReturn();
		stopPlayer2();
		webItem.setCurrentLiveStream(webItem.getLiveStreams().get(streamIndex));
		if(webItem.isVR()) {
			Toast.makeText(activityRef.get(), R.string.normal_to_vr, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activityRef.get(), R.string.vr_to_normal, Toast.LENGTH_SHORT).show();
		}
		playItem(webItem, true, -1, 0);
		return true;
	}

	/**
	 * Flips the index between 0 and 1; any other value becomes 0.
	 */
	private void resetState() {
		if (streamIndex == 0) {
			streamIndex = 1;
		} else {
			streamIndex = 0;
		}
	}


	@Override
	protected final boolean tryRecover() {
		if (webItem == null || webItem.getLiveStreams() == null || webItem.getLiveStreams().size() < 2) {
			return false;
		}
		// Recovery happens only from a VR stream, and only when exactly one of the first two
		// streams is VR, so the switch lands on the other kind.
		if (webItem.getCurrentLiveStream().isVR()
				&& webItem.getLiveStreams().get(0).isVR() != webItem.getLiveStreams().get(1).isVR()) {
			return switchVrMode();
		}
		return false;
	}

	@Override
	protected final boolean isSeeking() {
		return false;
	}


}
