/*
 * Android view that hosts the video surface and fronts a BFCloudPlayer, so an app puts one widget
 * in its layout and controls playback through it. Construction builds a VideoViewSurfaceView,
 * pushes the default VR control and render modes and the aspect ratio into it, and adds it as the
 * only child, filling the frame and centred. Display settings such as aspect ratio, VR render,
 * control and eye modes, rotation and head tracking are kept in fields and forwarded to that view
 * while it exists. Playback calls are passed to mBFCloudPlayer, which a subclass assigns in its
 * constructor, and volume calls go to a BFVolumeManager.
 */
package bf.cloud.android.playutils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.base.BFYConst;
import bf.cloud.android.components.mediaplayer.IVideoView;
import bf.cloud.android.components.mediaplayer.VideoViewSurfaceView;
import bf.cloud.android.components.mediaplayer.proxy.BFVolumeManager;
import bf.cloud.android.utils.Utils;

import java.util.ArrayList;

public abstract class BasePlayer extends FrameLayout {
    /**
     * Always reads BasePlayer, even in subclasses, because it uses the class literal rather than
     * getClass().
     */
    protected final String TAG = BasePlayer.class.getSimpleName();

    protected Context mContext = null;

    // bf token
    protected String mToken = "";

    protected String mDataSource = null;

    // 视频显示的封装类
    protected VideoViewSurfaceView mVideoView = null;

    protected Handler mHandler = new Handler();
    /**
     * Stays null in this class; subclasses assign it after super() returns, and every delegating
     * method except getDownloadSpeed dereferences it without a check.
     */
    protected BFCloudPlayer mBFCloudPlayer = null;

    /**
     * -1 matches the default TYPE_ORIGENAL in mVideoRatio, so the float and the enum agree before
     * any setVideoAspectRatio call.
     */
    private float mVideoAspectRatio = -1.0f;

    private BFVRConst.RenderMode mRenderMode = BFYConst.DEFAULT_VIDEO_RENDER_MODE;

    private BFVRConst.EyeNum mEyes = BFYConst.DEFAULT_EYES_MODE;

    private BFVRConst.ControlMode mControlMode = BFYConst.DEFAULT_FULL_SIGHT_CONTROL_MODE;

    private BFCloudPlayer.RATIO_TYPE mVideoRatio = BFCloudPlayer.RATIO_TYPE.TYPE_ORIGENAL;

    private IVideoView.DegreeChangedListener mDegreeChangedListener = null;
    /**
     * Obtained in init() with the application context rather than this view's context.
     */
    private BFVolumeManager mBFVolumeManager = null;

    public BasePlayer(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public BasePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public BasePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        VideoManager.getInstance(mContext); // make sure init VideoManager
        mVideoView = new VideoViewSurfaceView(this.mContext);
        // Runs before the view is added, so the default control and render modes are already set
        // on it.
        updateVrMode();
        if (mDegreeChangedListener != null) {
            mVideoView.registDegreeChangedListener(mDegreeChangedListener);
        }

        // At construction this is always -1, the value used for TYPE_ORIGENAL.
        mVideoView.setVideoAspectRatio(mVideoAspectRatio);
        // Leaves the surface view as the single child of this layout.
        this.removeAllViews();

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;

        this.addView(mVideoView, lp);
        mBFVolumeManager = BFVolumeManager.getInstance(mContext.getApplicationContext());
    }

    /**
     * 设置视频显示比例
     *
     * @param ratio 显示比例(例如：1.7777 （16:9）)
     */
    private final void setVideoAspectRatio(float ratio) {
        // Stored even without a view, but nothing here reapplies it, so a value set after
        // release() never reaches a surface.
        mVideoAspectRatio = ratio;
        if (mVideoView != null) {
            mVideoView.setVideoAspectRatio(mVideoAspectRatio);
        }
    }

    /**
     * Touch events reach the view only while it exists; after release() they are dropped.
     */
    public final void onTouch(MotionEvent event) {
        if (null != mVideoView) {
            mVideoView.onTouch(event);
        }
    }

