/*
 * Drives a cloud video player for an activity: startPlay checks the network, then playItem gets a
 * player from the subclass's createPlayer, sets its VR render and control modes, binds the surface
 * view and starts a 500 ms timer whose handler messages refresh the network speed shown in the
 * view. Player events arrive in onEvent and drive view updates, definition choice at preparation,
 * stall counting and automatic downgrade, while onError retries, downgrades, falls back to soft
 * decoding or ends in onFinalError. Statistics go out through reportDtPlayEvent with status 1 at
 * start, 2 on success unless the user switched definition, 3 once at play end and 4 on final
 * failure, using shared fields for landscape and total play time. An orientation listener built in
 * onResume and a connectivity receiver registered by the first startPlay run alongside, and play()
 * tears down the player, timer, pending messages and receiver.
 */
package com.pelrorex.club.player.cloud.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.components.mediaplayer.VideoViewSurfaceView;
import bf.cloud.android.playutils.BFCloudPlayer;
import bf.cloud.android.playutils.DecodeMode;

import com.pelrorex.club.common.bean.DefinitionDisplay;
import com.pelrorex.club.common.bean.WebItem;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.common.utils.NetworkUtils;
import com.pelrorex.club.player.R;
import com.pelrorex.club.player.cloud.util.PlayerUtils;
import com.pelrorex.club.player.player.BasePlayer;
import com.pelrorex.club.player.player.VodPlayer;
import com.pelrorex.club.player.player.view.BfPlayerView;
import com.pelrorex.club.player.player.view.PlayerViewCallback;
import com.pelrorex.club.statistics.BaofengStatistics;
import com.pelrorex.club.statistics.DTPlayParaItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 网络视频的基类
 */
