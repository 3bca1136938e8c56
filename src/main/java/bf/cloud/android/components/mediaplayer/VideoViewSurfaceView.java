/*
 * Renders video on an OpenGL ES 2.0 surface whose drawing is delegated to a VrRenderer, and turns
 * input into view changes. Setters store each mode or rotation locally and pass it to the
 * renderer; touch drags change yaw and pitch, and pinches change zoom. A Cardboard HeadTracker is
 * handed to the renderer, and updateHeadTrack starts or stops it by control mode. In NORMAL render
 * mode, onMeasure resizes the view from the user-set ratio or from the video ratio, which
 * setVideoSize records before posting a relayout.
 */
package bf.cloud.android.components.mediaplayer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;

import bf.cloud.render.VrRenderer;
import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.base.BFYConst;
import bf.cloud.android.playutils.DecodeMode;
import bf.cloud.android.playutils.StreamPlayer;
import bf.cloud.android.utils.Utils;

import com.google.vrtoolkit.cardboard.sensors.HeadTracker;

public class VideoViewSurfaceView extends GLSurfaceView implements SurfaceHolder.Callback, IVideoView {

    private final String TAG = VideoViewSurfaceView.class.getSimpleName();

    /**
     * Above zero, this is a forced width/height ratio for NORMAL mode. At -2 the view is filled
     * with the video's own ratio; any other value falls back to the video ratio.
     */
    private float mUserVideoAspectRatio = -1.0f;
    /**
     * True between pinch begin and end; onTouch ignores drags meanwhile, so a pinch does not also
     * rotate the view.
     */
    private boolean mIsPerformingScaleGesture = false;
    private Context mContext = null;

    /**
     * Last drag point. A pinch sets both to -1, so moves are skipped until the next ACTION_DOWN
     * gives a fresh origin.
     */
    private float mx ;
    private float my ;
    /**
     * ACTION_MOVE events dropped after each ACTION_DOWN; the sixth move is the first that rotates.
     */
    private static final int IGNORE_ACTION_NUMS = 5;

    //全景相关
    private BFVRConst.RenderMode mRenderMode = BFYConst.DEFAULT_VIDEO_RENDER_MODE;
    private BFVRConst.EyeNum mEyesMode = BFYConst.DEFAULT_EYES_MODE;
    private VrRenderer mVideoRenderer = null;
    private BFVRConst.ControlMode mControlMode = BFYConst.DEFAULT_FULL_SIGHT_CONTROL_MODE;

    private ScaleGestureDetector mScaleGestureDetector = null;

    private IVideoView.DegreeChangedListener mDegreeChangedListener = null;

    private boolean mIfUsingHeadtrack = true;//使用传感器

    private HeadTracker mHeadTracker = null;

    /**
     * Values from setRotation(x, y, z); drags change the renderer but not these, so
     * getRotationXYZ(float[]) can lag the renderer.
     */
    private float rotationX = BFYConst.DEFAULT_FULL_SIGHT_DEGREE[0];
    private float rotationY = BFYConst.DEFAULT_FULL_SIGHT_DEGREE[1];
    private float rotationZ = BFYConst.DEFAULT_FULL_SIGHT_DEGREE[2];
    private float mOriginalVideoRatio = -1.0f;
    private float[] m4RotateBack = BFYConst.DEFAULT_FULL_SIGHT_DATA_ARRAY;
    private DecodeMode mDecodeMode = BFYConst.DEFAULT_DECODE_MODE;

    private float[] m4Rotate;
    private float[] m4Perspective;
    private float[] m4lookAt;


    public VideoViewSurfaceView(Context context) {
        super(context);
        mContext = context;
        initVideoView();
    }

