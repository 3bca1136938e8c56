package com.pelrorex.club.player.cloud.presenter;

import bf.cloud.android.components.mediaplayer.VideoViewSurfaceView;

import com.pelrorex.club.common.bean.DefinitionDisplay;
import com.pelrorex.club.common.bean.WebItem;
import com.pelrorex.club.player.player.view.BfPlayerView;
import com.pelrorex.club.statistics.DTPlayParaItem;

/**
 * Contract shared by the live and on-demand presenters. Callers bind a surface, then drive
 * playback through startPlay and the lifecycle hooks below.
 */
public interface IPlayPresenter {

	/**
	 * 绑定播放器
	 * @param surfaceView
	 */
	void setSurfaceView(VideoViewSurfaceView surfaceView);

	/**
	 * 播放
	 *
	 * @param webItem        播放视频数据
	 * @param playWhenReady  是否立即播放
	 * @param definitionId   清晰度
	 * @param startPosition  起始播放位置
	 */
	void startPlay(WebItem webItem, final boolean playWhenReady, final int definitionId, final int startPosition);

	/**
	 * 设置播放状态监听器
	 *
	 * @param netWorkListener
	 */
	void setNetworkChangeListener(BfPlayerView.NetworkChangeListener netWorkListener);

	/**
	 * 设置播放相关统计数据
	 *
	 * @param dtPlayItem
	 */
	void setPlayParaItem(DTPlayParaItem dtPlayItem);

	/**
	 * 如果该视频是VR视频，则切换VR模式
	 */
	boolean switchVrMode();

	/**
	 * 改变播放器的播放状态
	 *
	 * @param playWhenReady
	 */
	void setPlayWhenReady(boolean playWhenReady);
	
	/**
	 * 当前播放的Item
	 */
	WebItem getCurrentWebItem();

	/**
	 * 停止播放
	 */
	void stopPlayer();

	/**
	 * 暂停播放器
	 */
	void pausePlayer();

	/**
	 * 释放资源
	 */
	void release();

	/**
	 * 从指定position开始播放
	 *
	 * @param position
	 */
	void seekTo(int position);

	/**
	 * 播放
	 */
	void play();

	/**
	 * 播放器已经就绪
	 */
	boolean isPrepared();

	/**
	 * Pair with onResume: both subclasses keep paused state and background timestamps here so that
	 * onResume can restore playback.
	 */
	void onStop2();
	void onResume();

	DTPlayParaItem getPlayParaItem();

	void onPlayEnded();

	void onPlayBtnClicked();
	
	void showLoading();

	void showNetworkError();
	
	long getCurrentPosition();

	long getDuration();

	boolean isRetrying();

	void onClickContinuePlayBtn(WebItem webItem, boolean playWhenReady);

	/**
	 * The display chooses the new definition. playWhenReady decides whether playback resumes at
	 * once after the switch.
	 */
	void onClickDefinitionTitle(DefinitionDisplay display, boolean playWhenReady);
}
