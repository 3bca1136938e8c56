/*
 * Drives playback of one cloud video for a player: it binds to VideoService, resolves the data
 * source to a Video, picks a stream by definition and starts it, then passes stream events and
 * errors to the listeners inherited from StreamController. Public calls such as start and
 * setDecodeMode, and the service-ready signal, become messages on one Handler, so setup and
 * listener callbacks run on the Looper of the thread that built the controller. A start issued
 * before the service binds is parked and replayed when the binder arrives. Alongside playback it
 * fills a StatInfo with stage timings that subclasses report. Calls must go start, stop, release,
 * since release rejects any state other than idle.
 */
package bf.cloud.android.playutils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;

import bf.cloud.android.base.BFYConst;
import bf.cloud.android.modules.p2p.BFStream;
import bf.cloud.android.modules.p2p.MediaCenter;
import bf.cloud.android.modules.p2p.Video;
import bf.cloud.android.modules.stat.StatInfo;
import bf.cloud.android.utils.BFYNetworkUtil;
import bf.cloud.android.utils.BFYSysUtils;
import bf.cloud.android.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BFCloudStreamController extends StreamController implements VideoManager.PlayListener {

    /**
     * Message codes handled only by mHandler below; the numeric codes sent to listeners (event and
     * error values) are a separate space carried in arg1.
     */
    private static final int MSG_VIDEO_SERVICE_READY = 5006;
    private static final int MSG_VIDEO_READY_TO_PLAY = 5007;
    private static final int MSG_VIDEO_COMPLETED = 5008;
    private static final int MSG_VIDEO_INFO_PREPARED = 5009;
    private static final int MSG_PLAYER_START = 5010;
    private static final int MSG_PLAYER_STOP = 5011;
    private static final int MSG_PLAYER_SET_DECODE_MODE = 5012;
    private static final int MSG_ON_EVENT = 5014;
    private static final int MSG_ON_ERROR = 5015;
    private static final int MSG_VIDEO_DOWNLOAD_FINISHED = 5016;

    protected Context mContext = null;

    /**
     * One-shot permission to start on the network type that the log calls mobile; startAsync
     * clears it after each start attempt that passes the network check, so every such start must
     * set it again.
     */
    private boolean mForceStartFlag = false;

    /**
     * URL the player should open: the raw data source for a simple player, or the stream URL once
     * the stream reports event 104.
     */
    private String mLocalPlayUrl = null;
    /**
     * Set by onStatePreparing and cleared by the first onStateReady, so the first-buffer time is
     * measured once per start and the initial buffering is not counted as a rebuffer.
     */
    private boolean mIsFirstBuffering = false;
    protected StatInfo mStatInfo = null;
    /**
     * True from a counted seek until the buffer end that closes it; it keeps seek buffering out of
     * the rebuffer count and time.
     */
    private boolean mIsSeeking = false;
    private boolean mIsDownload = false;
    protected String mCurrentDefinition = null;
    /**
     * -1 means no definition ID was chosen, so the stream is picked by mCurrentDefinition's name;
     * any other value picks by ID instead.
     */
    protected int mCurrentDefinitionID = -1;
    protected long mLiveDelayTimeForMax;
    protected long mLiveDelayTimeForMin;
    /**
     * Default 4, which startAsync maps to statistics play mode 2.
     */
    private int mStreamDataMode = 4;
    private DecodeMode mDecodeMode = BFYConst.DEFAULT_DECODE_MODE;
    private boolean mEnableUpload = false;

    protected Video mVideo = null;
    protected VideoService mVideoService = null;
    protected VideoManager.ExpectedDefinitionMode mExpectedDefinitionMode = VideoManager.ExpectedDefinitionMode.lOWER;

    private ServiceConnection mConnection = null;
    /**
     * A start message held while mVideoService is still null; the service-ready message sends it,
     * so a start issued before binding is not lost.
     */
    private Message mStoreMsg = null;

    protected BFYVideoInfo mBFYVideoInfo = null;
    protected String mToken = "";

    /**
     * 播放时间步骤回调
     */
    public interface StepListener {
        /**
         * @param step 回调时间状态 可能值有："start", "querytm", "chttptm", "fstbuftm", "stop"
         * @param time 对应步骤的耗时(ms), "start"和"stop"时为0
         */
        public void onStepChanged(String step, long time);
    }

    /**
     * Static, so a single listener is shared by every controller instance and the last
     * registration replaces any earlier one.
     */
    private static StepListener mStepListener = null;

    /**
     * 注册播放步骤回调, 仅用于分析播放各阶段耗时
     * @param stepListener
     */
    public static void registStepListener(StepListener stepListener) {
        mStepListener = stepListener;
    }


    /**
     * 注销播放步骤回调
     */
    public static void unregistStepListener() {
        mStepListener = null;
    }


    /**
     * super() runs first, then every field initializer including mHandler and mReceiver, then
     * init(), so both are ready when init registers and binds.
     */
    public BFCloudStreamController(Context context) {
        super();
        mContext = context;
        init();
    }

    /**
     * Built with the Callback-only constructor, so it uses the Looper of the constructing thread;
     * every playback step and listener callback below runs there, in message order.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Replays the parked start, if any, once onServiceConnected has set mVideoService.
                case MSG_VIDEO_SERVICE_READY:
                    if (mStoreMsg != null) {
                        mHandler.sendMessage(mStoreMsg);
                        mStoreMsg = null;
                    }
                    break;
                case MSG_VIDEO_READY_TO_PLAY:
                    sendEventToHandler(4007);
                    break;
                case MSG_VIDEO_COMPLETED:
                    stop();
                    break;
                // The Video has query results (from the local list or a fresh query); this picks a
                // stream for the current definition and starts it.
                case MSG_VIDEO_INFO_PREPARED:
                    Utils.LOGD(TAG, "Video获取成功，query成功, "
                            + "received MSG_VIDEO_INFO_PREPARED");
                    Video video = (Video) msg.obj;
                    // A Video whose query finished after a stop or a new start no longer matches
                    // mVideo; it is destroyed here so it does not keep running unused.
                    if (video != mVideo) {//主要是用来修正video
                        Utils.LOGE(TAG, "MSG_VIDEO_INFO_PREPARED 消息来了已收到，但对应的Vide和mVide不是一个引用，" +
                                "所以destory这个video，并且返回");
                        mVideoService.destoryVideo(video);
                        break;
                    }
                    if (mPlayEventListener != null) {
                        mPlayEventListener.onEvent(4012, 0, null);
                    }
                    // Download mode passes 0 as the last getStream argument and streaming passes
                    // 1; in both branches the ID is used whenever one was set, otherwise the name.
                    if (mIsDownload) {
                        if (mCurrentDefinitionID == -1) //此数值代表还未设置过清晰度挡位 选用清晰度名字
                            mStream = mVideoService.getStream(mVideo, mCurrentDefinition, VideoManager.StreamType.STREAM_FOR_PLAY, 0);
                        else  //已经设置过清晰度挡位,选用清晰度的ID
                            mStream = mVideoService.getStream(mVideo, mCurrentDefinitionID, VideoManager.StreamType.STREAM_FOR_PLAY, 0);
                    } else {
                        if (mCurrentDefinitionID == -1)
                            mStream = mVideoService.getStream(mVideo, mCurrentDefinition, VideoManager.StreamType.STREAM_FOR_PLAY, 1);
                        else
                            mStream = mVideoService.getStream(mVideo, mCurrentDefinitionID, VideoManager.StreamType.STREAM_FOR_PLAY, 1);
                    }

                    Utils.LOGD(TAG, "VideoService has called getStream, mStream is " + mStream);

                    // With no stream the state stays STARTING and no event or error is sent.
                    if (mStream == null) {
                        Utils.LOGD(TAG, "mStream is null, it is invailed, so return");
                        break;
                    } else {
                        mStream.setStreamDataMode(mStreamDataMode);
                        // Reads back the definition the stream actually got, which may differ from
                        // the request if the expected-definition mode chose another one.
                        mCurrentDefinition = mStream.getCurrentDefinition();
                        mCurrentDefinitionID = mStream.getCurrentDefinitionID();
                        if (mStatInfo != null) {
                            mStatInfo.filetm = mStream.getDuration();
                            mStatInfo.gcid = mStream.getGcid();
                        }
                        mStream.setDelayTimeRange_S(mLiveDelayTimeForMin, mLiveDelayTimeForMax);
                        mStream.setIsChangingDefinition(mIsChangingDefinition);
                        mStream.setLiveStartTime(mLiveStartTime);

                        Utils.LOGD(TAG, "VideoService start to play stream:" + mStream);
                        mVideoService.startPlay(mStream);
                    }
                    break;
                case MSG_PLAYER_START:
                    startAsync();

                    break;
                case MSG_PLAYER_STOP:
                    stopAsync();
                    break;
                case MSG_PLAYER_SET_DECODE_MODE:
                    setDecodeModeAsync((DecodeMode) msg.obj);
                    break;
                case MSG_ON_EVENT:
                    if (mPlayEventListener != null)
                        mPlayEventListener.onEvent(msg.arg1, 0, null);
                    break;
                // Every error, whatever its source, is recorded in the statistics, passed to the
                // error listener, and then stops playback, which puts the state back to IDLE.
                case MSG_ON_ERROR:
                    Utils.LOGE(TAG, "私有流控error，错误码：" + msg.arg1);
                    if (mStatInfo != null) {
                        mStatInfo.errcode = msg.arg1;
                    }
                    if (mPlayErrorListener != null) {
                        mPlayErrorListener.onError(msg.arg1);
                    }
                    stop();
                    break;
                case MSG_VIDEO_DOWNLOAD_FINISHED:
                    sendEventToHandler(4020);
                    break;
            }
            // Returning false lets Handler.handleMessage run as well; the base Handler version
            // does nothing.
            return false;
        }
    });

    private void init() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered here and unregistered only in release, so each controller
        // must be released to drop it.
        mContext.registerReceiver(mReceiver, mIntentFilter);

        mConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service instanceof VideoService.VideoBinder) {
                    mVideoService = ((VideoService.VideoBinder) service).getService();
                    mVideoService.setExpectedDefinitionMode(mExpectedDefinitionMode);
                    mHandler.sendEmptyMessage(MSG_VIDEO_SERVICE_READY);

                } else {
                    Utils.LOGD(TAG, "service binder is not what I want");
                }
            }
        };

        Intent intent = new Intent();
        intent.setClass(mContext, VideoService.class);
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void setDataSource(String videoUrl, String token) {
        if (videoUrl == null || token == null) {
            throw new NullPointerException("url or token must not be null");
        }
        this.mDataSource = videoUrl;
        this.mToken = token;
    }

    @Override
    public void setDecodeMode(DecodeMode decodeMode) {
        // Drops a start still queued in the handler but not one parked in mStoreMsg, which will
        // still run after the service binds.
        mHandler.removeMessages(MSG_PLAYER_START);
        Message msg = new Message();
        msg.what = MSG_PLAYER_SET_DECODE_MODE;
        msg.obj = decodeMode;
        mHandler.sendMessage(msg);
    }

    private void setDecodeModeAsync(DecodeMode decodeMode) {
        mDecodeMode = decodeMode;
    }

    @Override
    public void start() {
        // Only an idle controller starts; a second start while one is running is logged and
        // ignored.
        if (mState != GENERAL_STATE.IDLE) {
            Utils.LOGD(TAG, "mState is not idle");
        } else {
            // Removing earlier queued starts means repeated calls before the handler runs yield a
            // single start.
            mHandler.removeMessages(MSG_PLAYER_START);

            Message msg = new Message();
            msg.what = MSG_PLAYER_START;
            if (mVideoService == null) {
                mStoreMsg = msg;
            } else {
                mStoreMsg = null;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Runs on the handler thread. Every early return below leaves the state STARTING, but each one
     * first posts an error, and handling that error calls stop, which returns the state to IDLE.
     */
    private void startAsync() {
        mState = GENERAL_STATE.STARTING;

        mStatInfo = new StatInfo(mContext);
        // 将流数据模式转换为统计用的播放模式
        switch (mStreamDataMode) {
            case 0:
                mStatInfo.pmode = 0;
                break;
            case 2:
                mStatInfo.pmode = 1;
                break;
            case 4:
                mStatInfo.pmode = 2;
                break;
            default:
                break;
        }

        mStatInfo.sysTimeWhenStartClick = System.currentTimeMillis();
        Utils.LOGD("shijian", "点击开始");
        if (mStepListener != null) {
            mStepListener.onStepChanged("start", 0);
        }
        try {
            // A failure to read ANDROID_ID is ignored and leaves uid unset; the start goes on.
            String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            mStatInfo.uid = android_id;
        } catch (Exception e) {
        }

        if (mVideoService != null) {
            mVideoService.registPlayListener(this);
        }

        // A simple player skips VideoService entirely: after the network check it plays
        // mDataSource directly and reports ready with no query or stream.
        if (mIsSimplePlayer) {
            int networkType;
            try{
                networkType = BFYNetworkUtil.detectNetwork(mContext.getApplicationContext());
            }catch(Exception e){
                return;

            }
            // Network type 0 reports error 1014; type 1 reports 1015 unless the force flag is set,
            // in which case the flag is consumed and the start goes on.
            if (networkType == 0) {
                sendErrorToHandler(1014);
                return;
            } else if (networkType == 1) {
                if (!mForceStartFlag) {
                    sendErrorToHandler(1015);
                    Utils.LOGD(TAG, "network is mobile, you must set setForceStartFlag(true)");
                    return;
                } else {
                    mForceStartFlag = false;
                }
            }
            mLocalPlayUrl = mDataSource;
            mHandler.sendEmptyMessage(MSG_VIDEO_READY_TO_PLAY);

        } else {
            // Download playback skips the network check. A forced start on network type 1 also
            // turns upload off in the service.
            synchronized (StreamController.class) {
                if (!mIsDownload) {
                    int netType = BFYNetworkUtil.detectNetwork(mContext);
                    if (netType == 0) {
                        sendErrorToHandler(1014);
                        return;
                    } else if (netType == 1) {
                        if (!mForceStartFlag) {
                            sendErrorToHandler(1015);
                            Utils.LOGD(TAG, "network is mobile, you must set setForceStartFlag(true)");
                            return;
                        } else {
                            mForceStartFlag = false;
                            mEnableUpload = false;
                            if (mVideoService != null) {
                                mVideoService.enableUpload(mEnableUpload);
                            }
                        }
                    }
                }
            }
            // Cleared again on this path even when no check ran, so the flag never carries over to
            // a later start.
            mForceStartFlag = false;


            mBFYVideoInfo = new BFYVideoInfo(mDataSource);
            mVideo = null;
            // A Video already held by the service for the same URL (case-insensitive) is reused,
            // which skips the query and marks it in the statistics with qfrom 0.
            CopyOnWriteArrayList<Video> localVideoList = mVideoService.getLocalVideoList();
            if (localVideoList.size() != 0) {
                for (int i = 0; i < localVideoList.size(); i++) {
                    Video video = localVideoList.get(i);
                    if (video.getUrl().equalsIgnoreCase(mDataSource)) {
                        Utils.LOGD(TAG, "在本地找到对应url的video，不用再去query:" + video.getUrl());
                        mVideo = video;
                        Message msg = new Message();
                        msg.what = MSG_VIDEO_INFO_PREPARED;
                        msg.obj = mVideo;
                        mHandler.sendMessage(msg);
                        if (mStatInfo != null) {
                            mStatInfo.stchflg = true;
                            mStatInfo.qfrom = 0;
                            // Query time is measured from the start click; for example a click at
                            // 1000 ms and a match at 1050 ms gives stchtm 50.
                            mStatInfo.stchtm = System.currentTimeMillis() - mStatInfo.sysTimeWhenStartClick;
                            Utils.LOGD("shijian", "query完毕,query耗时 " + mStatInfo.stchtm);
                            if (mStepListener != null) {
                                mStepListener.onStepChanged("querytm", mStatInfo.stchtm);
                            }
                            mStatInfo.sysTimeWhenQuerySuccess = System.currentTimeMillis();
                        }
                    }
                }
            }
            // No local Video matched, so a new one is created and queried; the listener runs the
            // same prepare path with the service's qfrom value.
            if (mVideo == null) {
                Utils.LOGD(TAG, "在本地没有找到对应url的video，需要创建一个，并且发起query");
                mVideo = mVideoService.createVideo(mDataSource, mToken, new Video.VideoListener() {

                    @Override
                    public void onVideoPrepared(Video video, int qfrom) {
                        Message msg = new Message();
                        msg.what = MSG_VIDEO_INFO_PREPARED;
                        msg.obj = video;
                        mHandler.sendMessage(msg);
                        if (mStatInfo != null) {
                            mStatInfo.stchflg = true;
                            mStatInfo.qfrom = qfrom;
                            mStatInfo.stchtm = System.currentTimeMillis() - mStatInfo.sysTimeWhenStartClick;
                            Utils.LOGD("shijian", "query完毕,query耗时 " + mStatInfo.stchtm);
                            if (mStepListener != null) {
                                mStepListener.onStepChanged("querytm", mStatInfo.stchtm);
                            }
                            mStatInfo.sysTimeWhenQuerySuccess = System.currentTimeMillis();
                        }
                    }

                    @Override
                    public void onQueryError(Video video, int errorCode) {
                        Utils.LOGD(TAG, "onQueryError error:" + errorCode);
                        mVideoService.destoryVideo(video);
                        sendErrorToHandler(errorCode);
                        mStatInfo.stchflg = false;
                    }
                });
            }
        }
    }

    @Override
    public void enableUpload(boolean bEnable) {
        mEnableUpload = bEnable;
        if (mVideoService != null) {
            mVideoService.enableUpload(mEnableUpload);
        }
    }

    @Override
    public void stop() {
        stopAsync();
    }

    private void stopAsync() {
        // Does nothing when already idle, so repeated stops, such as an error stop followed by a
        // user stop, are harmless.
        if (mState != GENERAL_STATE.IDLE) {
            if (mStream != null) {
                mVideoService.stopPlay(mStream);
                mStream = null;
            }

            if (mVideo != null) {
                mVideoService.destoryVideo(mVideo);
                mVideo = null;
            }

            // Closes the statistics at the furthest stage reached: the query, the local http
            // connect, the first buffer, or, when all three passed, the watching phase with its
            // open seek, pause and rebuffer intervals.
            if (mStatInfo != null) {
                if (!mStatInfo.stchflg) {
                    mStatInfo.stchtm = System.currentTimeMillis() - mStatInfo.sysTimeWhenStartClick;
                } else if (!mStatInfo.chttpflg) {
                    mStatInfo.chttptm = System.currentTimeMillis() - mStatInfo.sysTimeWhenQuerySuccess;
                } else if (!mStatInfo.fstbufflg) {
                    mStatInfo.fstbuftm = System.currentTimeMillis() - mStatInfo.sysTimeWhenConnectLocalHttp;
                } else {
                    mStatInfo.fbuftm = mStatInfo.fstbuftm;
                    if (mStatInfo.sysTimeWhenStartSeek != 0) {
                        mStatInfo.sekbuftm += System.currentTimeMillis() - mStatInfo.sysTimeWhenStartSeek;
                        mStatInfo.sysTimeWhenStartSeek = 0;
                    }

                    if (mStatInfo.sysTimeWhenStartPause != 0) {
                        mStatInfo.pausetm += System.currentTimeMillis() - mStatInfo.sysTimeWhenStartPause;
                        mStatInfo.sysTimeWhenStartPause = 0;
                        //是在 暂停+缓冲 的共同阶段的退出处理
                        if (mStatInfo.sysTimeWhenStartPauseForBuffering != 0) {
                            mStatInfo.sysTimePauseAndBufferingCrossTime += System.currentTimeMillis() - mStatInfo.sysTimeWhenStartPauseForBuffering;
                            mStatInfo.sysTimeWhenStartPauseForBuffering = 0;
                        }
                    }

                    if (mStatInfo.sysTimeWhenBufferingStart != 0) {
                        mStatInfo.breaktm += System.currentTimeMillis() - mStatInfo.sysTimeWhenBufferingStart;
                        mStatInfo.sysTimeWhenBufferingStart = 0;
                    }

                    if (mStatInfo.sysTimeWhenStartShowing != 0) {
                        mStatInfo.fstplaytm = System.currentTimeMillis() - mStatInfo.sysTimeWhenStartShowing;
                        mStatInfo.fstplaytm -= mStatInfo.breaktm;
                        mStatInfo.fstplaytm -= mStatInfo.pausetm;
                        mStatInfo.sysTimeWhenStartShowing = 0;
                    }

                    // Watching time leaves out rebuffers and pauses but adds back their overlap,
                    // which both totals counted; for example 60000 ms since watching began,
                    // breaktm 5000, pausetm 10000 and overlap 2000 give 47000.
                    if (mStatInfo.sysTimeWhenStartWatching != 0) {
                        mStatInfo.playtm = System.currentTimeMillis() - mStatInfo.sysTimeWhenStartWatching;
                        mStatInfo.playtm -= mStatInfo.breaktm;
                        mStatInfo.playtm -= mStatInfo.pausetm;
                        mStatInfo.playtm += mStatInfo.sysTimePauseAndBufferingCrossTime;
                        mStatInfo.sysTimeWhenStartWatching = 0;
                    }
                }

                //上报成功失败时需要统计的数据
                if (!mStatInfo.stchflg || !mStatInfo.chttpflg || !mStatInfo.fstbufflg) {
                    mStatInfo.fbufqtm = System.currentTimeMillis() - mStatInfo.sysTimeWhenStartClick;
                }
            }

            // Both reports are sent on every stop of a started controller, whether playback ended,
            // failed or was stopped.
            reportPlayProcessStatInfo();
            reportPlayExperienceStatInfo();
            if (mStepListener != null) {
                mStepListener.onStepChanged("stop", 0);
            }

            mState = GENERAL_STATE.IDLE;
        }
    }

    @Override
    public void release() {
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            Utils.LOGE(TAG, e.getMessage());
        }
        releaseAsync();
    }

    private void releaseAsync() {
        // Release is allowed only after stop has returned the state to IDLE.
        if (mState != GENERAL_STATE.IDLE) {
            throw new RuntimeException("release: mState is not idle");
        }
        if (mHandler != null) {
            try {
                // Clears every pending message, including queued starts and undelivered events, so
                // no callback arrives after release.
                mHandler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
            }
        }

        try {
            mVideoService.unregistPlayListener(this);
        } catch (Exception e) {
        }

        // After unbinding, the context and listeners are cleared, so the controller is not meant
        // to be started again.
        mContext.unbindService(mConnection);
        mContext = null;
        mPlayEventListener = null;
        mPlayErrorListener = null;
    }

    @Override
    public void pause() {

        //当前视频已经进入观看期，才做暂停的统计
        if (mStatInfo != null && mStatInfo.sysTimeWhenStartWatching != 0) {
            mStatInfo.pausetms++;
            mStatInfo.sysTimeWhenStartPause = System.currentTimeMillis();
            //用户 暂停+缓冲 共同阶段的处理
            if (mStatInfo.sysTimeWhenBufferingStart != 0) {
                mStatInfo.sysTimeWhenStartPauseForBuffering = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void setPlayPosition(int msec){}

    /**
     * Events go through the handler so the listener is called on the handler thread, in order with
     * other messages.
     */
    private void sendEventToHandler(int event) {
        Message msg = new Message();
        msg.what = MSG_ON_EVENT;
        msg.arg1 = event;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Errors go through MSG_ON_ERROR, so each posted error also leads to a stop.
     */
    private void sendErrorToHandler(int error) {
        Message msg = new Message();
        msg.what = MSG_ON_ERROR;
        msg.arg1 = error;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void resume() {
        if (mStatInfo.sysTimeWhenStartPause != 0) {
            mStatInfo.pausetm += System.currentTimeMillis() - mStatInfo.sysTimeWhenStartPause;
            mStatInfo.sysTimeWhenStartPause = 0;
            if (mStatInfo.sysTimeWhenStartPauseForBuffering != 0) {
                mStatInfo.sysTimePauseAndBufferingCrossTime += System.currentTimeMillis() - mStatInfo.sysTimeWhenStartPauseForBuffering;
                mStatInfo.sysTimeWhenStartPauseForBuffering = 0;
            }
        }
    }

    @Override
    public void seekTo(int ms) {
        Utils.LOGD(TAG, "seekTo ms:" + ms);

        //当前视频已经进入观看期，且不再缓冲，才做seek的统计
        if (mStatInfo.sysTimeWhenStartWatching != 0 && mStatInfo.sysTimeWhenBufferingStart == 0) {
            mIsSeeking = true;
            mStatInfo.sektms++;
            mStatInfo.sysTimeWhenStartSeek = System.currentTimeMillis();
        }
    }

    @Override
    public String getVideoName() {
        if (mVideo != null) {
            return mVideo.getVideoName();
        } else {
            return null;
        }
    }

    @Override
    public void setForceStartFlag(boolean forced) {
        mForceStartFlag = forced;
    }

    /**
     * 填充统计信息中的用户和解码模式字段
     */
    protected void prepareBaseStatInfo(StatInfo stat) {
        stat.user = BFYSysUtils.getUidFromVk(mBFYVideoInfo.getUrl());
        if (mDecodeMode == DecodeMode.HARD) {
            stat.dcode = 1;
        } else if (mDecodeMode == DecodeMode.SOFT) {
            stat.dcode = 0;
        } else if (mDecodeMode == DecodeMode.MEDIAPLYAER) {
            stat.dcode = 2;
        }
    }

    @Override
    public void setIsDownload(boolean isDownload) {
        mIsDownload = isDownload;
    }

    @Override
    public boolean getIsDownload() {
        return mIsDownload;
    }

    @Override
    public void onPlayError(BFStream stream, int errcode) {
        if (stream != mStream) {
            return;
        }
        mStatInfo.errcode = errcode;
        Utils.LOGE(TAG, "onPlayError被调用，错误码：" + errcode);
        sendErrorToHandler(errcode);
    }

    @Override
    public void onPlayEvent(BFStream stream, int event) {
        if (stream != mStream) {
            Utils.LOGD(TAG, "这不是我的stream，不再往下处理，直接返回");
            return;
        }

        Utils.LOGD(TAG, "startPlay has been called, now onPlayEvent get an event:" + event);

        switch (event) {
            // Event 104 moves STARTING to STARTED, takes the stream's URL as the play URL and
            // posts event 4007; in any other state it only prints a stack trace.
            case 104:
                if (mState == GENERAL_STATE.STARTING) {
                    mState = GENERAL_STATE.STARTED;
                    mLocalPlayUrl = stream.getStreamUrl();
                    mHandler.sendEmptyMessage(MSG_VIDEO_READY_TO_PLAY);
                } else {
                    try {
                        throw new Exception("STATE is inVailid");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Event 102 is forwarded as event 4020 through the handler.
            case 102:
                Utils.LOGD(TAG, "边下边播的视频下载完毕");
                mHandler.sendEmptyMessage(MSG_VIDEO_DOWNLOAD_FINISHED);

                break;

            default:
                break;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Calls detectNetwork on each connectivity change and does not use its returned value
            // here.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                BFYNetworkUtil.detectNetwork(context.getApplicationContext());
            }
        }

    };

    /**
     * Also applied to a running stream at once; the stored value is used for the next stream and
     * for the statistics mode at start.
     */
    public void setStreamDataMode(int mode) {
        mStreamDataMode = mode;
        if (mStream != null) {
            mStream.setStreamDataMode(mode);
        }
    }

    public int getStreamDataMode() {
        // A live stream's own mode wins over the stored value.
        return (mStream != null) ? mStream.getStreamDataMode() : mStreamDataMode;
    }

    @Override
    public String getLocalPlayUrl() {
        return mLocalPlayUrl;
    }

    /**
     * Local http connect time runs from query success; this also arms the first-buffer measurement
     * for onStateReady.
     */
    public void onStatePreparing() {
        if (mStatInfo != null) {
            mStatInfo.chttpflg = true;
            mStatInfo.chttptm = System.currentTimeMillis() - mStatInfo.sysTimeWhenQuerySuccess;
            Utils.LOGD("shijian", "建立本地http成功, 耗时 " + mStatInfo.chttptm);
            if (mStepListener != null) {
                mStepListener.onStepChanged("chttptm", mStatInfo.chttptm);
            }
            mStatInfo.sysTimeWhenConnectLocalHttp = System.currentTimeMillis();
        }
        mIsFirstBuffering = true;
    }

    public void onStateBuffering() {
        Utils.LOGD(TAG, "onStateBuffering");
        //当前视频已经进入观看期，seek时不做缓冲标记
        if (mStatInfo.sysTimeWhenStartWatching != 0 && !mIsSeeking) {
            mStatInfo.breaktms++;
            mStatInfo.sysTimeWhenBufferingStart = System.currentTimeMillis();

            if (mStatInfo.sysTimeWhenStartShowing != 0) {
                mStatInfo.fstplaytm = System.currentTimeMillis() - mStatInfo.sysTimeWhenStartShowing;
                mStatInfo.sysTimeWhenStartShowing = 0;
            }
        }
    }

    public void onStateBufferEnd() {
        Utils.LOGD(TAG, "onStateBufferEnd");
        //当前视频已经进入观看期，才做缓冲的统计
        if (mStatInfo.sysTimeWhenStartWatching != 0) {
            // The buffer end that follows a counted seek adds its time to sekbuftm and ends the
            // seek.
            if (mStatInfo.sysTimeWhenStartSeek != 0 && mIsSeeking) {
                mStatInfo.sekbuftm += System.currentTimeMillis() - mStatInfo.sysTimeWhenStartSeek;
                mStatInfo.sysTimeWhenStartSeek = 0;
                mIsSeeking = false;
            }
            // Rebuffer time is added only for a buffering counted by onStateBuffering, never for
            // the first buffering or a seek, and it also closes any pause overlap begun during
            // that buffering.
            if (mStatInfo.sysTimeWhenBufferingStart != 0 && !mIsFirstBuffering && !mIsSeeking) {
                mStatInfo.breaktm += System.currentTimeMillis() - mStatInfo.sysTimeWhenBufferingStart;
                mStatInfo.sysTimeWhenBufferingStart = 0;
                //用户 暂停+缓冲 共同阶段的处理
                if (mStatInfo.sysTimeWhenStartPauseForBuffering != 0) {
                    mStatInfo.sysTimePauseAndBufferingCrossTime += System.currentTimeMillis() - mStatInfo.sysTimeWhenStartPauseForBuffering;
                    mStatInfo.sysTimeWhenStartPauseForBuffering = 0;
                }
            }
        }
    }

    public void onStateReady(long filetm) {
        Utils.LOGD(TAG, "onStateReady");
        // Only the first ready after preparing is handled: it records the first-buffer time,
        // starts the showing and watching clocks and sends the process report early.
        if (mIsFirstBuffering) {

            mStatInfo.fstbufflg = true;
            mStatInfo.fstbuftm = System.currentTimeMillis() - mStatInfo.sysTimeWhenConnectLocalHttp;
            Utils.LOGD("shijian", "首缓冲完毕, 耗时 " + mStatInfo.fstbuftm);
            if (mStepListener != null) {
                mStepListener.onStepChanged("fstbuftm", mStatInfo.fstbuftm);
            }
            mStatInfo.sysTimeWhenStartShowing = System.currentTimeMillis();
            mStatInfo.sysTimeWhenStartWatching = System.currentTimeMillis();
            mIsFirstBuffering = false;
            mStatInfo.fbuftm = mStatInfo.fstbuftm;
            mStatInfo.filetm = filetm;
            reportPlayProcessStatInfo();
        }

    }

    public void onStateEnded() {
        Utils.LOGD(TAG, "onStateEnded");
        // Completion goes through the handler, which calls stop.
        mHandler.sendEmptyMessage(MSG_VIDEO_COMPLETED);
    }

    /**
     * Only records an error code chosen by decode mode; it neither notifies listeners nor stops
     * playback.
     */
    public void onError(DecodeMode mode, int errorCode) {
        if (mStatInfo == null) {
            Utils.LOGD(TAG, "there is no mStatInfo, so return");
            return;
        }
        if (mode == DecodeMode.HARD) {
            mStatInfo.errcode = 1012;
        } else if (mode == DecodeMode.SOFT) {
            mStatInfo.errcode = 1013;
        } else if (mode == DecodeMode.MEDIAPLYAER) {
            mStatInfo.errcode = 1016;
        }
    }

    /**
     * 获取清晰度
     *
     * @return 清晰度  String类型,代表蓝光，超清等的清晰度名称
     */
    public final ArrayList<String> getAllDefinitions() {
        return (mVideo == null ? null : mVideo.getDefinitions());
    }

    /**
     * 获取清晰度
     *
     * @return 清晰度  int 类型的清晰度挡位
     */
    public final ArrayList<Integer> getAllDefinitionsID() {
        return (mVideo == null ? null : mVideo.getDefinitionsID());
    }

    /**
     * 获取清晰度
     *
     * @return 清晰度  ArrayList<StreamInfo> 类型列表,可以获得所有流的各种信息
     */
    public final ArrayList<MediaCenter.StreamInfo> getAllStreamInfos() {
        return (mVideo == null ? null : mVideo.getAllStreamInfos());
    }

    /**
     * 获取清晰度
     *
     * @return 清晰度  String类型,代表蓝光，超清等的清晰度名称
     */
    public final String getCurrentDefinition() {
        return mCurrentDefinition;
    }

    /**
     * 获取清晰度挡位
     *
     * @return 当前清晰度挡位
     */
    public final int getCurrentDefinitionID() {
        return mCurrentDefinitionID;
    }

    /**
     * 设置清晰度
     *
     * @param definition String类型,代表蓝光，超清等的清晰度名称
     */
    public final void setDefinition(String definition) {
        mCurrentDefinitionID = -1;
        mCurrentDefinition = definition;
    }

    /**
     * 设置清晰度挡位
     *
     * @param id 清晰度挡位ID
     */
    public final void setDefinitionID(int id) {
        mCurrentDefinitionID = id;
    }

    /**
     * 设置清晰度
     *
     * @param definition String类型,代表蓝光，超清等的清晰度名称
     * @param mode   ExpectedMode 若清晰度无效,以哪种模式选取下一个清晰度
     */
    public final void setDefinition(String definition, VideoManager.ExpectedDefinitionMode mode) {
        mExpectedDefinitionMode = mode;
        if (mVideoService != null) {
            mVideoService.setExpectedDefinitionMode(mode);
        }
        setDefinition(definition);
    }

    /**
     * 设置清晰度挡位
     *
     * @param id   清晰度挡位ID
     * @param mode ExpectedMode 若清晰度无效,以哪种模式选取下一个清晰度
     */
    public final void setDefinitionID(int id, VideoManager.ExpectedDefinitionMode mode) {
        mExpectedDefinitionMode = mode;
        if (mVideoService != null) {
            mVideoService.setExpectedDefinitionMode(mode);
        }
        setDefinitionID(id);
    }

    @Override
    public int getDownloadSpeed() {
        // 0 when no stream is running.
        return (mStream != null) ? mStream.getDownloadSpeed() : 0;
    }

    /**
     * Called at the first ready and again at stop, so a subclass may be asked to report the
     * process more than once per start.
     */
    protected abstract void reportPlayProcessStatInfo();

    /**
     * Called only from stop, after the statistics have been closed.
     */
    protected abstract void reportPlayExperienceStatInfo();
}