    /**
     * 设置视频显示比例
     *
     * @param ratio 显示比例
     */
    public final void setVideoAspectRatio(BFCloudPlayer.RATIO_TYPE ratio) {
        // The enum is recorded before the mapping, so a type matching none of the branches is
        // still reported by getVideoAspectRatio while the float keeps its previous value.
        mVideoRatio = ratio;
        if (ratio == BFCloudPlayer.RATIO_TYPE.TYPE_16_9) {
            // For example TYPE_16_9 gives 16/9 ≈ 1.778 and TYPE_4_3 gives 4/3 ≈ 1.333.
            setVideoAspectRatio(16.0f / 9.0f);
        } else if (ratio == BFCloudPlayer.RATIO_TYPE.TYPE_4_3) {
            setVideoAspectRatio(4.0f / 3.0f);
        } else if (ratio == BFCloudPlayer.RATIO_TYPE.TYPE_ORIGENAL) {
            // ORIGENAL and FULL are encoded as -1 and -2, values no real width-to-height ratio can
            // take, and the view receives them unchanged.
            setVideoAspectRatio(-1f);
        } else if (ratio == BFCloudPlayer.RATIO_TYPE.TYPE_FULL) {
            setVideoAspectRatio(-2f);
        }
    }

    /**
     * 获取视频显示比例
     *
     * @return @ref RATIO_TYPE
     */
    public final BFCloudPlayer.RATIO_TYPE getVideoAspectRatio() {
        return this.mVideoRatio;
    }

    /**
     * 设置视频显示旋转方向
     *
     * @param relX x轴旋转角度
     * @param relY y轴旋转角度
     * @param relZ z轴旋转角度
     */
    public final void setRotation(float relX, float relY, float relZ) {
        if (mVideoView != null) {
            mVideoView.setRotation(relX, relY, relZ);
        }
    }

    /**
     * 获取视频显示旋转方向
     *
     * @return float[]
     */
    public float[] getRotationXYZ() {
        // Returns null after release(), so callers must handle a null array.
        return mVideoView == null ? null : mVideoView.getRotationXYZ();
    }

    /**
     * 设置视频显示旋转方向
     *
     * @param xyz x,y,z方向旋转角度
     */
    public final void setRotation(float[] xyz) {
        if (mVideoView != null) {
            mVideoView.setRotation(xyz);
        }
    }

    /**
     * 设置是否使用头部追踪
     */
    public final void setIfUsingHeadtrack(boolean usingHeadtrack) {
        if (mVideoView != null) {
            mVideoView.setIfUsingHeadtrack(usingHeadtrack);
        }
    }

    public void setHeadtrackOrigentation(int orientation) {
        if (mVideoView != null) {
            mVideoView.setHeadtrackOrigentation(orientation);
        }
    }

    /**
     * 注册角度变化监听
     *
     * @param degreeChangedListener 透传进来的degreeChangedListener
     */
    public final void registDegreeChangedListener(IVideoView.DegreeChangedListener degreeChangedListener) {
        mDegreeChangedListener = degreeChangedListener;
        if (mVideoView != null) {
            mVideoView.registDegreeChangedListener(mDegreeChangedListener);
        }
    }

    /**
     * 获取vr模式
     *
     * @return RENDER_MODE value
     */
    public final BFVRConst.RenderMode getVideoRenderMode() {
        return mRenderMode;
    }

    /**
     * 设置vr模式
     *
     * @param mode 模式类型
     */
    public final void setVideoRenderMode(BFVRConst.RenderMode mode) {
        // Both this and setVideoControlMode go through updateVrMode, which resends both modes and
        // refreshes head tracking, not only the changed setting.
        mRenderMode = mode;
        if (mVideoView != null) {
            updateVrMode();
        }
    }

    /**
     * 获取播放眼数量
     *
     * @return 眼数量
     */
    public final BFVRConst.EyeNum getEyesMode() {
        return mEyes;
    }