    public VideoViewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initVideoView();
    }

    /**
     * Bound to the looper of the thread that builds the view; setVideoSize posts requestLayout
     * through it, so setVideoSize may be called from another thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Chooses GLES 2 before setRenderer, as GLSurfaceView requires. It gives the renderer its
     * mode, tracker, tracking switch and initial yaw and pitch, then builds the pinch detector.
     */
    private void initVideoView() {
        getHolder().addCallback(this);
        setEGLContextClientVersion(2);
        mVideoRenderer = new VrRenderer();
        if (mHeadTracker == null) {
            mHeadTracker = HeadTracker.createFromContext(mContext.getApplicationContext());
        }
        mVideoRenderer.setRenderMode(mRenderMode);
        mVideoRenderer.setHeadTracker(mHeadTracker);
        mVideoRenderer.setEnabled(mIfUsingHeadtrack);
        mVideoRenderer.onTouch(rotationX, rotationY);
        // setRenderer starts the GL thread, so the settings above are in place before the first
        // frame.
        setRenderer(mVideoRenderer);


        ScaleGestureListener ScaleListener = new ScaleGestureListener();
        ScaleListener.setMyListener(new ScaleGestureListener.MyListener() {
            @Override
            public void onScaleBegin() {
                mIsPerformingScaleGesture = true;
                VideoViewSurfaceView.this.mx = -1.0f;
                VideoViewSurfaceView.this.my = -1.0f;
            }

            @Override
            public void onScale(float scaleFactor) {
                if (mVideoRenderer != null) {
                    // The live factor goes to setZoom during the pinch, and the last factor goes
                    // to scaleZoom at the end.
                    mVideoRenderer.setZoom(scaleFactor);
                }
            }

            @Override
            public void onScaleEnd(float scaleFactor) {
                mIsPerformingScaleGesture = false;
                if (mVideoRenderer != null) {
                    mVideoRenderer.scaleZoom(scaleFactor);
                }
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(mContext, ScaleListener);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Utils.LOGD(TAG, "surfaceCreated");
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Utils.LOGD(TAG, "surfaceDestroyed");
        super.surfaceDestroyed(holder);
    }

    @Override
    public void setVideoAspectRatio(float aspectRatio) {
        mUserVideoAspectRatio = aspectRatio;
        requestLayout();//刷新尺寸
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mRenderMode == BFVRConst.RenderMode.NORMAL) {
            float aspectRatio = (float) width / height;
            if (mUserVideoAspectRatio > 0) {
                float diff = mUserVideoAspectRatio / aspectRatio - 1;
                if (diff > 0.01f) {//比屏幕长
                    height = (int) (width / mUserVideoAspectRatio);
                } else if (diff < -0.01f){
                    width = (int) (height * mUserVideoAspectRatio);
                }
            }else{
                // A value of -2 fills the view by enlarging the side that would show bars. For
                // example, video 2.0 in a 1.78 view 1080 high gives width 2160.
                if (Math.abs(mUserVideoAspectRatio - -2.0f) < 0.001f) {
                    if (mOriginalVideoRatio > 0 ) {
                        if (mOriginalVideoRatio > aspectRatio) {
                            width = (int) (height * mOriginalVideoRatio);
                        } else {
                            height = (int) (width / mOriginalVideoRatio);
                        }
                    }
                }else if (mOriginalVideoRatio > 0 && !(Math.abs(mOriginalVideoRatio - aspectRatio) <= 0.01f)){
                    if (mOriginalVideoRatio > aspectRatio) {
                        height = (int) (width / mOriginalVideoRatio);
                    } else {
                        width = (int) (height * mOriginalVideoRatio);
                    }
                }else{
                    // Keeps the size super.onMeasure set, as when setVideoSize has not given a
                    // ratio yet or the ratios differ by at most 1%.
                    return;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void clearRendering() {
        Utils.LOGD(TAG, "clearRendering");
        VrRenderer.releaseResources();
    }

    public void stopRendering() {
        Utils.LOGD(TAG, "stopRendering");
        mVideoRenderer.stopRendering(this);
    }

    @Override
    public void setRenderMode(BFVRConst.RenderMode renderMode) {
        mRenderMode = renderMode;
        if (mVideoRenderer != null) {
            mVideoRenderer.setRenderMode(mRenderMode);
        }
    }
    @Override
    public void setEyesMode(BFVRConst.EyeNum eyesMode) {
        mEyesMode = eyesMode;
        if (mVideoRenderer != null) {
            mVideoRenderer.setEyeMode(mEyesMode);
        }
    }

    @Override
    public void setControlMode(BFVRConst.ControlMode controlMode) {
        mControlMode = controlMode;
        if (mVideoRenderer != null) {
            mVideoRenderer.setControlMode(mControlMode);
        }
    }

    /**
     * Forwards the int unchanged to HeadTracker.setDisplayRotation.
     */
    public void setHeadtrackOrigentation(int rotation){
        mHeadTracker.setDisplayRotation(rotation);
    }

    //根据控制模式启停头部追踪
    @Override
    public void updateHeadTrack() {
        if(mHeadTracker != null) {
            if (mControlMode == BFVRConst.ControlMode.GYROSCOPE){
                mHeadTracker.startTracking();
            }else {
                mHeadTracker.stopTracking();
            }
        }
    }

    @Override
    public Surface getSurface() {
        return null;
    }

    /**
     * Example: 1280x720 stores 1.78 for onMeasure.
     */
    public void setVideoSize(int width, int height) {
        Utils.LOGD(TAG ,"setVideoSize width:"+width+"/height:"+height);
        mOriginalVideoRatio = (float) width / (float)height;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    public void setRenderTexture(StreamPlayer.RenderTexuture texuture) {
        Utils.LOGD(TAG, "setRenderTexture:" + texuture.hashCode()+"/"+texuture);
        // A null texture fails in this log line's hashCode call before reaching the renderer.
        mVideoRenderer.setRenderTexture(this, texuture);
    }

    private boolean down = false;

    private int mIgnoreActionNums = 0;
    @Override
	public boolean onTouch(MotionEvent event) {
        
        if (mScaleGestureDetector != null)
            mScaleGestureDetector.onTouchEvent(event);

        if (mRenderMode != BFVRConst.RenderMode.NORMAL) {
            if (!mIsPerformingScaleGesture) {
                // getAction keeps pointer-index bits, so a second finger's down or up falls to
                // default.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        down = true;
                        mx = event.getX();
                        my = event.getY();
                        mIgnoreActionNums = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(down) {
                            mIgnoreActionNums++;
                            if(mIgnoreActionNums > IGNORE_ACTION_NUMS){
                                if( mx < 0 || my < 0){//缩放手势后没有有效的起始位置
                                }
                                else{
                                    float x = event.getX();
                                    float y = event.getY();
                                    if (mVideoRenderer != null) {
                                        // Each pixel turns the view 0.2 the opposite way; for
                                        // example, a 50 px drag right lowers yaw by 10.
                                        mVideoRenderer.onTouch(
                                                mVideoRenderer.getYaw() - (x - mx) * 0.2f,
                                                mVideoRenderer.getPitch() - (y - my) * 0.2f);
                                    }
                                    mx = x;
                                    my = y;
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        down = false;
                        mIgnoreActionNums = 0;
                        break;
                    default:
                        break;
                }
            }
        }
        return false;
	}

    @Override
    public void setRotation(float rotationX, float rotationY, float rotationZ) {
        // Only X and Y reach the renderer, as yaw and pitch; Z is only stored.
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.rotationZ = rotationZ;
        if (mVideoRenderer != null) {
            mVideoRenderer.onTouch(this.rotationX, rotationY);
        }
    }

    @Override
    public float[] getRotationXYZ() {
        // Reads the renderer's live orientation, which includes drags that the stored fields miss.
        return mVideoRenderer.getOrientation();
    }

    @Override
    public void setRotation(float[] mfirstPNN) {
        synchronized ("m4RotateBack") {
            // Kept by reference, so the caller's later writes show through.
            this.m4RotateBack = mfirstPNN;
            if (mVideoRenderer != null) {
                mVideoRenderer.setRotation(mfirstPNN);
            }
        }
    }

    @Override
    public void setIfUsingHeadtrack(boolean usingHeadtrack) {
        this.mIfUsingHeadtrack = usingHeadtrack;
        if (mVideoRenderer != null) {
            mVideoRenderer.setEnabled(mIfUsingHeadtrack);
        }
    }

    @Override
    public void getRotationXYZ(float[] rotationXYZ ) {
        rotationXYZ[0]= rotationX;
        rotationXYZ[1]= rotationY;
        rotationXYZ[2]= rotationZ;
    }

    @Override
    public void registDegreeChangedListener(IVideoView.DegreeChangedListener degreeChangedListener) {
        // The renderer gets the listener; this view itself never calls it.
        this.mDegreeChangedListener = degreeChangedListener;
        if (mVideoRenderer != null) {
            mVideoRenderer.setDegreeListener(mDegreeChangedListener);
        }
    }
}