abstract class BasePlayPresenter implements BFCloudPlayer.PlayErrorListener, BFCloudPlayer.PlayEventListener,
        IHandlerMessage, IPlayPresenter {
    protected static String TAG = "BasePlayPresenter";
    /**
     * Wraps this presenter in a WeakMessageHandler so timer ticks (what 120) and delayed restarts
     * after error 1001 (what 121) reach handlerCallback; play() removes all of its pending
     * messages.
     */
    protected final Handler handler;
    private BasePlayer player;

    protected Activity activity;
    protected Context context;
    protected WebItem webItem;
    private PlayerViewCallback playerView;
    private VideoViewSurfaceView videoView;

    /**
     * Counts in-place restarts after error 1001; onError caps it at 20, and playItem and play()
     * reset it to 0.
     */
    private int retryCount;
    protected boolean retryEnabled;
    protected DTPlayParaItem dtPlayItem;

    private long stallStartTime;//卡顿开始时间
    private boolean stalling;
    /**
     * Timestamps of recent buffer starts outside seeking; after each third entry the oldest is
     * dropped, so every run of three consecutive stalls gets measured.
     */
    private ArrayList<Long> bufferTimestamps = new ArrayList<>();
    private boolean definitionSwitched;// 在播放的时候切换了分辨率
    /**
     * Guards onPlayReturn so the end-of-play report (status 3) goes out once per play; only
     * playItem sets it back to false.
     */
    private boolean playReturned;
    private boolean playSucceeded;// 已经成功播放某个分辨率的视频
    private boolean definitionDowngraded;//自动降低过分辨率
    private long landscapeStartTime;// 开始横屏的时间
    private long totalLandscapeTime;
    private long durationStartTime;
    private long totalPlayDuration;
    private long playStartTime; //用于统计点到播放时长

    /**
     * Received-traffic reading from the previous timer tick in KB; 0 means there is no baseline
     * yet, so that tick shows no speed.
     */
    private long lastTrafficKb; //上次流量信息，单位kb
    private PlayerTimerTask playerTimerTask;
    private NetworkChangeReceiver networkReceiver;
    /**
     * Last known network type, seeded by the first startPlay and updated by NetworkChangeReceiver;
     * the value 0 makes buffering fail at once and keeps the paused view hidden.
     */
    int networkType;
    /**
     * 当前选中的分辨率id
     */
    int currentDefinitionId = -1;
    private OrientationEventListener orientationListener;
    boolean inBackground;
    /**
     * Set through setPlayWhenReady; while true the orientation listener leaves screen orientation
     * and head tracking alone.
     */
    private boolean suspended;
    /**
     * 上次播放是否失败，下次播放时记为重试
     */
    private boolean retryPending;
    private BfPlayerView.NetworkChangeListener viewListener;

    /**
     * 请求的分辨率id
     */
    private int requestedDefinition;

    /**
     * Both activity and context point at the same activity; the keep-screen-on flag set here is
     * cleared by play() and set again by onResume and onPlaySuccess.
     */
    BasePlayPresenter(Activity activity, PlayerViewCallback view) {
        this.activity = activity;
        this.context = activity;
        this.playerView = view;
        handler = new WeakMessageHandler<>(this);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Binding is tried both here and at the end of playItem, so the surface attaches whichever of
     * surface and player arrives last.
     */
    @Override
    public void setSurfaceView(VideoViewSurfaceView videoView) {
        this.videoView = videoView;
        bindVideoView();
    }

    @Override
    public void startPlay(WebItem webItem, boolean isRetry, int defaultDefinitionId, int position) {
        Logger.debug(TAG, "doPlay");
        this.webItem = webItem;
        // The receiver is registered once per presenter life; play() unregisters it and clears the
        // field, so a later startPlay registers it again.
        if (networkReceiver == null) {
            networkType = NetworkUtils.getNetworkType(activity);
            networkReceiver = new NetworkChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            activity.registerReceiver(networkReceiver, filter);
        }
        // With network type 1 and no block from PlayerUtils.isPlayBlocked(), nothing is started
        // here: any running player is stopped and the view shows its mobile network tip instead.
        if (NetworkUtils.getNetworkType(activity) == 1 && !PlayerUtils.isPlayBlocked()) {
            //若播放状态不是IDLE，则调用一次stopPlayer
            if (player != null && player.getState() != BFCloudPlayer.STATE.IDLE)
                stopPlayer2();
            playerView.showMobileNetTipView();
        } else if (!playItem(webItem, isRetry, defaultDefinitionId, position) && webItem != null) {
            // playItem also returns false for a null item, but only a non-null item without play
            // URLs becomes error -3, which goes to onFinalError when no player exists yet and
            // otherwise through tryRecover.
            onError(-3);
        }
    }

    @Override
    public void pausePlayer() {
        if (player == null) {
            Log.w(TAG, "stop()");
            return;
        }

        Logger.debug(TAG, "stop() player.getState() = " + player.getState());
        // A non-idle player first gets its end-of-play report and is then stopped; once a player
        // exists, per-play state is reset in either case.
        if (player.getState() != BFCloudPlayer.STATE.IDLE) {
            onPlayReturn();

            stopPlayer2();
            Logger.debug(TAG, "stop()  player.stop()");
        }
        resetState();
    }

    /**
     * 停止播放
     */
    final void stopPlayer2() {
        //若播放状态不是IDLE，则调用一次stopPlayer
        if (player != null && player.getState() != BFCloudPlayer.STATE.IDLE) {
            player.stop();
            Logger.warn(TAG, ">>>>> stop()  player.stop()");
        }
    }

    /**
     * 是否处于播放状态。
     *
     * @return isPlaying()
     */
    protected final boolean isPlaying() {
        // A definition change that happens while playing still counts as playing.
        if (player != null) {
            BFCloudPlayer.STATE state = player.getState();
            return state == BFCloudPlayer.STATE.PLAYING || state == BFCloudPlayer.STATE.DEFINITION_CHANGING_WHEN_PLAYING;
        }
        return false;
    }

    /**
     * 真正开始播放
     *
     * @param defaultDefinitionId 目标可用分辨率id
     */
    protected boolean playItem(WebItem webItem, boolean isRetry, int defaultDefinitionId, int position) {
        // Returns false, after a toast, when the item is null or has neither a final play URL nor
        // a play URL list; dtPlayItem must already be set through setPlayParaItem, since the
        // success path uses it without a null check.
        boolean hasPlayUrl = true;
        //开始播放要清除统计的数据
        if (webItem != null && (!TextUtils.isEmpty(webItem.getFinalPlayUrl()) || webItem.getPlayUrls() != null)) {
            // Closes the statistics of the play being replaced before its state is reset.
            if (player != null && player.getState() != BFCloudPlayer.STATE.IDLE) {
                onPlayReturn();
            }
            this.webItem = webItem;
            resetState();
            // Reopens the once-per-play end report for this new play.
            playReturned = false;
            Logger.debug(TAG, "onPlayTry onDTPlayEvent = 1");
            if (this instanceof LivePlayPresenter) {
                BaofengStatistics.onUmengEvent(activity, "tryvv_live");
            } else {
                BaofengStatistics.onUmengEvent(activity, "tryvv_video");
            }
            // Counted as a retry only when the caller asks for it and the previous play ended in
            // onFinalError, which sets retryPending.
            if (isRetry && retryPending) {
                dtPlayItem.setIs_retry_vv(1);
                Logger.debug(TAG, "onPlayTry is retry");
            } else {
                dtPlayItem.setIs_retry_vv(0);
            }
            retryPending = false;
            reportDtPlayEvent(1);
            // The old player is stopped before createPlayer supplies the player for this item.
            stopPlayer2();
            retryCount = 0;
            player = createPlayer();
            if (webItem.isVR()) {
                String vrRenderMode = webItem.getVrRenderMode();
                // An empty render mode falls back to sphere; any string other than the three
                // handled ones uses NORMAL.
                if (TextUtils.isEmpty(vrRenderMode)) {
                    vrRenderMode = "sphere";
                }
                switch (vrRenderMode) {
                    case "semisphere":
                        player.setRenderMode(BFVRConst.RenderMode.SEMI_SPHERE); //设置渲染模式为半球模式
                        break;
                    case "sphere":
                        player.setRenderMode(BFVRConst.RenderMode.SPHERE); //设置渲染模式为全景模式
                        break;
                    case "skybox":
                        player.setRenderMode(BFVRConst.RenderMode.SKY_BOX); //设置渲染模式为天空盒模式
                        break;
                    default:
                        player.setRenderMode(BFVRConst.RenderMode.NORMAL); //设置渲染模式为普通模式
                        break;
                }
                player.setControlMode(BFVRConst.ControlMode.GYROSCOPE); //设置陀螺仪控制模式
            } else { // 非VR视频，恢复普通模式
                player.setRenderMode(BFVRConst.RenderMode.NORMAL);
                player.setEyeNum(BFVRConst.EyeNum.SINGLE);
            }
            // Kept for preparation event 4012, where a value above 0 overrides the automatic
            // definition choice.
            requestedDefinition = defaultDefinitionId;
            player.enableForceStart();
            bindVideoView();
            // Starts the 500 ms traffic-speed timer, cancelling any earlier task first.
            startPlayerTimer(handler);
        } else {
            Toast.makeText(activity, "该视频无法播放", Toast.LENGTH_LONG).show();
            hasPlayUrl = false;
        }
        return hasPlayUrl;
    }

    /**
     * 设置VideoView
     */
    private void bindVideoView() {
        // Does nothing until both a player and a surface exist.
        if (player != null && videoView != null) {
            if (player.getVideoView() == null) {
                player.setVideoView(videoView);//必须！！！
            }
            videoView.setVisibility(View.VISIBLE);
            player.setVideoView(videoView);
        }
    }

    /**
     * Clears per-play stall, definition and success state; the timing totals and playReturned are
     * left to reportDtPlayEvent and playItem.
     */
    private void resetState() {
        stalling = false;
        stallStartTime = 0;
        definitionSwitched = false;
        playSucceeded = false;
        bufferTimestamps.clear();
        definitionDowngraded = false;
        currentDefinitionId = -1;
    }

    /**
     * 退出Activity的时候或者直接退出reset
     */
    @Override
    public void play() {
        // Teardown runs inside try so that a failure while releasing the player still lets the
        // flag, timer, handler and receiver cleanup below run.
        try {
            if (player != null) {
                //若播放状态不是IDLE，则调用一次stopPlayer
                if (player.getState() != BFCloudPlayer.STATE.IDLE) {
                    onPlayReturn();
                }
                stopPlayer2();
                player.clearLastFrameIfIdle();//清除最后一帧
                videoView.setVisibility(View.GONE);//隐藏播放器窗口
                player.clearPlayErrorListener();
                player.clearPlayEventListener();
                player.releaseVideoView();
                // With the reference dropped, isRetrying reports true and onEvent ignores later
                // player events.
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopPlayer();
        // Removes pending timer ticks and delayed 1001 restarts so none reaches handlerCallback
        // after teardown.
        handler.removeCallbacksAndMessages(null);
        if (networkReceiver != null) {
            activity.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        retryCount = 0;
    }


    //////////////////////////回调事件//////////////////////////////////
    protected void onPlaySuccess(BasePlayer basePlayer) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // playSucceeded is what isPrepared returns and what release requires before it starts
        // landscape timing.
        playSucceeded = true;// 播放成功了
        startLandscapeTiming();// 开始横屏时间计时
        startPlayDurationTiming();// 开始播放总时长计时
        // definitionSwitched is set by onClickDefinitionTitle and cleared by resetState, so a
        // success after a user definition change is not reported again as status 2.
        if (!definitionSwitched) {
            // 上报播放成功状态;切换分辨率的时候不上报数据
            dtPlayItem.setIs_retry_vv(0);
            Logger.debug(TAG, "onPlaySuccess onDTPlayEvent = 2");
            if (this instanceof LivePlayPresenter) {
                BaofengStatistics.onUmengEvent(activity, "playsuss_live");
            } else {
                BaofengStatistics.onUmengEvent(activity, "playsuss_video");
            }
            reportDtPlayEvent(2);
        }
        applyVrSettings();
        // The view gets the player first, since its touch setup reads it. The touch listener is
        // bound again with the current player on every success.
        playerView.onPlaySuccess(basePlayer);
        playerView.setOnTouchListener(webItem, player);
    }

    @Override
    public boolean isPrepared() {
        return playSucceeded;
    }

    protected void onPlayCompletion(BasePlayer basePlayer) {
        Logger.debug(TAG, "whb onCompletion:" + this);
        // Cancels the speed timer, sends the end report once, tells the view, then clears per-play
        // state.
        stopPlayer();
        onPlayReturn();
        playerView.onPlayerStopped();
        resetState();
    }

    /**
     * 停止方向监听
     */
    @Override
    public void onStop2() {
        // The listener is dropped here and rebuilt by onResume, so no orientation changes are
        // handled while stopped.
        inBackground = true;
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
    }

    /**
     * 初始化方向回调监听器
     */
    @Override
    public void onResume() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        inBackground = false;
        if (orientationListener == null) {
            orientationListener = new PresenterOrientationListener(activity, this);
        }
        // On devices that cannot detect orientation the listener exists but stays disabled.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    @Override
    public void setPlayParaItem(DTPlayParaItem item) {
        // A null item is ignored, so the previous statistics item stays in use.
        if (item != null) {
            this.dtPlayItem = item;

        }
    }

    @Override
    public DTPlayParaItem getPlayParaItem() {
        return dtPlayItem;
    }

    @Override
    public void onEvent(int eventCode, int arg1, String arg2) {
        // Events are ignored once play() has dropped the player.
        if (player != null) {
            Logger.debug(TAG, "sendEventToHandler onEvent eventCode = " + eventCode + ",Thread = " + Thread.currentThread().getName());
            switch (eventCode) {
                case 4000:
                    onPlayCompletion(player);
                    break;
                case 4001:
                    if (activity != null) {
                        Logger.debug(TAG, "onBufferStart isSeeking = " + isSeeking() + ",playState = " + player.getState());
                        // Buffering caused by seeking only shows the loading view and is not
                        // counted as a stall.
                        if (isSeeking()) {
                            playerView.setLoading(true);
                            break;
                        }
                        //是否有网络
                        if (networkType == 0) {
                            Logger.debug(TAG, "没有网络情况下loading，直接报错");
                            // With network type 0, buffering fails at once through onError(0)
                            // instead of waiting.
                            onError(0);
                            break;
                        }

                        if (player.getState() != BFCloudPlayer.STATE.IDLE) {//播放器不是空闲状态
                            //播放卡顿统计
                            bufferTimestamps.add(System.currentTimeMillis());
                            // Worked case: buffer starts at 0, 5000 and 12000 ms span 12000 ms,
                            // under 20000, so a downgrade is tried; the oldest stamp is dropped
                            // either way, so the next start is checked against the last two. A
                            // span of 25000 ms only records the stall.
                            if (bufferTimestamps.size() == 3) {
                                long tritd = bufferTimestamps.get(2) - bufferTimestamps.get(0);
                                Logger.debug(TAG, ">> onBufferStart 卡顿开始，已经第三次了。三次卡顿时长 = " + tritd);
                                bufferTimestamps.remove(0);
                                //3次卡顿缓存时间是否小于20s，若大于则不启动降级
                                if (tritd < 20 * 1000) {
                                    // After a successful downgrade the stall is not recorded; when
                                    // no lower definition exists, control falls through and
                                    // records it.
                                    if (playNextLowDefinition(true)) {
                                        Logger.debug(TAG, ">> >> onBufferStart 切换分比率完成");
                                        Toast.makeText(activity, R.string.change_definition_tips, Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                }
                            }
                            Logger.debug(TAG, "onBufferStart 卡顿开始");
                            // stallStartTime feeds reportStall when the buffer ends or the play is
                            // returned.
                            stallStartTime = System.currentTimeMillis();
                            stalling = true;
                            playerView.setLoading(true);
                        }
                    }
                    break;
                case 4005:
                    playerView.loadItem(webItem);
                    break;
                case 4010:
                    // The paused view is not shown when there is no network.
                    if (networkType != 0) {//有网络
                        playerView.showPausedView();
                    }
                    break;
                case 4011:
                    playerView.showPlayingView();
                    break;
                case 4012:

                    // 初始化分辨率列表
                    webItem.setSDKDefinitions(player.getAllDefinitionIds());
                    // 设置分辨率
                    if (requestedDefinition > 0) {
                        // 用户主动请求的按照用户主动的分辨率来播放
                        player.setDefinitionId(requestedDefinition);
                        // The requested id is applied to the player and recorded on the item as
                        // given, without checking it against the SDK list set just above.
                        webItem.setCurrentDefinitionID(requestedDefinition);
                    } else {
                        // 如果用户没有主动设置分辨率，则把服务器和SDK都支持的分辨率设置为默认分辨率
                        ArrayList<DefinitionDisplay> displays = webItem.getAllDefinitions();
                        Logger.debug(TAG, "onP2PPrepared 服务器提供的分辨率 = " + webItem.getServerDefinitionRates());
                        Logger.debug(TAG, "onP2PPrepared SDK分辨率 = " + player.getAllDefinitionIds());
                        Logger.debug(TAG, "onP2PPrepared 交集分辨率 = " + displays);
                        // PlayerUtils.selectDefinition picks from the intersection of server and
                        // SDK definitions; a null result leaves setDefinitionId uncalled.
                        DefinitionDisplay display = PlayerUtils.selectDefinition(displays);
                        if (display != null) {
                            // 保存选中的分辨率
                            webItem.setCurrentDefinitionID(display.getQuality());
                            Logger.debug(TAG, "onP2PPrepared 选中的分辨率（args） = " + display.getQuality());
                            player.setDefinitionId(display.getQuality());
                        }
                    }
                    // The view is told about preparation whichever branch chose the definition.
                    playerView.onPlayerPrepared(player);
                    break;
                case 4013:
                    onBufferEnd();
                    break;
                case 4014:
                    onPlaySuccess(player);
                    break;
                case 4017:
                    // Events 4017 and 4018 both read the definition now used by the player back
                    // into the item; they differ only in the true or false passed to
                    // setDefinitionState.
                    webItem.setCurrentDefinitionID(player.getCurrentDefinitionId());
                    DefinitionDisplay displayRate = webItem.getCurrentDefinitionRate();
                    //设置分辨率并更新界面
                    playerView.setDefinitionState(true, displayRate);
                    break;
                case 4018:
                    webItem.setCurrentDefinitionID(player.getCurrentDefinitionId());
                    DefinitionDisplay displayRate2 = webItem.getCurrentDefinitionRate();
                    playerView.setDefinitionState(false, displayRate2);
                    break;
                default:
                    break;
            }
        }
    }

    protected void onBufferEnd() {
        // Seek-driven buffering ends without a stall report, matching onEvent, which does not
        // start stall timing while seeking.
        if (isSeeking()) {
            playerView.setLoading(false);
        } else {
            //卡顿结束统计
            Logger.debug(TAG, "onBufferEnd 卡顿结束");
            stalling = false;
            playerView.setLoading(false);
            reportStall();
        }
    }

    private void applyVrSettings() {
        // Pushes the item's VR flag and the player's current control mode and eye count to the
        // view, so it has to run after any change to them.
        BFVRConst.EyeNum eyeNum = player.getEyeNum();
        playerView.setVrState(webItem.isVR(), player.getControlMode(), eyeNum);
    }

    /**
     * Toggles the eye count: double goes to single, single goes to double with a toast; either way
     * control returns to gyroscope and the view and touch listener are refreshed. The player must
     * exist, as it is used directly.
     */
    @Override
    public void showLoading() {
        //VR的特殊处理：点击的时候切换VR/手机模式
        if (player.getEyeNum() == BFVRConst.EyeNum.DOUBLE) {
            player.setEyeNum(BFVRConst.EyeNum.SINGLE);//双屏切单屏
        } else {
            player.setEyeNum(BFVRConst.EyeNum.DOUBLE);
            Toast.makeText(activity, R.string.put_mobile_in_box, Toast.LENGTH_LONG).show();
        }
        player.setControlMode(BFVRConst.ControlMode.GYROSCOPE);// 陀螺仪模式
        applyVrSettings();
        playerView.setOnTouchListener(webItem, player);
    }

    /**
     * Leaves double-eye mode for single, and otherwise swaps between touch and gyroscope control;
     * it likewise needs a player.
     */
    @Override
    public void showNetworkError() {
        //VR的特殊处理：点击的时候切换VR/手机模式
        if (player.getEyeNum() == BFVRConst.EyeNum.DOUBLE) {
            player.setEyeNum(BFVRConst.EyeNum.SINGLE);//双屏切单屏
        } else {
            // 手机模式在触摸模式和陀螺仪模式之间切换
            if (player.getControlMode() == BFVRConst.ControlMode.GYROSCOPE) {
                player.setControlMode(BFVRConst.ControlMode.TOUCH);
            } else {
                player.setControlMode(BFVRConst.ControlMode.GYROSCOPE);
            }
        }
        applyVrSettings();
        playerView.setOnTouchListener(webItem, player);
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 in this class whatever the player state.
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public WebItem getCurrentWebItem() {
        return webItem;
    }

    /**
     * 上报播放结束，每次播放只上报一次
     */
    final void onPlayReturn() {
        // Only the first call after playItem passes; later calls from pausePlayer, completion or
        // errors do nothing.
        if (!playReturned) {
            playReturned = true;
            Logger.debug(TAG, "onPlayReturn onDTPlayEvent = 3");
            // An open stall is closed first, then both timers are folded into their totals before
            // status 3 reads them.
            if (stalling) {
                // 卡顿结束统计
                reportStall();
            }
            dtPlayItem.setIs_retry_vv(0);
            stopLandscapeTiming();
            stopPlayDurationTiming();
            reportDtPlayEvent(3);
        }
    }

    //////// error handling
    @Override
    public void onError(int errorCode) {
        // Cancels the speed timer first; with no player yet there is nothing to recover and the
        // error is final.
        stopPlayer();
        if (player == null) {
            onFinalError(errorCode);
            return;
        }
        Logger.warn(TAG, "onError BasePlayPresenter errorCode = " + errorCode);
        // Error 1001 is retried up to 20 times, each after 100 ms through message 121, which stops
        // and force-starts the same player; from the 21st on it falls to tryRecover below.
        if (errorCode == 1001 && retryCount < 20) {
            retryCount++;
            handler.sendEmptyMessageDelayed(121, 100);
        } else if (errorCode == 1012
                || errorCode == 1013
                || errorCode == 1016) {
            // 软解的时候能解出来的东西，非软解不一定能播放出来，当遇到这些错误的时候尝试降级一个级别的分辨率
            // 能尝试降一个分辨率，则降分辨率到低级，否则降到软解
            if (player.getDecodeMode() == DecodeMode.SOFT) {
                // Already soft decoding: the subclass's tryRecover decides, and a false result
                // makes the error final.
                if (!tryRecover()) {
                    onFinalError(errorCode);
                }
            } else {
                // Hardware path: first step down one definition, then, with none left, restart the
                // same player in soft decode mode; this branch never calls onFinalError.
                Logger.warn(TAG, ">> onError 非软解播放失败 errorCode = " + errorCode + "，切换低一个级别的分辨率");
                // 跳转下一个分比率
                if (playNextLowDefinition(false)) {
                    Logger.warn(TAG, ">> >> onError playNextLowDefinition success");
                } else {
                    Logger.warn(TAG, ">> onError 非软解播放,没有分辨率可以切换，切换软解");
                    stopPlayer2();
                    player.enableForceStart();
                    player.setDecodeMode(DecodeMode.SOFT);
                    player.start2();
                }
            }
        } else {
            // Every other code goes to tryRecover, with onFinalError when that fails.
            if (!tryRecover()) {
                onFinalError(errorCode);
            }
        }
    }

    /**
     * Finds the entry matching currentDefinitionId in webItem.getAllDefinitions() and switches to
     * the one after it; with list [A, B, C] and current B it picks C, while current C or an id not
     * in the list returns false. trySelf is passed on as playWhenReady.
     */
    private boolean playNextLowDefinition(boolean trySelf) {
        Logger.debug(TAG, "onBufferStart >> >> playNextLowDefinition");
        if (webItem != null && player != null) {
            ArrayList<DefinitionDisplay> definitions = webItem.getAllDefinitions();
            if (definitions != null) {
                // The -1 left by resetState is first replaced with the player's current id.
                if (currentDefinitionId == -1) {// 如果用户没有请求过某个分比率，则默认使用当前的
                    currentDefinitionId = player.getCurrentDefinitionId();
                }
                for (int i = 0; i < definitions.size(); i++) {
                    DefinitionDisplay dif = definitions.get(i);
                    Logger.debug(TAG, "onBufferStart >> >> >> playNextLowDefinition dif = " + dif.getQuality() + ", currentDefinitionID = " + currentDefinitionId);
                    if (dif.isEqualseQuality(currentDefinitionId)) {
                        int nextIndex = i + 1;
                        if (nextIndex <= definitions.size() - 1) {// 如果有下一个分比率，切换
                            String nextDefinitionTitle = definitions.get(nextIndex).getTitle();
                            Logger.debug(TAG, "onBufferStart >> >> >> >> playNextLowDefinition 选中nextDefinitionTitle = " + nextDefinitionTitle + ", currentDefinitionID = " + currentDefinitionId);
                            switchDefinition(true, definitions.get(nextIndex), trySelf);
                            // Recorded so the final error view can be told that a downgrade
                            // happened.
                            definitionDowngraded = true;// 有降级播放
                            return true;
                        }
                    }
                }
                Logger.debug(TAG, "onBufferStart>> >> playNextLowDefinition 但是没有找到更低的分辨率了");
            }
        }

        return false;
    }

    /**
     * Sets retryPending so the next startPlay with isRetry counts as a retry, records the code on
     * the statistics item if present, and reports status 4.
     */
    private void onFinalError(int errorCode) {
        Logger.warn(TAG, "onFinalError errorCode = " + errorCode);
        retryPending = true;
        if (dtPlayItem != null) {
            dtPlayItem.setIs_retry_vv(0);
            dtPlayItem.setErrorcode(errorCode);
        }
        Logger.debug(TAG, "onPlayError onDTPlayEvent = 4");
        if (this instanceof LivePlayPresenter)
            BaofengStatistics.onUmengEvent(activity, "playfail_live");
        else
            BaofengStatistics.onUmengEvent(activity, "playfail_video");
        reportDtPlayEvent(4);
        //若播放状态是IDLE，则只调用一次onPlayReturn
        if (player != null && player.getState() == BFCloudPlayer.STATE.IDLE) {
            onPlayReturn();
        } else {
            // A non-idle player goes through pausePlayer, which sends the end report itself, stops
            // the player and resets state.
            pausePlayer();
        }
        // The view gets the downgrade flag as it stands at this point, and state is reset
        // afterwards.
        playerView.showError(definitionDowngraded, errorCode);
        resetState();
    }

    private void reportDtPlayEvent(int status) {
        // Nothing is reported without both an item and a statistics object.
        if (webItem == null || dtPlayItem == null) {
            Logger.error(TAG, "onDTPlayEvent webItem == null or dtItem == null");
            return;
        }
        Logger.debug(TAG, "whb onDTPlayEvent status= " + status);
        int duration = 0;
        // The definition comes from the player, or is -1 without one; a -1 from either source
        // falls back to the item's current definition.
        if (player != null) {
            dtPlayItem.setDefinition(player.getCurrentDefinitionId());//动态设置 分辨率
        } else {
            dtPlayItem.setDefinition(-1);
        }

        if (dtPlayItem.getDefinition() == -1 && webItem != null && webItem.getCurrentDefinitionRate() != null) {
            dtPlayItem.setDefinition(webItem.getCurrentDefinitionRate().getQuality());
        }

        // Worked case: status 1 at t=1000 stores playStartTime; status 2 at t=3500 reports 2500
        // ms. Status 3 reports and clears the landscape and play totals; any other status reports
        // no landscape time.
        if (status == 1) { //播放开始时触发
            playStartTime = System.currentTimeMillis();
            duration = 0;
        } else if (status == 2) { //播放成功时触发
            duration = (int) (System.currentTimeMillis() - playStartTime);
            Logger.debug(TAG, "onDTPlayEvent success 点到播放时长（ms）= " + duration);
        } else if (status == 3) { //播放结束时触发
            Logger.debug(TAG, "onDTPlayEvent 横屏总播放时长 = " + totalLandscapeTime + ",播放总时长 = " + totalPlayDuration);
            dtPlayItem.setCro_scre_time((int) totalLandscapeTime);//横屏播放时长（与播放时长对应）
            totalLandscapeTime = 0;
            landscapeStartTime = 0;
            duration = (int) totalPlayDuration;
            totalPlayDuration = 0;
            durationStartTime = 0;
        } else {
            dtPlayItem.setCro_scre_time(0);//横屏播放时长（与播放时长对应）
            duration = 0;
        }
        //资源类型： （必填） ordinaryvideo：普通视频, vr：VR视频
        dtPlayItem.setResType(webItem.isVR() ? "vr" : "ordinaryvideo");
        //（必填） live:直播点播， video:视频点播
        String source = (webItem.isLive()) ? "live" : "video";
        String resType = webItem.isVR() ? "vr" : "ordinaryvideo";

        if (webItem.getCurrentLiveStream() != null) {
            dtPlayItem.setStreamid(webItem.getCurrentLiveStream().getId());//流id
        }
        // Duration is forced to 0 for status 1 before the record is sent.
        dtPlayItem.updatePlayInfo(status, webItem.getSite(), 1, (status == 1 ? 0 : duration)
                , source, webItem.getVideoId(), resType);
        BaofengStatistics.onDTPlayEvent(activity, dtPlayItem);
    }

    /**
     * Measures the stall length in ms from stallStartTime, logs it and clears the start time.
     */
    private void reportStall() {//点播，直播通用
        int i;
        i = (int) (System.currentTimeMillis() - stallStartTime); //统计卡顿时长
        Logger.debug(TAG, "卡顿报数，卡顿时长：" + i);
        stallStartTime = 0;
    }

    /**
     * 播放器是否不存在或处于空闲状态
     *
     * @return 是否
     */
    @Override
    public boolean isRetrying() {
        // Used by release for its statistics mode and by the orientation listener to keep an idle
        // portrait screen from rotating.
        return player == null || player.getState() == BFCloudPlayer.STATE.IDLE;
    }

    /**
     * 横屏计时-起始点
     */
    final void startLandscapeTiming() {
        // 横屏时开始计时
        int i = activity.getResources().getConfiguration().orientation;
        // Timing starts only if the activity is already landscape; otherwise landscapeStartTime
        // keeps its previous value.
        if (i == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeStartTime = System.currentTimeMillis();
            Logger.debug(TAG, "onLandScapePoint 》》 横屏播放总时长开始计时（起始点）");
        }
    }


    /**
     * 横屏计时-结束点，并统计横屏播放总时长。
     */
    final void stopLandscapeTiming() {
        if (activity != null) {
            int i = activity.getResources().getConfiguration().orientation;
            if (i == Configuration.ORIENTATION_LANDSCAPE) {
                // Time is added only while still landscape and with a start mark; the mark is
                // cleared only in the landscape case.
                if (landscapeStartTime > 0) {
                    totalLandscapeTime += (System.currentTimeMillis() - landscapeStartTime);//横屏播放总时长
                    Logger.debug(TAG, "onLandScapePoint 》》 横屏播放总时长计时结束（结束点），总时长累加 = " + totalLandscapeTime);
                }
                landscapeStartTime = 0;
            }
        }
    }

    /**
     * 播放时长统计 --计时 起始点..
     */
    final void startPlayDurationTiming() {
        durationStartTime = System.currentTimeMillis();
        Logger.debug(TAG, "onPlayDurationPoint 播放总时长开始计时（起始点）");
    }

    /**
     * 播放时长统计 --计时 结束点，并统计播放总时长。
     */
    final void stopPlayDurationTiming() {
        // A 0 start means no segment is open, so repeated stops add nothing.
        if (durationStartTime > 0) {
            totalPlayDuration += (System.currentTimeMillis() - durationStartTime);//播放总时长数值
            Logger.debug(TAG, "onPlayDurationPoint 播放总时长计时结束（结束点），总时长累加 = " + totalPlayDuration);
        }
        durationStartTime = 0;
    }


    final synchronized void startPlayerTimer(Handler mHandler) {
        // Cancelling first keeps at most one PlayerTimerTask owned by this presenter; the new task
        // posts message 120 at once and then every 500 ms.
        stopPlayer();
        Logger.debug(TAG, "startPlayerTimer");
        if (playerTimerTask == null) {
            playerTimerTask = new PlayerTimerTask(mHandler);
            Timer mTimer = new Timer();
            mTimer.schedule(playerTimerTask, 0, 500);//执行的间隔
        }
    }

    @Override
    public synchronized void stopPlayer() {
        Logger.debug(TAG, "stopPlayerTimer");
        try {
            // Cancelling the task stops the 120 messages, and clearing the field lets
            // startPlayerTimer schedule a new one.
            if (playerTimerTask != null) {
                playerTimerTask.cancel();
                playerTimerTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定时刷新当前网速，用上次流量读取计算距离本次每秒流量
     */
    protected void updateTrafficSpeed() {
        long mCurrentRxTraffic;
        // When the per-uid receive counter is unsupported the reading is 0; otherwise the
        // device-wide receive total is read and converted to KB.
        int uid = activity.getApplicationInfo().uid;
        if (TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED) {
            mCurrentRxTraffic = 0;
        } else {
            mCurrentRxTraffic = TrafficStats.getTotalRxBytes() / 1024;//转为KB
        }
        if (lastTrafficKb > 0) {
            // Worked case: 5000 KB on the last tick and 5300 KB now give 300 KB per 500 ms tick,
            // shown as 600 KB per second.
            float speed = (mCurrentRxTraffic - lastTrafficKb) * 2.0f;//500ms间隔，乘2换算为每秒
            playerView.setSpeed(speed);
        }
        lastTrafficKb = mCurrentRxTraffic;
    }


    //////////////用户交互部分///////////////////
    @Override
    public void onClickDefinitionTitle(DefinitionDisplay definition, boolean forceStart) {
        // A user choice marks definitionSwitched so the next success is not reported, saves the
        // title through PlayerUtils and passes the current stalling flag as playWhenReady.
        if (definition != null && webItem != null) {
            definitionSwitched = true;
            PlayerUtils.saveDefinitionTitle(definition.getTitle());
            //change分辨率并更新界面
            switchDefinition(forceStart, definition, stalling);
        }
    }

    private void switchDefinition(boolean forceStart, DefinitionDisplay newDefinition, boolean playWhenReady) {
        if (newDefinition != null) {
            // The chosen id becomes the reference for the next automatic downgrade.
            currentDefinitionId = newDefinition.getQuality();// 设置当前选中的分辨率
            Logger.debug(TAG, "doPlay2Definition newRate = " + newDefinition.getTitle()
                    + ",quality = " + newDefinition.getQuality());
            playerView.changeDefinition(newDefinition, forceStart, playWhenReady);
            // A paused VodPlayer is resumed before the switch; any other player that is idle is
            // restarted through playItem with the new quality as the requested definition and
            // position 0, and the method returns early.
            if (player instanceof VodPlayer) {
                if (player.getState() == BFCloudPlayer.STATE.PAUSED) {
                    ((VodPlayer) player).resume2();
                }
            } else {
                if (player.getState() == BFCloudPlayer.STATE.IDLE) {
                    playItem(webItem, true, newDefinition.getQuality(), 0);
                    return;
                }
            }
            // Reached for any VodPlayer and for other players that are not idle.
            player.setDefinitionId(newDefinition.getQuality());
        }
    }

    @Override
    public void handlerCallback(Message msg) {
        // Messages are ignored once activity is gone.
        if (activity == null)
            return;
        switch (msg.what) {
            case 120: {
                updateTrafficSpeed();
                break;
            }
            case 121: {
                Logger.debug(TAG, "前贴片播放，发现之前流还没有销毁完成，停止再重试开始播放");
                // Restart for error 1001: the current player is stopped if needed and
                // force-started again; the message does nothing once play() has dropped the
                // player.
                if (player != null) {
                    stopPlayer2();
                    player.enableForceStart();
                    player.start2();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Switches the activity to sensor landscape, except for a live presenter whose player is idle,
     * starts landscape timing when a successful play is running, and sends a full-screen statistic
     * such as video1 for a playing vod presenter or match0 for a live one with no player.
     */
    @Override
    public void release() {
        // 直播播放器空闲时不转横屏
        if (this instanceof LivePlayPresenter && player != null) {
            if (player.getState() == BFCloudPlayer.STATE.IDLE) {
                return;
            }
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        if (player != null && player.getState() == BFCloudPlayer.STATE.PLAYING && playSucceeded) {
            startLandscapeTiming();// 开始横屏时间计时
        }
        int i = isRetrying() ? 0 : 1;
        String mode = String.valueOf(i);
        if (this instanceof LivePlayPresenter) {
            BaofengStatistics.onUmengEvent(activity, "fscreenplay", "match" + mode);
        } else if (this instanceof VodPlayPresenter) {
            BaofengStatistics.onUmengEvent(activity, "fscreenplay", "video" + mode);
        }
    }


    @Override
    public void onPlayEnded() {
        // Forces portrait and, only while the player is playing, folds the open landscape segment
        // into the total.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (player != null && player.getState() == BFCloudPlayer.STATE.PLAYING) {
            if (landscapeStartTime > 0) {
                totalLandscapeTime += (System.currentTimeMillis() - landscapeStartTime);//横屏播放总时长
                Logger.debug(TAG, "onLandScapePoint 》》 横屏播放总时长计时结束（结束点），总时长累加 = " + totalLandscapeTime);
            }
            landscapeStartTime = 0;
        }
    }


    /////////////////////////基类定义/////////////////////////////////////////////////////////
    private static final class PlayerTimerTask extends TimerTask {
        int mWhat = 0;
        Handler mHandler = null;

        PlayerTimerTask(Handler mHandler) {
            mWhat = 120;
            this.mHandler = mHandler;
        }

        /**
         * Runs on the Timer's thread; posting the message moves updateTrafficSpeed onto the
         * handler's thread.
         */
        @Override
        public final void run() {
            Message message = mHandler.obtainMessage(mWhat);
            mHandler.sendMessage(message);
        }
    }

    private static final class PresenterOrientationListener extends android.view.OrientationEventListener {
        private int orientation;   // 当前传感器方向
        private int lastOrientation = 0;//记录上次传感器方向
        /**
         * Weak reference so the sensor listener does not keep the presenter alive; a cleared
         * reference makes callbacks return early.
         */
        private WeakReference<BasePlayPresenter> mPresenterRef = null;

        PresenterOrientationListener(Context context, BasePlayPresenter presenter) {
            super(context);
            mPresenterRef = new WeakReference<>(presenter);
        }

        @Override
        public final void onOrientationChanged(int orientation) {
            if (mPresenterRef == null) return;
            BasePlayPresenter presenter = mPresenterRef.get();
            if (presenter == null) return;

            if (orientation == ORIENTATION_UNKNOWN) {        //手机平放，方向未知
                this.orientation = ORIENTATION_UNKNOWN;
            } else if (orientation >= 0 && orientation < 10 || orientation >= 350 && orientation < 360) { //正方向
                this.orientation = 0;
            } else if (orientation >= 80 && orientation < 100) {    //侧方向
                this.orientation = 1;
            } else if (orientation >= 170 && orientation < 190) {   //倒置方向
                this.orientation = 2;
            } else if (orientation >= 260 && orientation < 280) {   //另一侧方向
                this.orientation = 3;
            }
            // Readings outside the four 20-degree bands keep the previous bucket, so only band
            // changes act: 85 gives 1 and calls release with head track 1, 265 gives 3, while 5 or
            // 175 call onPlayEnded with head track 0. Both fields start at 0, so an upright first
            // reading does nothing.
            if (lastOrientation != this.orientation) {
                // Nothing rotates without a player or while suspended; lastOrientation is still
                // updated below, so that change is not acted on later.
                if (presenter.player != null && !presenter.suspended) {
                    // An idle or absent player on a portrait screen also stays put.
                    boolean portrait = presenter.isRetrying()
                            && presenter.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                    if (!portrait) {
                        if (this.orientation == 1) {
                            presenter.release();
                            presenter.player.setHeadTrackOrientation(1);
                        } else if (this.orientation == 3) {
                            presenter.release();
                            presenter.player.setHeadTrackOrientation(3);
                        } else if (this.orientation == 2 || this.orientation == 0) {//上边，下边
                            presenter.onPlayEnded();
                            presenter.player.setHeadTrackOrientation(0);
                        }
                    }
                }
                this.lastOrientation = this.orientation;
            }
        }
    }

    /**
     * Called by playItem for each new play to supply the player it drives.
     */
    protected abstract BasePlayer createPlayer();

    /**
     * Called by NetworkChangeReceiver only when the network type actually changes.
     */
    protected abstract void onNetworkTypeChanged(int networkType);

    /**
     * Called by onError; returning false makes the error final.
     */
    protected abstract boolean tryRecover();

    /**
     * Checked on buffer start and end so seek buffering is not treated as a stall.
     */
    protected abstract boolean isSeeking();

    /**
     * Non-static so it can update the presenter's networkType; registered in startPlay and
     * unregistered in play().
     */
    private final class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ((ConnectivityManager.CONNECTIVITY_ACTION).equals(intent.getAction())) {
                int currentNetworkType = NetworkUtils.getNetworkType(context);
                if (currentNetworkType != networkType) {
                    networkType = currentNetworkType;
                    onNetworkTypeChanged(networkType);
                }
            }
        }
    }


    @Override
    public void setNetworkChangeListener(BfPlayerView.NetworkChangeListener viewListener) {
        this.viewListener = viewListener;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // The value is stored as suspended, which the orientation listener reads to skip rotation.
        this.suspended = playWhenReady;
    }
}