    /**
     * 设置播放眼数量
     *
     * @param eye_num 眼数量
     */
    public final void setEyesMode(BFVRConst.EyeNum eye_num) {
        // Eye mode is sent to the view directly; updateVrMode does not carry it.
        mEyes = eye_num;
        if (mVideoView != null) {
            mVideoView.setEyesMode(mEyes);
        }
    }

    /**
     * 获取vr的控制模式
     *
     * @return vr控制模式
     */
    public final BFVRConst.ControlMode getVideoControlMode() {
        return mControlMode;
    }

    /**
     * 设置vr的控制模式
     *
     * @param control_mode 控制模式
     */
    public final void setVideoControlMode(BFVRConst.ControlMode control_mode) {
        mControlMode = control_mode;
        if (mVideoView != null) {
            updateVrMode();
        }
    }

    /**
     * 开始播放
     */
    public void start() {
        // On a BasePlayer whose subclass never set mBFCloudPlayer this throws
        // NullPointerException, as do the other unchecked delegating methods.
        mBFCloudPlayer.start();
    }

    /**
     * 获取任务类型 <li> 点播
     * <li> 直播|轮播
     *
     * @return PlayTaskType PlayTaskType.VOD : 点播;<br>
     * PlayTaskType.LIVE : 直播|轮播
     */
    public PlayTaskType getPlayTaskType() {
        return mBFCloudPlayer.getPlayTaskType();
    }

    /**
     * 获取decode mode
     * <li>HARD     ：硬解
     * <li>SOFT    ：软解
     * <li>MEDIAPLYAER  ：系统自带播放器
     *
     * @return DecodeMode
     */
    public DecodeMode getDecodeMode() {
        return mBFCloudPlayer.getDecodeMode();
    }

    /**
     * 设置decode mode
     * <li>HARD     ：硬解
     * <li>SOFT    ：软解
     * <li> MEDIAPLYAER : 系统自带的播放器
     * @param mode decode mode
     */
    public void setDecodeMode(DecodeMode mode) {
        mBFCloudPlayer.setDecodeMode(mode);
    }

    /**
     * 设置播放地址
     * @param url 媒体播放url
     */
    public void setDataSource(String url) {
        mBFCloudPlayer.setDataSource(url);
    }

    /**
     * 设置播放地址
     *
     * @param url     媒体播放url
     * @param content 暂时不用
     */
    public void setDataSource(String url, String content) {
        mBFCloudPlayer.setDataSource(url, content);
    }

    /**
     * 设置是否为简单播放器
     */
    public void setIsSimplePlayer(boolean enable) {
        mBFCloudPlayer.setIsSimplePlayer(enable);
    }

    public void setStreamDataMode(int mode) {
        mBFCloudPlayer.setStreamDataMode(mode);
    }

    public int getStreamDataMode() {
        return mBFCloudPlayer.getStreamDataMode();
    }

    /**
     * 注册播放错误事件监听
     * @param listener PlayErrorEvent listener
     */
    public void registPlayErrorListener(BFCloudPlayer.PlayErrorListener listener) {
        mBFCloudPlayer.registPlayErrorListener(listener);
    }

    /**
     * 取消注册播放错误事件监听
     */
    public void unregistPlayErrorListener() {
        mBFCloudPlayer.unregistPlayErrorListener();
    }

    /**
     * 注册播放事件监听
     * @param listener PlayEvent listener
     */
    public void registPlayEventListener(BFCloudPlayer.PlayEventListener listener) {
        mBFCloudPlayer.registPlayEventListener(listener);
    }

    /**
     * 取消注册播放事件监听
     */
    public void unregistPlayEventListener() {
        mBFCloudPlayer.unregistPlayEventListener();
    }

    /**
     * 获取播放器状态
     * @return STATE
     */
    public BFCloudPlayer.STATE getState() {
        return mBFCloudPlayer.getState();
    }

    /**
     * 强制开播
     */
    public void setForceStartFlag(boolean flag) {
        mBFCloudPlayer.setForceStartFlag(flag);
    }

    /**
     * 享用or贡献
     * @param enable 是否上传
     */
    public void enableUpload(boolean enable) {
        mBFCloudPlayer.enableUpload(enable);
    }

