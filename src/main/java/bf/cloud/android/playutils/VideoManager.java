package bf.cloud.android.playutils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import bf.cloud.android.base.BFYConst;
import bf.cloud.android.modules.p2p.BFStream;
import bf.cloud.android.modules.p2p.LocalVideo;
import bf.cloud.android.modules.p2p.MediaCenter;
import bf.cloud.android.modules.p2p.NetVideo;
import bf.cloud.android.modules.p2p.Video;
import bf.cloud.android.utils.BFYNetworkUtil;
import bf.cloud.android.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * the VideoManager is a global object, used to manager Videos and BFStreams.
 *
 */
public class VideoManager implements MediaCenter.BFP2PListener {
    private static final String TAG = VideoManager.class.getSimpleName();

    /**
     * indicate there is no errors
     */
    public final static int ERROR_NO_ERROR = 0;

    /**
     * indicate the bfyun sdk has not init successfully
     */
    public final static int ERROR_MEDIA_CENTER_INIT_FAILED = 1000;

    /**
     * indicate input params for the download/play function is invalid
     */
    public final static int ERROR_MEDIA_CENTER_INVALID_PARAM = 1001;

    /**
     * indicate the handle is invalid
     */
    public final static int ERROR_MEDIA_CENTER_INVALID_HANDLE = 1002;

    /**
     * indicate bfyun sdk may not init successfully
     */
    public final static int ERROR_MEDIA_CENTER_INIT_ERROR = 1003;

    /**
     * indicate the p2p download port bind failed
     */
    public final static int ERROR_PORT_BIND_FAILED = 1004;

    /**
     * indicate the streamId of the input stream is invalid
     */
    public final static int ERROR_INVALID_STREAM_ID = 1005;

    /**
     * indicate generating the url failed
     */
    public final static int ERROR_GENERATE_URL_FAILED = 1006;

    /**
     * indicate input url of the media is invalid
     */
    public final static int ERROR_INVALID_URL = 1007;

    /**
     * indicate there is no enough space to store files(records)
     */
    public final static int ERROR_NOT_ENOUGH_SPACE = 1008;

    /**
     * indicate file io error
     */
    public final static int ERROR_FILE_IO_ERROR = 1009;

    /**
     * indicate there is no enough memory to alloc
     */
    public final static int ERROR_ALLOC_MEMORY_FAILED = 1010;

    /**
     * indicate getting the movie info failed
     */
    public final static int ERROR_GET_MOVIE_INFO_FAILED = 1011;

    /**
     * indicate hard decoding failed
     */
    public final static int ERROR_HARD_DECODE_FAILED = 1012;

    /**
     * indicate soft decoding failed
     */
    public final static int ERROR_SOFT_DECODE_FAILED = 1013;

    /**
     * indicate there is no network
     */
    public final static int ERROR_NO_NETWORK = 1014;

    /**
     * indicate playing is not allowed on the mobile network
     */
    public final static int ERROR_MOBILE_NO_PLAY = 1015;

    /**
     * indicate the media player failed to play
     */
    public final static int ERROR_MEDIA_PLAYER_ERROR = 1016;

    /**
     * indicate the download can not start on the current network
     */
    public final static int ERROR_MOBILE_NO_DOWNLOAD  = 1017;

    /**
     * indicate min value of media info errors
     */
    public final static int ERROR_MEDIA_INFO_ERROR_MIN = 2000;

    /**
     * indicate max value of media info errors
     */
    public final static int ERROR_MEDIA_INFO_ERROR_MAX = 2999;

    /**
     * indicate the movie info was not found
     */
    public final static int ERROR_MEDIA_MOVIE_INFO_NOT_FOUND = 2005;

    /**
     * indicate the live broadcast has ended
     */
    public final static int ERROR_MEDIA_MOVIE_INFO_LIVE_ENDED = 2006;

    /**
     * indicate access to the movie info is forbidden
     */
    public final static int ERROR_MEDIA_MOVIE_INFO_FORBIDDEN = 2008;

    /**
     * indicate access to the movie info is unauthorized
     */
    public final static int ERROR_MEDIA_MOVIE_INFO_UNAUTHORIZED = 2009;

    /**
     * indicate min value of p2p errors
     */
    public final static int ERROR_P2P_ERROR_MIN = 3000;

    /**
     * indicate max value of p2p errors
     */
    public final static int ERROR_P2P_ERROR_MAX = 3999;

    /**
     * indicate no data source for p2p to analyse
     */
    public final static int ERROR_P2P_NO_DATA_SOURCE = 3006;

    /**
     * indicate p2p broadcast live is ended
     */
    public final static int ERROR_P2P_LIVE_ENDED = 3009;

    /**
     * indicate the broadcast is not begin
     */
    public final static int ERROR_P2P_LIVE_NOT_BEGIN = 3010;

    /**
     * indicate the requested length is longer than the playback
     */
    public final static int ERROR_LONGER_THAN_PLAYBACK = 3011;

    /**
     * indicate the video has not been downloaded completely
     */
    public final static int ERROR_MEDIA_CENTER_VIDEO_NOT_DOWNLOAD_COMPLETED = 3100;


    /**
     * indicate min value of player errors
     */
    public final static int ERROR_PLAYER_ERROR_MIN = 1000;

    /**
     * indicate max value of player errors
     */
    public final static int ERROR_PLAYER_ERROR_MAX= 1999;

    /**
     * indicate creating the download task failed
     */
    public final static int ERROR_CREATE_DOWNLOAD_TASK_FAILED = 200;

    /**
     * indicate starting the download task failed
     */
    public final static int ERROR_CREATE_START_DOWNLOAD_TASK_FAILED = 201;

    /**
     * indicate stopping the download task failed
     */
    public final static int ERROR_CREATE_STOP_DOWNLOAD_TASK_FAILED = 202;

    /**
     * indicate creating the download failed
     */
    public final static int ERROR_CREATE_DOWNLOAD_FAILED = 203;

    /**
     * indicate destroying the download task failed
     */
    public final static int ERROR_DESTORY_DOWNLOAD_TASK_FAILED = 204;

    /**
     * indicate the video has not been downloaded completely
     */
    public final static int ERROR_VIDEO_DID_NOT_DOWNLOAD_COMPLETED = 206;

    /**
     * indicate the delete local video has failed
     */
    public final static int ERROR_VIDEO_DELETE_FAILED = 205;