    /**
     * 获取上传开关状态
     * @return 返回开关状态
     */
    public boolean getUploadState() {
        return mBFCloudPlayer.getUploadState();
    }

    /**
     * 获取当前清晰度，
     *
     * @return @ref definition定义
     */
    public String getCurrentDefinition() {
        return mBFCloudPlayer.getCurrentDefinition();
    }

    /**
     * 获取当前清晰度编号，
     *
     * @return @ref definition定义
     */
    public int getCurrentDefinitionID() {
        return mBFCloudPlayer.getCurrentDefinitionID();
    }

    /**
     * 获取清晰度列表
     * @return 视频清晰度列表
     */
    public ArrayList<String> getAllDefinitions() {
        return mBFCloudPlayer.getAllDefinitions();
    }

    public final ArrayList<Integer> getAllDefinitionsID() {
        return mBFCloudPlayer.getAllDefinitionsID();
    }

    public final String getVideoName() {
        return mBFCloudPlayer.getVideoName();
    }

    /**
     * 增加音量
     */
    public final void incVolume() {
        // Volume calls do not depend on mBFCloudPlayer or on the surface view.
        mBFVolumeManager.incVolume();
    }

    /**
     * 减小音量
     */
    public final void decVolume() {
        mBFVolumeManager.decVolume();
    }

    public final int getCurrentVolume() {
        return mBFVolumeManager.getCurrentVolume();
    }

    public final int getMaxVolume() {
        return mBFVolumeManager.getMaxVolume();
    }

    /**
     * 释放
     */
    public final void release() {
        // Only the view side is released; mBFCloudPlayer is neither stopped nor released here, so
        // callers stop playback separately.
        this.removeAllViews();
        invalidate();
        // With mVideoView null, the display setters and onTouch do nothing and getRotationXYZ
        // returns null.
        mVideoView = null;
    }

    protected void updateVrMode() {
        if (null != mVideoView) {
            mVideoView.setControlMode(mControlMode);
            mVideoView.setRenderMode(mRenderMode);
            // Called after both mode setters so it runs with the new modes already in place.
            mVideoView.updateHeadTrack();
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        mBFCloudPlayer.stop();
    }

    @Deprecated
    public void clearLastFrame() {
        Utils.LOGD(TAG, "clearLastFrame state:" + mBFCloudPlayer.getState());
        // Frames are cleared only while the player is IDLE; in any other state the call only logs.
        if (mBFCloudPlayer.getState() == BFCloudPlayer.STATE.IDLE) {
            mBFCloudPlayer.clearLastFrame();
        }
    }


    public int getDownloadSpeed() {
        // The one delegating method that checks for a missing player, returning 0 instead of
        // throwing.
        return mBFCloudPlayer != null ? mBFCloudPlayer.getDownloadSpeed() : 0;
    }

    /**
     * 设置切换清晰度是否平滑。
     */
    public void setSmoothChangingDefinition(boolean enable) {
        mBFCloudPlayer.setSmoothChangingDefinition(enable);
    }

    public boolean getSmoothChangingDefinition() {
        return mBFCloudPlayer.getSmoothChangingDefinition();
    }

    /**
     * 设置播放的清晰度
     *
     * @param id
     */
    public void setDefinition(String id) {
        mBFCloudPlayer.setDefinition(id);
    }

    /**
     * 设置播放的清晰度
     *
     * @param id
     * @param mode see {@link VideoManager.ExpectedDefinitionMode}
     */
    public void setDefinition(String id, VideoManager.ExpectedDefinitionMode mode) {
        mBFCloudPlayer.setDefinition(id, mode);
    }

    /**
     * 设置播放的清晰度编号
     *
     * @param id
     */
    public void setDefinitionID(int id) {
        mBFCloudPlayer.setDefinitionID(id);
    }

    /**
     * 设置播放的清晰度编号
     *
     * @param id
     * @param mode see {@link VideoManager.ExpectedDefinitionMode}
     */
    public void setDefinitionID(int id, VideoManager.ExpectedDefinitionMode mode) {
        mBFCloudPlayer.setDefinitionID(id, mode);
    }

}