    /**
     * indicate the download task has been started succesfully
     */
    public final static int EVENT_DOWNLOAD_STARTED = 101;

    /**
     * indicate the download task has been completed
     */
    public final static int EVENT_DOWNLOAD_COMPLETED = 102;

    /**
     * indicate the downloaded size has changed
     */
    public final static int EVENT_DOWNLOAD_DOWNLOAD_SIZE_CHANGED = 103;

    /**
     * indicate the player play has been started .remember!!! the stream has been created and started downloading at the moment.
     */
    public final static int EVENT_PLAY_STARTED = 104;

    /**
     * indicate the deletion of a video was successful
     */
    public static final int EVENT_VIDEO_DELETED_SUCCESS = 105;



    private static VideoManager mVideoManager = null;
    private static MediaCenter mMediaCenter = null;
    private Context mContext = null;

    /** stream download Task working list, if listener stop the task, it will remove from working list **/
    private CopyOnWriteArrayList<BFStream> mBusyList = new CopyOnWriteArrayList<BFStream>();
    /** Video list, if the list is empty, all local video will be add to list **/
    private CopyOnWriteArrayList<Video> mVideoList = new CopyOnWriteArrayList<Video>();


    private PlayListener mPlayListener = null;
    private LocalVideoListener mVideoListener = null;
    private DownloadListener mDownloadListener = null;

    private ManagerHandlerThread mHandlerThread = null;

    private ExpectedDefinitionMode mDefinitionMode = ExpectedDefinitionMode.lOWER;

    /**
     * in order to ignore the first broadcast of net changed
     */
    private boolean mFirstReceiveNetBroadcast = true;;

    /**
     * Construction order matters: the connectivity receiver is registered first, then init()
     * creates the media center reference and the handler thread, then the storage directories are
     * built, and only then is the native media center started.
     */
    private VideoManager(Context context) {
        mContext = context.getApplicationContext();
        //1.regist net state receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, intentFilter);
        //2.do init
        init();
        //3.create 1.bfcloud directory, 2.bfp2p directory
        buildDirs();
        //4.create media center
        MediaCenter.startMediaCenter();
    }

    private void buildDirs() {
        File file = null;
        //1.BFYConst.MEDIA_CENTER_USE_PATH
        file = new File(mContext.getExternalFilesDir(null) + File.separator + "bfcloud" + File.separator);
        if (!file.exists()) {
            file.mkdir();
        }

        // These paths are filled in only if nothing set them earlier. mkdir() makes a single level
        // only.
        if (BFYConst.MEDIA_CENTER_USE_PATH == null) {
            BFYConst.MEDIA_CENTER_USE_PATH = file.getAbsolutePath();
        }

        //2.BFYConst.BF_P2P_USE_PATH
        file = new File(mContext.getExternalFilesDir(null) + File.separator + "bfp2p" + File.separator);
        if (!file.exists()) {
            file.mkdir();
        }

        if (BFYConst.BF_P2P_USE_PATH == null) {
            BFYConst.BF_P2P_USE_PATH = file.getAbsolutePath();
        }
    }


    /**
     * 初始化VideoManager
     */
    private void init() {
        //init media center
        if (mMediaCenter == null) {
            mMediaCenter = MediaCenter.getInstance();
        }
        //regist p2p listener
        mMediaCenter.registP2PListener(this);


        //start handler thread
        if (mHandlerThread == null) {
            mHandlerThread = new ManagerHandlerThread(VideoManager.this.toString(), Process.THREAD_PRIORITY_BACKGROUND);
            mHandlerThread.start();
        }

    }

    /**
     * @param context: application context
     * @return the global VideoManager instance
     */
    public static VideoManager getInstance(Context context) {
        // Locking on the class keeps concurrent first calls from building two managers, each of
        // which would register its own receiver.
        synchronized (VideoManager.class) {
            //null check
            if (mVideoManager == null) {
                mVideoManager = new VideoManager(context);
            }
            return mVideoManager;
        }
    }

    /**
     * @return the number of local video
     */
    public int getLocalVideoCount() {
        return mMediaCenter.getMediaCount();
    }

    /**
     * 将同BFStream 下载对应的视频. {@link #stopDownload(bf.cloud.android.modules.p2p.BFStream)}
     * <p> if the BFStream is for play mode, this  method will return
     * @param stream bfstream
     */
    public void startDownload(BFStream stream){
        Utils.LOGD(TAG,"startDownload stream.getStreamStoreMode() + " + stream.getStreamStoreMode());
        // Only store mode 0 streams in the IDLE download state are queued; any other stream is
        // ignored and no error is reported.
        if (stream.getStreamStoreMode() == 0
                && stream.getDownloadState() == BFStream.StreamDownloadState.IDLE) {
            Message msg = new Message();
            msg.what = ManagerHandlerThread.MANAGER_MSG_START_DOWNLOAD;
            msg.obj = stream;
            mHandlerThread.sendMessageOnLooperPrepared(msg);
        }
    }

    /**
     * runs on manager handler thread
     * @param stream
     */
    private void startDownloadAsync(BFStream stream) {
        Utils.LOGD(TAG, "startDownloadAsync");
        // A stream that is already busy is destroyed first, so that createStream() below starts
        // from a clean state.
        if (stream.isBusy()) {
            stream.destoryStream();
        }
        //add a stream listener
        stream.registStreamListener(mManagerDownloadListener);

        int networkType = BFYNetworkUtil.detectNetwork(mContext);
        // Network types 0 and 1 from detectNetwork() are rejected with ERROR_MOBILE_NO_DOWNLOAD.
        // This happens after the listener has been registered on the stream.
        if (networkType == 1 || networkType == 0) {
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadError(stream,ERROR_MOBILE_NO_DOWNLOAD);
            }
        } else {
            // An already completed stream is only logged; no event is sent and the stream is not
            // added to mBusyList.
            if (stream.isDownloadCompleted()) {
                Utils.LOGD(TAG, "video exists");
            } else {
                //1.createStream
                int ret = stream.createStream();
                // createStream() fails on any negative value, while startDownload() below fails on
                // any nonzero value. Only after both succeed is the stream recorded in mVideoList,
                // in the video's local stream list and in mBusyList.
                if (ret < 0 && mDownloadListener != null) {
                    mDownloadListener.onDownloadError(stream,getErrorCode(ret));
                } else {
                    //2.startDownload
                    ret = stream.startDownload();
                    if (ret != 0 && mDownloadListener != null) {
                        mDownloadListener.onDownloadError(stream,getErrorCode(ret));
                    } else {
                        //3.add Video to mVideoList
                        if (stream.getStreamStoreMode() == 0) {
                            Video video = stream.getVideo();
                            if (!mVideoList.contains(video)) {
                                mVideoList.add(video);
                                dumpVideoList(mVideoList);
                                if (mVideoListener != null) {
                                    mVideoListener.onChanged(mVideoList);
                                }
                            }
                        }

                        //4.Listener the event
                        if (mDownloadListener != null)  {
                            mDownloadListener.onDownloadEvent(stream,EVENT_DOWNLOAD_STARTED);
                        }

                        //5. 记录当前Video下载的BFStream
                        CopyOnWriteArrayList<BFStream> streamList = stream.getVideo().getLocalStreamList();
                        if (!streamList.contains(stream)) {
                            streamList.add(stream);
                        }

                        //6.add the stream to busy list
                        if (!mBusyList.contains(stream)) {
                            mBusyList.add(stream);
                        }
                    }
                }
            }
        }
    }

    /**
     * dump video list for debug
     * @param videos
     */
    public static void dumpVideoList(List<Video> videos) {
        for (int i = 0; i < videos.size(); i++) {
            Utils.LOGD(TAG,
                    "index " + i + "    " + videos.get(i).getVideoName());
        }
    }

    /**
     * stop download task for the streamId
     * @param stream the stream which to stop download
     */
    public void stopDownload(BFStream stream) {
        Utils.LOGD(TAG, "stopDownload");
        Message msg = new Message();
        msg.what = ManagerHandlerThread.MANAGER_MSG_STOP_DOWNLOAD;
        msg.obj = stream;
        mHandlerThread.sendMessageOnLooperPrepared(msg);
    }

    /**
     * stop download asuncly runs on handler thread
     * @param stream
     */
    private void stopDownloadAsync(BFStream stream) {
        Utils.LOGD(TAG,"stopDownloadAsync " + stream.getVideo().getVideoName() + " " + stream.getCurrentDefinition());
        stream.destoryStream();

        //remove from busy download list
        if (mBusyList.contains(stream)) {
            mBusyList.remove(stream);
        }
    }


    /**
     * @param url : video url
     * get video form downloaded VideoList
     */
    private Video getVideoFromList(String url) {
        Video video = null;

        for (int i = 0; i < mVideoList.size(); i++) {
            Video v = mVideoList.get(i);
            Utils.LOGD(TAG, "video.getUrl().equals(url):" + v.getUrl().equals(url));
            if (v.getUrl().equals(url)) {
                video = v;
                break;
            }
        }

        return video;
    }


    /**
     * This removes the first Video whose URL equals url and returns it, or returns null if there
     * is none. It must run on the handler thread alongside the other list changes.
     */
    private Video popLocalVideoFromList(String url) {
        Video video = null;

        for (int i = 0; i < mVideoList.size(); i++) {
            Video v = mVideoList.get(i);
            if (v.getUrl().equals(url)) {
                video = v;
                mVideoList.remove(i);
                break;
            }
        }

        return video;
    }


    /**
     * start player for played stream
     * @param playStream bfstream
     */
    public void startPlay(BFStream playStream) {
        // Any download of the same Video object and definition is stopped before play is queued.
        // Both actions go through the handler thread, so the stop runs before the play.
        for (BFStream downStream : mBusyList) {
            if (downStream.getVideo() == playStream.getVideo() && downStream.getCurrentDefinition().equals(playStream.getCurrentDefinition())) {
                stopDownload(downStream);
            }
        }

        Message msg = new Message();
        msg.what = ManagerHandlerThread.MANAGER_MSG_START_PLAY;
        msg.obj = playStream;
        mHandlerThread.sendMessageOnLooperPrepared(msg);
    }


    /**
     * runs on handler thread
     * @param stream
     */
    private void startPlayAsync(BFStream stream) {
        //add a stream listener
        stream.registStreamListener(mManagerPlayListener);

        //1.destroy stream if the stream is busy
        //2.destroy download task if has started downloading
        if (stream.isBusy()) {
            stream.destoryStream();
        }

        // Store mode 1 plays without recording anything locally. The other branch adds the video
        // to mVideoList and tracks the stream, so the played content also shows up as a local
        // video.
        if (stream.getStreamStoreMode() == 1) {
            //3.createStream
            int ret = stream.createStream();
            if (ret < 0 && mPlayListener != null) {
                Utils.LOGE(TAG, "createStream error:" + getErrorCode(ret));
                mPlayListener.onPlayError(stream,getErrorCode(ret));
            } else {
                //4.startDownload
                ret = stream.startDownload();
                if (ret < 0 && mPlayListener != null) {
                    Utils.LOGE(TAG, "startDownload error:" + getErrorCode(ret));
                    mPlayListener.onPlayError(stream,getErrorCode(ret));
                } else {
                    if (stream.getPlayState() == BFStream.StreamPlayState.IDLE) {
                        //5.play video
                        ret = stream.startPlay();
                        if (ret != 0 && mPlayListener != null) {
                            mPlayListener.onPlayError(stream,getErrorCode(ret));
                        } else {
                            if (mPlayListener != null) {
                                mPlayListener.onPlayEvent(stream,EVENT_PLAY_STARTED);
                            }
                        }
                    } else {
                        Utils.LOGE(TAG, "BfStream playState is PLAYING, why you called startPlayer again?");
                    }

                }
            }
        } else {
            //3.createStream
            int ret = stream.createStream();
            if (ret < 0 && mPlayListener != null) {
                mPlayListener.onPlayError(stream,getErrorCode(ret));
            } else {
                //4.startDownload
                ret = stream.startDownload();
                if (ret < 0 && mPlayListener != null) {
                    Utils.LOGE(TAG, "startDownload error:" + getErrorCode(ret));
                    mPlayListener.onPlayError(stream,getErrorCode(ret));
                } else {
                    //5.add Video to mVideoList
                    boolean videoAdded = !mVideoList.contains(stream.getVideo());
                    if (videoAdded) {
                        mVideoList.add(stream.getVideo());
                        dumpVideoList(mVideoList);
                        Utils.LOGD(TAG, "mVideoListener:" + mVideoListener);
                    }

                    //记录当前Video下载的BFStream
                    CopyOnWriteArrayList<BFStream> streamList = stream.getVideo().getLocalStreamList();
                    if (!streamList.contains(stream)) {
                        streamList.add(stream);
                    }

                    //add the stream to busy list
                    if (!mBusyList.contains(stream)) {
                        mBusyList.add(stream);
                    }

                    if (videoAdded && mVideoListener != null) {
                        mVideoListener.onChanged(mVideoList);
                    }

                    Utils.LOGD(TAG, "start to call stream.startPlay");
                    if (stream.getPlayState() == BFStream.StreamPlayState.IDLE) {
                        //6.play video
                        ret = stream.startPlay();
                        if (ret != 0 && mPlayListener != null) {
                            mPlayListener.onPlayError(stream,  getErrorCode(ret));
                        } else {
                            if (mPlayListener != null) {
                                mPlayListener.onPlayEvent(stream, EVENT_PLAY_STARTED);
                            }
                        }
                    } else {
                        Utils.LOGE(TAG, "BfStream playState is PLAYING, why you called startPlayer again?");
                    }
                }
            }
        }

    }

    /**
     * stop player , the stream will be destroyed in the progress
     * @param stream
     * @return
     */
    public int stopPlay(BFStream stream) {
        Message msg = new Message();
        msg.what = ManagerHandlerThread.MANAGER_MSG_STOP_PLAY;
        msg.obj = stream;
        mHandlerThread.sendMessageOnLooperPrepared(msg);
        return 0;
    }

    /**
     * map to BFStream.destoryStream()
     *
     * @param stream  stream to stop play
     */
    private void stopPlayAsync(BFStream stream) {
        if (stream != null) {
            stream.destoryStream();
        }
    }



    /**
     * stop all downlaoding task
     */
    public void stopAllDownloadingTask() {
        Utils.LOGD(TAG, "stopAllDownloadingTask mBusyStreams.size " + mBusyList.size());
        //复制当前的 busy list

        CopyOnWriteArrayList<BFStream> stopStreamList = (CopyOnWriteArrayList<BFStream>)mBusyList.clone();
        //遍历
        for (int i = 0; i < stopStreamList.size(); i++) {
            BFStream stopStream = stopStreamList.get(i);
            //停止下载任务
            stopDownload(stopStream);
        }
    }

    @Override
    public void onInitSuccess() {
        Utils.LOGD(TAG, "onInitSuccess");
        //scan local video
        mHandlerThread.sendMessageOnLooperPrepared(ManagerHandlerThread.MANAGER_MSG_SCAN_LOCAL_VIDEOS);
    }

    @Override
    public void onInitFailed(int error) {
        Utils.LOGD(TAG, "onInitFailed error:" + error);
    }





    /**
     * register the download listener
     * @param downloadListener you listener to receive download messages
     */
    public void registDownloadListener(DownloadListener downloadListener) {
        mDownloadListener = downloadListener;
    }

    /**
     * unregister the download listener
     */
    public void unregistDownloadListener() {
        mDownloadListener = null;
    }

    /**
     * 注册播放回调事件
     * @param listener
     */
    public void registPlayListener(PlayListener listener) {
        mPlayListener = listener;
    }

    /**
     * 注销播放回调事件
     */
    public void unregistPlayListener() {
        mPlayListener = null;
    }

    /**
     * 开始下载未下载完的视频
     */
    public void startAllPendingDownloadTask() {
        // Every local stream that is not complete is requeued. startDownload() then drops any
        // stream that is not IDLE or not store mode 0.
        for (Video video : mVideoList) {
            for (BFStream stream : video.getLocalStreamList()) {
                if (!stream.isDownloadCompleted()) {
                    startDownload(stream);
                }
            }
        }
    }

    /**
     * set enable upload
     * @param isEnable
     */
    public void enableUpload(boolean isEnable) {
        if (mMediaCenter != null) {
            mMediaCenter.SetEnableUpload(isEnable);
        }
    }

    /**
     * create video for playing
     * @param url
     * @param data
     * @param listener
     */
    private NetVideo createNetVideo(String url,String data,Video.VideoListener listener) {
        return new NetVideo(url,data,listener);
    }



    /**
     * create video for playing
     * @param url
     * @param data
     * @param listener
     */
    public Video createVideo(String url,String data,Video.VideoListener listener) {
        Video v = null;
        //get video from video list
        Video video = getVideoFromList(url);

        //otherwise call open query url
        if (video != null) {
            v = video;
            listener.onVideoPrepared(video, 0);
        } else {
            v = createNetVideo(url,data,listener);
        }

        return v;
    }

    public  void destoryVideo(Video video) {
        Utils.LOGD(TAG,"destoryVideo被调用，url=" + video.getUrl());
        Message msg = new Message();
        msg.what = ManagerHandlerThread.MANAGER_MSG_DESTORY_VIDEO;
        msg.obj = video;
        mHandlerThread.sendMessageOnLooperPrepared(msg);
    }


    private void destoryVideoAsync(Video video) {
        if (video == null) {
            return;
        }
        // Only a video that is not in mVideoList is released here. Local videos stay alive until
        // removeLocalVideoAsync releases them.
        if (!mVideoList.contains(video)) {

            Utils.LOGD(TAG, "destoryVideoAsync 被调用，video不是本地的，所以是内存播放，需要release掉");
            video.release();
        }
    }


    /**
     * get stream by video and definition
     * @param video
     * @param definition
     * @param type
     * @param storeMode
     */
    public  BFStream getStream(Video video, String definition,StreamType type,int storeMode) {
        // Play streams with store mode 1 are always built fresh. Play streams with store mode 0
        // reuse a completed local stream of the same definition when one exists. Any other store
        // mode for play returns null. Download streams whose store mode is not 1 reuse a local
        // stream, then a busy stream, before a new one is built. A download type with store mode 1
        // returns null.
        BFStream bfStream = null;
        if (type == StreamType.STREAM_FOR_PLAY) {
            if (storeMode == 1) {
                int streamInfoHandle = getStreamInfoHandleByDefinition(video, definition);
                if (streamInfoHandle == 0) {
                    Utils.LOGD(TAG, "getStreamInfoHandle failed, maybe there is no stream in the video");
                    return null;
                }
                MediaCenter.StreamInfo streamInfo = mMediaCenter.getStreamInfo(streamInfoHandle);
                if (streamInfo != null) {
                    bfStream = new BFStream(video,streamInfoHandle,streamInfo,storeMode);
                }
            } else if (storeMode == 0) {
                //try to find it in download video list
                CopyOnWriteArrayList<BFStream> streamList = video.getLocalStreamList();
                // A local stream is reused for play only when it has finished downloading; a
                // partial one falls through, and a new BFStream is created for it.
                for (BFStream stream : streamList) {
                    if (stream.getCurrentDefinition().equals(definition) && stream.isDownloadCompleted()) {
                        bfStream = stream;
                        return bfStream;
                    }
                }

                //if not find the videoStream, return a new VideoStream
                int streamInfoHandle = getStreamInfoHandleByDefinition(video, definition);
                if (streamInfoHandle == 0) {
                    Utils.LOGD(TAG, "getStreamInfoHandle failed, maybe there is no stream in the video");
                    return null;
                }
                MediaCenter.StreamInfo streamInfo = mMediaCenter.getStreamInfo(streamInfoHandle);
                bfStream = new BFStream(video,streamInfoHandle,streamInfo,storeMode);
            } else {
                Utils.LOGD(TAG,"it is a invailed mode");
            }
        } else {
            if (storeMode != 1) {
                //try to find the video in local video list
                CopyOnWriteArrayList<BFStream> streamList = video.getLocalStreamList();
                // For download, any local stream of this definition is reused, finished or not, so
                // that a pending download resumes on the same object.
                for (BFStream stream : streamList) {
                    if (stream.getCurrentDefinition().equals(definition)) {
                        bfStream = stream;
                        return bfStream;
                    }
                }

                //try to find the stream in busy stream(downloading)
                for (BFStream stream : mBusyList) {
                    if (video == stream.getVideo() && stream.getCurrentDefinition().equals(definition)) {
                        bfStream = stream;
                        return bfStream;
                    }
                }

                //if not find the videoStream, return a new VideoStream
                int streamInfoHandle = getStreamInfoHandleByDefinition(video, definition);
                if (streamInfoHandle == 0) {
                    return null;
                }
                MediaCenter.StreamInfo streamInfo = mMediaCenter.getStreamInfo(streamInfoHandle);
                if (streamInfo != null) {
                    bfStream = new BFStream(video, streamInfoHandle, streamInfo,storeMode);
                }
            }
        }
        return bfStream;
    }

    /**
     * get stream by video and definition id
     * @param video
     * @param definitionId
     * @param type
     * @param storeMode
     */
    public  BFStream getStream(Video video, int definitionId,StreamType type,int storeMode) {
        // Unlike the string overload, play mode 0 here returns null when no completed local stream
        // matches; no new stream is built.
        BFStream bfStream = null;
        if (type == StreamType.STREAM_FOR_PLAY) {
            if (storeMode == 1) {
                int streamInfoHandle = getStreamInfoHandleByDefinitionID(video, definitionId);
                if (streamInfoHandle == 0) {
                    return null;
                }
                MediaCenter.StreamInfo streamInfo = mMediaCenter.getStreamInfo(streamInfoHandle);
                if (streamInfo != null) {
                    bfStream = new BFStream(video,streamInfoHandle,streamInfo,storeMode);
                }
            } else if (storeMode == 0) {
                //try to find it in download video list
                CopyOnWriteArrayList<BFStream> streamList = video.getLocalStreamList();
                for (BFStream stream : streamList) {
                    if (stream.getCurrentDefinitionID() == definitionId && stream.isDownloadCompleted()) {
                        bfStream = stream;
                        return bfStream;
                    }
                }
            }
        } else {
            if (storeMode != 1) {
                //try to find the video in local video list
                CopyOnWriteArrayList<BFStream> streamList = video.getLocalStreamList();
                for (BFStream stream : streamList) {
                    if (stream.getCurrentDefinitionID() == definitionId) {
                        bfStream = stream;
                        return bfStream;
                    }
                }

                //try to find the stream in busy stream(downloading)
                for (BFStream stream : mBusyList) {
                    if (video == stream.getVideo() && stream.getCurrentDefinitionID() == definitionId) {
                        bfStream = stream;
                        return bfStream;
                    }
                }

                //if not find the videoStream, return a new VideoStream
                int streamInfoHandle = getStreamInfoHandleByDefinitionID(video, definitionId);
                if (streamInfoHandle == 0) {
                    return null;
                }
                MediaCenter.StreamInfo streamInfo = mMediaCenter.getStreamInfo(streamInfoHandle);
                if (streamInfo != null) {
                    bfStream = new BFStream(video, streamInfoHandle, streamInfo,storeMode);
                }
            }
        }
        return bfStream;
    }


    /**
     * get stream info handle by definition
     * 1. if found the stream by the definition, use it
     * 2. if not found the stream by the definition, check the mode
     *  2.1) if the mode id higher, use the max
     *  2.2) if the mode is lower, use the min
     * @param video
     * @param definition
     * @return
     */
    private int getStreamInfoHandleByDefinition(Video video,String definition) {
        // The lookup tries an exact definition match first. If there is no match, or the
        // definition is null or empty, it falls back by mDefinitionMode: HIGHER takes the last
        // handle in the array and any other mode takes the first. It returns 0 only when the video
        // is null or has no handles, and callers treat 0 as "no stream".
        int streamInfoHandle = 0;
        if (video == null) {
            Utils.LOGD(TAG,"video is null, so getStreamInfoHandleByDefinition error, return 0");
            return 0;
        }
        int[] streamInfoHandles = video.getStreamInfoHandles();
        if (streamInfoHandles == null || streamInfoHandles.length == 0) {
            return 0;
        }
        //traverse the streamInfoHandles
        for (int i = 0; i < streamInfoHandles.length;i++) {
            MediaCenter.StreamInfo info = mMediaCenter.getStreamInfo(streamInfoHandles[i]);
            if (definition != null && definition.length() != 0
                    && definition.equals(info.definition)) {
                streamInfoHandle = info.StreamInfoHandle;
                break;
            }
        }

        //if is not found, check expected definition mode
        if (streamInfoHandle == 0) {
            if (mDefinitionMode == ExpectedDefinitionMode.HIGHER) {
                streamInfoHandle = streamInfoHandles[streamInfoHandles.length - 1];
            } else {
                streamInfoHandle = streamInfoHandles[0];
            }
        }
        return streamInfoHandle;
    }

    /**
     * get stream info handle by definition
     * 1. if found the stream by the definition, use it
     * 2. if not found the stream by the definition, check the mode
     *  2.1) if the mode id higher, use the max
     *  2.2) if the mode is lower, use the min
     * @param video
     * @param definitionId
     * @return
     */
    private int getStreamInfoHandleByDefinitionID(Video video, int definitionId) {
        // This is the same lookup as getStreamInfoHandleByDefinition, but it matches on
        // info.streamId against definitionId. With no match it falls back to the last handle under
        // HIGHER and the first handle otherwise. 0 means the video is null or has no handles.
        int streamInfoHandle = 0;
        if (video == null) {
            Utils.LOGD(TAG,"video is null, so getStreamInfoHandleByDefinition error, return 0");
            return 0;
        }
        int[] streamInfoHandles = video.getStreamInfoHandles();
        if (streamInfoHandles == null || streamInfoHandles.length == 0) {
            return 0;
        }
        //traverse the streamInfoHandles
        for (int i = 0; i < streamInfoHandles.length;i++) {
            MediaCenter.StreamInfo info = mMediaCenter.getStreamInfo(streamInfoHandles[i]);
            // The match compares against info.streamId, not a definition string.
            if (definitionId == info.streamId) {
                streamInfoHandle = info.StreamInfoHandle;
                break;
            }
        }

        //if is not found, check expected definition mode
        if (streamInfoHandle == 0) {
            if (mDefinitionMode == ExpectedDefinitionMode.HIGHER) {
                streamInfoHandle = streamInfoHandles[streamInfoHandles.length - 1];
            } else {
                streamInfoHandle = streamInfoHandles[0];
            }
        }
        return streamInfoHandle;
    }


    /**
     * The instance reference is cleared at once, so a later getInstance() builds a new manager.
     * The handler thread quits only when it processes RELEASE, and the receiver stays registered.
     */
    protected void release() {
        if (mHandlerThread != null) {
            mHandlerThread.sendMessageOnLooperPrepared(ManagerHandlerThread.MANAGER_MSG_RELEASE);
            mHandlerThread = null;
            mVideoManager = null;
        }
    }

    private void scanLocalVideos() {
        Utils.LOGD(TAG, "mMediaCenter.getMediaCount() : " + mMediaCenter.getMediaCount());
        // The list is rebuilt from scratch with one LocalVideo per media center index. Any Video
        // objects held from earlier are no longer in the list afterwards.
        mVideoList.clear();
        for (int i = 0; i < mMediaCenter.getMediaCount(); i++) {
            int localMediaInfoHandle = mMediaCenter.getLocalMediaInfoHandle(i);
            Utils.LOGD(TAG, "mediaHandle:" + localMediaInfoHandle);

            Video localVideo = new LocalVideo(localMediaInfoHandle, this);
            mVideoList.add(localVideo);
        }
    }


    protected CopyOnWriteArrayList<Video> getLocalVideoList() {
        // An empty list is rescanned synchronously on the caller's thread, not on the handler
        // thread.
        if (mVideoList.size() == 0) {
            scanLocalVideos();
        }

        return mVideoList;
    }

    protected void registLocalVideoListener(LocalVideoListener videoListener) {
        mVideoListener = videoListener;
    }

    protected void unregistLocalVideoListener() {
        mVideoListener = null;
    }


    protected void removeLocalVideo(String url) {
        Message msg = new Message();
        msg.what = ManagerHandlerThread.MANAGER_MSG_REMOVE_VIDEO;
        msg.obj = url;
        mHandlerThread.sendMessageOnLooperPrepared(msg);
    }

    private void removeLocalVideoAsync(String url) {
        Video video = popLocalVideoFromList(url);
        if (video != null) {
            //停止所有当前视频的下载任务
            for (int i = 0; i < mBusyList.size(); i++) {
                BFStream downloadStream = mBusyList.get(i);
                if (downloadStream.getVideo().getUrl().equals(url)) {
                    //destory the stream
                    downloadStream.destoryStream();

                    //remove from busy download list
                    mBusyList.remove(downloadStream);
                    i--;
                }
            }

            // Downloads are stopped and destroyed before the native record is removed. The video
            // is released whether or not the removal succeeds, and onChanged then reports the list
            // without it.
            int ret = mMediaCenter.removeLocalVideo(video.getMediaHandle());
            if (ret == 0) {
                if (mVideoListener != null) {
                    mVideoListener.onDeleteSuccess(video.getUrl(), null);
                }
            } else {
                if (mVideoListener != null) {
                    mVideoListener.onDeleteFailed(video.getUrl(), null);
                }
            }

            //release the video
            video.release();

            if (mVideoListener != null) {
                mVideoListener.onChanged(mVideoList);
            }
        }
    }


    private class ManagerHandlerThread extends HandlerThread {
        private Handler handler = null;

        /**
         * 缓存的消息列表
         */
        private List<Message> mList = new ArrayList<Message>();

        private boolean isLooperPrepared = false;

        //Manager message
        private static final int MANAGER_MSG_START_PLAY = 1001;
        private static final int MANAGER_MSG_STOP_PLAY = 1002;
        private static final int MANAGER_MSG_SCAN_LOCAL_VIDEOS = 1003;
        private static final int MANAGER_MSG_START_DOWNLOAD = 1004;
        private static final int MANAGER_MSG_STOP_DOWNLOAD = 1005;

        private static final int MANAGER_MSG_REMOVE_VIDEO = 1006;
        private static final int MANAGER_MSG_REMOVE_STREAM = 1007;

        /**
         * 描述：没有其他引用使用Video,可以释放资源
         */
        private static final int MANAGER_MSG_DESTORY_VIDEO = 1008;

        private static final int MANAGER_MSG_RELEASE = 1000;



        public ManagerHandlerThread(String name, int pri) {
            super(name, pri);
        }

        private Handler.Callback mCallback = new Handler.Callback() {

            @SuppressLint("NewApi") @Override
            public boolean handleMessage(Message msg) {
                Utils.LOGD(TAG, "msg.what " + dumpMsg(msg.what));
                switch(msg.what){
                    case MANAGER_MSG_START_DOWNLOAD:
                        BFStream stream1 = (BFStream) msg.obj;
                        startDownloadAsync(stream1);
                        break;

                    case MANAGER_MSG_STOP_DOWNLOAD:
                        BFStream stream2 = (BFStream) msg.obj;
                        stopDownloadAsync(stream2);
                        break;

                    case MANAGER_MSG_START_PLAY:
                        BFStream stream3 = (BFStream) msg.obj;
                        startPlayAsync(stream3);
                        break;

                    case MANAGER_MSG_STOP_PLAY:
                        BFStream stream4 = (BFStream) msg.obj;
                        stopPlayAsync(stream4);
                        break;

                    case MANAGER_MSG_SCAN_LOCAL_VIDEOS:
                        Utils.LOGD(TAG,"MANAGER_MSG_SCAN_LOCAL_VIDEOS");
                        scanLocalVideos();
                        if (mVideoListener != null) {
                            mVideoListener.onChanged(mVideoList);
                        }
                        break;

                    case MANAGER_MSG_REMOVE_VIDEO:
                        String url = (String) msg.obj;
                        removeLocalVideoAsync(url);
                        break;
                    case MANAGER_MSG_REMOVE_STREAM:
                        break;

                    case MANAGER_MSG_DESTORY_VIDEO:
                        final Video mVideo = (Video) msg.obj;
                        destoryVideoAsync(mVideo);
                        break;

                    case MANAGER_MSG_RELEASE:
                        // quitSafely() first exists at API 18. It lets messages that are already
                        // due finish, whereas quit() drops everything still queued.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            ManagerHandlerThread.this.quitSafely();//android 4.3支持
                        }else{
                            ManagerHandlerThread.this.quit();
                        }
                        break;
                    default:
                        Utils.LOGE(TAG, "invailid msg:" + msg.what);
                        break;
                }
                // Returning false lets the Handler go on to its own handleMessage, which is the
                // default no-op.
                return false;
            }
        };


        private String dumpMsg(int what) {
            String ret = "";
            switch(what){
                case MANAGER_MSG_START_DOWNLOAD:
                    ret = "MANAGER_MSG_START_DOWNLOAD";
                    break;

                case MANAGER_MSG_STOP_DOWNLOAD:
                    ret = "MANAGER_MSG_STOP_DOWNLOAD";
                    break;

                case MANAGER_MSG_START_PLAY:
                    ret = "MANAGER_MSG_START_PLAY";
                    break;

                case MANAGER_MSG_STOP_PLAY:
                    ret = "MANAGER_MSG_STOP_PLAY";
                    break;

                case MANAGER_MSG_SCAN_LOCAL_VIDEOS:
                    ret = "MANAGER_MSG_SCAN_LOCAL_VIDEOSs";
                    break;

                case MANAGER_MSG_REMOVE_VIDEO:
                    ret = "MANAGER_MSG_REMOVE_VIDEO";
                    break;
                case MANAGER_MSG_REMOVE_STREAM:
                    ret = "MANAGER_MSG_REMOVE_STREAM";
                    break;

                case MANAGER_MSG_DESTORY_VIDEO:
                    ret = "MANAGER_MSG_DESTORY_VIDEO";
                    break;
                case MANAGER_MSG_RELEASE:
                    ret = "MANAGER_MSG_RELEASE";
                    break;
                default:
                    break;

            }
            return ret;
        }

        @Override
        protected void onLooperPrepared() {
            // The handler must exist before the buffered messages are replayed. The replay and
            // the setting of isLooperPrepared happen under the mList lock, so concurrent senders
            // wait and then send directly to the handler after the buffered messages.
            handler = new Handler(getLooper(), mCallback);
            synchronized (mList) {
                //1.发送缓存的消息
                for (Message m : mList) {
                    handler.sendMessage(m);
                }
                mList.clear();
                isLooperPrepared = true;
            }
            super.onLooperPrepared();
        }


        /**
         * Messages sent before the handler thread's looper exists are buffered in mList and
         * replayed in order by onLooperPrepared(). Every public entry point depends on this
         * buffering, because the constructor starts the thread but does not wait for its looper.
         */
        void sendMessageOnLooperPrepared(Message message) {
            synchronized (mList) {
                if(isLooperPrepared)
                    handler.sendMessage(message);
                else
                    mList.add(message);
            }
        }
        void sendMessageOnLooperPrepared(int msgId) {
            Message m = new Message();
            m.what = msgId;
            sendMessageOnLooperPrepared(m);
        }

    }


    /**
     * the mode for manager for select the expected stream info
     */
    public enum ExpectedDefinitionMode {
        /**
         * Every value other than HIGHER picks the first stream info handle. The int field is not
         * read by this class.
         */
        HIGHER(0),lOWER(1);
        int mode = 0;

        ExpectedDefinitionMode(int mode) {
            this.mode = mode;
        }
    }


    /**
     * stream type
     *
     */
    public enum StreamType {
        /**
         * stream_type for play
         */
        STREAM_FOR_PLAY(0),

        /**
         * stream_type for download
         */
        STREAM_FOR_DOWNLOAD(1);
        int type = 0;

        StreamType(int type) {
            this.type = type;
        }
    }

    /**
     * this listener for PLAY event
     *  <h2>Overview</h2>
     *  <p>The interface that receive play message from your applications.
     */
    public interface PlayListener {
        /**
         * called when called the API {@link VideoManager#startPlay(bf.cloud.android.modules.p2p.BFStream)}
         * may receive the EVENTS:{@link VideoManager#EVENT_PLAY_STARTED} and {@link VideoManager#EVENT_DOWNLOAD_COMPLETED}
         * @param stream
         */
        public void onPlayEvent(BFStream stream,int event);

        /***
         * called when an error occurs while playing
         * @param stream
         * @param errorCode
         */
        public void onPlayError(BFStream stream,int errorCode);
    }

    /**
     * this listener for local download event
     *  <h2>Overview</h2>
     *  <p>The interface that receive download message from your applications.
     */
    public interface DownloadListener {
        /**
         * called when called the API {@link VideoManager#startDownload(bf.cloud.android.modules.p2p.BFStream)}
         * may receive the EVENTS:{@link VideoManager#EVENT_DOWNLOAD_STARTED} and {@link VideoManager#EVENT_DOWNLOAD_COMPLETED}
         * @param stream
         */
        public void onDownloadEvent(BFStream stream, int event);

        /***
         * called when an error occurs while downloading
         * @param stream
         * @param errorCode
         */
        public void onDownloadError(BFStream stream,int errorCode);
    }

    /**
     * this receiver receive local videos' messages
     *  <h2>Overview</h2>
     *  <p>The interface that receive local video message from your applications.
     */
    public interface LocalVideoListener {
        /**
         *  called when the VideoList was changed
         *  @param videos local videos list
         */
        public void onChanged(List<Video> videos);

        /**
         *  called when delete the local video failed
         * @param url
         * @param errorCode
         */
        public void onDeleteFailed(String url, String errorCode);

        /**
         * called when delete the local video success
         * @param url
         * @param errorCode(hex)
         */
        public void onDeleteSuccess(String url, String errorCode);
    }


    /**
     * The download listener sends stream errors, failures and completion through stopDownload(),
     * so destruction and removal from mBusyList always happen on the handler thread.
     */
    private BFStream.StreamMessageListener mManagerDownloadListener = new BFStream.StreamMessageListener() {
        @Override
        public void onStreamError(BFStream stream, int errorCode) {
            stopDownload(stream);
        }

        @Override
        public void onDownloading(BFStream stream) {
        }

        @Override
        public void onDownloadFailed(BFStream stream, int errorCode) {
            stopDownload(stream);
        }

        @Override
        public void onDownloadCompleted(BFStream stream) {
            stopDownload(stream);
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadEvent(stream,EVENT_DOWNLOAD_COMPLETED);
            }
        }

        @Override
        public void onDownloadSizeChanged(BFStream stream) {
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadEvent(stream, EVENT_DOWNLOAD_DOWNLOAD_SIZE_CHANGED);
            }
        }
    };


    /**
     * Play errors are reported to the play listener and, for store mode 0, to the download
     * listener as well, and then the stream is stopped. Completion is reported only for store mode
     * 0, and the stream is not stopped.
     */
    private BFStream.StreamMessageListener mManagerPlayListener = new BFStream.StreamMessageListener() {
        @Override
        public void onStreamError(BFStream stream, int errorCode) {
            if(mPlayListener != null)
                mPlayListener.onPlayError(stream, errorCode);

            if (stream.getStreamStoreMode() == 0
                    && mDownloadListener != null) {
                mDownloadListener.onDownloadError(stream, errorCode);
            }
            stopPlay(stream);
        }

        @Override
        public void onDownloading(BFStream stream) {
            Utils.LOGD(TAG, "onDownloading");
        }

        @Override
        public void onDownloadFailed(BFStream stream, int errorCode) {
            if(mPlayListener != null)
                mPlayListener.onPlayError(stream, errorCode);

            if (stream.getStreamStoreMode() == 0
                    && mDownloadListener != null) {
                mDownloadListener.onDownloadError(stream, errorCode);
            }
            stopPlay(stream);
        }

        @Override
        public void onDownloadCompleted(BFStream stream) {
            Utils.LOGD(TAG, "视频下载完毕");

            if (stream.getStreamStoreMode() == 0
                    && mDownloadListener != null) {
                mDownloadListener.onDownloadEvent(stream,EVENT_DOWNLOAD_COMPLETED);
            }

            if (stream.getStreamStoreMode() == 0
                    && mPlayListener != null) {
                mPlayListener.onPlayEvent(stream,EVENT_DOWNLOAD_COMPLETED);
            }
        }

        @Override
        public void onDownloadSizeChanged(BFStream stream) {
            if (stream.getStreamStoreMode() == 0
                    && mDownloadListener != null) {
                mDownloadListener.onDownloadEvent(stream,EVENT_DOWNLOAD_DOWNLOAD_SIZE_CHANGED);
            }
        }
    };

    /**
     * BroadcastReceiver for connect state changed
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Registering a receiver for CONNECTIVITY_ACTION delivers the current state right
                // away, so the first broadcast is skipped and only later changes are passed to the
                // media center.
                if (mFirstReceiveNetBroadcast) {
                    Utils.LOGD(TAG,"It is the first time to receive the net broadcast, ignore it");
                    mFirstReceiveNetBroadcast = false;
                } else {
                    Utils.LOGD(TAG, "onReceive: detectNetwork = " + BFYNetworkUtil.detectNetwork(context.getApplicationContext()));
                    int netMask = BFYNetworkUtil.detectNetwork(context.getApplicationContext());
                    mMediaCenter.SetNetState(netMask);
                }
            }
        }

    };


    /**
     * This maps negative native return codes to the public ERROR_* constants, for example -5
     * becomes ERROR_PORT_BIND_FAILED (1004). Codes with no case, such as -7, -9 or any
     * non-negative value, map to 0, which is the same value as ERROR_NO_ERROR.
     */
    private int getErrorCode(int errorCode) {
        int code = 0;
        switch (errorCode) {
            //create stream error
            case -1:
                code = ERROR_MEDIA_CENTER_INIT_FAILED;
                break;

            case -2:
                code = ERROR_MEDIA_CENTER_INVALID_PARAM;
                break;

            case -3:
                code = ERROR_MEDIA_CENTER_INVALID_HANDLE;
                break;

            case -4:
                code = ERROR_MEDIA_CENTER_INIT_ERROR;
                break;

            case -5:
                code = ERROR_PORT_BIND_FAILED;
                break;

            case -6:
                code = ERROR_INVALID_STREAM_ID;
                break;

            case -8:
                code = ERROR_GENERATE_URL_FAILED;
                break;

            case -10:
                code = ERROR_INVALID_URL;
                break;

            case -11:
                code = ERROR_NOT_ENOUGH_SPACE;
                break;

            case -12:
                code = ERROR_FILE_IO_ERROR;
                break;

            case -13:
                code = ERROR_ALLOC_MEMORY_FAILED;
                break;

            default:
                break;

        }

        return code;
    }

    /**
     * set expected definition
     * @param mode
     */
    protected void setExpectedDefinitionMode(ExpectedDefinitionMode mode) {
        mDefinitionMode = mode;
    }

    /**
     * set the p2p data cache file path
     *
     * @param path the data cache file path
     */
    @Deprecated
    protected void setDataCacheFilePath(String path) {
        if(mMediaCenter != null)
            MediaCenter.setSettingDataPath(path);
    }
}
