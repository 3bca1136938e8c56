/*
 * A TextureView that records the SurfaceTexture and its size when the framework delivers them, and
 * sizes itself in onMeasure from a user-set or video aspect ratio. Touch input in sphere render
 * mode goes first to a ScaleGestureDetector and then into a drag tracker. The two share mx, my and
 * mIsPerformingScaleGesture, so a pinch marks the stored drag position as invalid. openVideo works
 * only after the surface texture has arrived and a non-empty path is set.
 */
package bf.cloud.android.components.mediaplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.base.BFYConst;
import bf.cloud.android.playutils.DecodeMode;
import bf.cloud.android.playutils.StreamPlayer;
import bf.cloud.android.utils.Utils;

public class VideoViewTextureView extends TextureView implements TextureView.SurfaceTextureListener, IVideoView
{
    private final String TAG = VideoViewTextureView.class.getSimpleName();
    /**
     * Size reported by onSurfaceTextureAvailable, kept with the texture it belongs to.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    private SurfaceTexture mSurfaceTexture = null;

    // -1 means no aspect ratio has been set
    private float mUserVideoAspectRatio = -1.0f;
    private boolean mIsPerformingScaleGesture = false;
    private boolean mStartWhenViewPrepared = false;
    private String mPath = "";
    private Context mContext = null;
    private BFVRConst.RenderMode mRenderMode = BFYConst.DEFAULT_VIDEO_RENDER_MODE;
    private BFVRConst.ControlMode mControlMode = BFYConst.DEFAULT_FULL_SIGHT_CONTROL_MODE;
    private ScaleGestureDetector mScaleGestureDetector = null;
    private IVideoView.DegreeChangedListener mDegreeChangedListener = null;
    private boolean mIfUsingHeadtrack = true;

    private long mStartTime =0;
    private boolean mAccurateSeekFlag = false;

    /**
     * Non-positive means the video ratio is unknown, and onMeasure then skips both branches that
     * depend on it.
     */
    private float mVideoAspectRatio = -1.0f;

    private DecodeMode mDecodeMode = BFYConst.DEFAULT_DECODE_MODE;

    public VideoViewTextureView(Context context)
    {
        super(context);
        mContext = context;
        initVideoView();
    }

    public VideoViewTextureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        initVideoView();
    }

    public VideoViewTextureView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initVideoView();
    }

    private void initVideoView()
    {
        setSurfaceTextureListener(this);
        mScaleGestureDetector = new ScaleGestureDetector(mContext, new ScaleGestureListener());
    }

    /**
     * Built on the thread that constructs the view, so messages are handled on that thread's
     * looper; the callback only logs and returns false.
     */
    private Handler mHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {
            Utils.LOGD(TAG, "handleMessage " );
            return false;
        }
    });

    //------------------------about render--------------------------------------
    @Override
    public void setRenderMode(BFVRConst.RenderMode mode) {

    }

    @Override
    public void setEyesMode(BFVRConst.EyeNum num) {

    }

    @Override
    public void setControlMode(BFVRConst.ControlMode mode) {

    }

    @Override
    public void setVideoAspectRatio(float aspectRatio)
    {
        // Only stored here; the new ratio changes the view's size at the next onMeasure pass.
        mUserVideoAspectRatio = aspectRatio;
        mHandler.sendEmptyMessage(0);
    }

    //------------------------Player about--------------------------------------
    private int openVideo() {
        // The reset runs before the checks, so it happens even when opening fails.
        reset(false);
        // Returns -1 when the path is null or empty, or before onSurfaceTextureAvailable has
        // supplied a texture, so a caller can retry later.
        if(mPath == null || mPath.length() == 0 || mSurfaceTexture == null){
            return -1;
        }
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // A null listener means audio-focus loss is not reported back to this view.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return 0;
    }

    private void reset(boolean resetMuxer ) {
    }

    //------------------------about TextureView callback --------------------------------------
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
        Utils.LOGD(TAG, "onSurfaceTextureAvailable width:" + w + "/height:" + h);
        mSurfaceWidth = w;
        mSurfaceHeight = h;
        mSurfaceTexture = surfaceTexture;
        // The pending-start request is consumed once the surface exists, so a later surface does
        // not see it again.
        if(mStartWhenViewPrepared){
            mStartWhenViewPrepared = false;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false tells the framework not to release the texture itself, which leaves
        // releasing it to the listener.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if(mScaleGestureDetector != null)
        {
            // Fed before the drag handling, so onScaleBegin can set the gesture flag and reset
            // mx/my before this event is read.
            mScaleGestureDetector.onTouchEvent(event);
        }
        if(mRenderMode == BFVRConst.RenderMode.SPHERE){
            if(!mIsPerformingScaleGesture){
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // A new press stores a fresh position and restarts the ignore count, which
                        // clears the negative marker left by a pinch.
                        down = true;
                        mx = event.getX();
                        my = event.getY();
                        mIgnoreActionNums = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(down){
                            mIgnoreActionNums ++;
                            // The first five moves after a press only raise the counter; tracking
                            // starts with the sixth move.
                            if(mIgnoreActionNums > IGNORE_ACTION_NUMS) {
                                // a negative previous position marks a scale gesture in progress
                                if(mx >= 0 && my >= 0)
                                {
                                    mx = event.getX();
                                    my = event.getY();
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        down = false;
                        mIgnoreActionNums = 0;
                        break;
                }
            }
        }
        // Returning false reports the event as not consumed.
        return false;
    }
    @Override
    public void setRotation(float x, float y, float z) {

    }

    @Override
    public float[] getRotationXYZ() {
        // A fresh zeroed array on each call, so callers cannot change shared state through it.
        return new float[3];
    }

    @Override
    public void setRotation(float[] array) {

    }

    @Override
    public void setIfUsingHeadtrack(boolean isOpen) {
        mIfUsingHeadtrack = isOpen;
    }

    @Override
    public void getRotationXYZ(float[] degree) {
        // The caller's array must hold at least three elements, or these writes throw an
        // ArrayIndexOutOfBoundsException.
        degree[0] = BFYConst.DEFAULT_FULL_SIGHT_DEGREE[0];
        degree[1] = BFYConst.DEFAULT_FULL_SIGHT_DEGREE[1];
        degree[2] = BFYConst.DEFAULT_FULL_SIGHT_DEGREE[2];
    }

    @Override
    public void registDegreeChangedListener(IVideoView.DegreeChangedListener l) {
        mDegreeChangedListener = l;
    }

    /**
     * onScaleBegin returns true so the detector keeps reporting the gesture, and onScale returns
     * false so the scale factor keeps building from the start of the gesture.
     */
    private class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            return false;
        }
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            mIsPerformingScaleGesture = true;
            mx = -1.0f;
            my = -1.0f;
            return true;
        }
        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            mIsPerformingScaleGesture = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        Utils.LOGD(TAG,"onMeasure width:" + width + "/height:" + height);

        if(mUserVideoAspectRatio > 0.0f && mRenderMode == BFVRConst.RenderMode.NORMAL) {
            // With a user ratio of 16/9 ≈ 1.778 and a 1080x1080 measure, realDiff = 1.778/1.0 − 1
            // ≈ 0.78, so height becomes 1080/1.778 = 607. With 4/3 on 1920x1080, realDiff ≈ −0.25,
            // so width becomes 1080·1.333 = 1440. A mismatch within ±1% keeps the measured size.
            float realDiff = mUserVideoAspectRatio / ((float) width / height) - 1;
            if(realDiff > 0.01f)
            {
                height = (int) (width / mUserVideoAspectRatio);
            }
            else if(realDiff < -0.01f)
            {
                width = (int) (height * mUserVideoAspectRatio);
            }
        }
        // -2 asks for the video to fill the whole window
        else if(Math.abs(mUserVideoAspectRatio - -2.0f) < 0.001f && mVideoAspectRatio > 0.0f)
        {
            // When the video is wider than the view, height is kept and width grows. For a 1.778
            // video on 1080x1920, width becomes 1920·1.778 = 3413, so the view covers the area
            // rather than fitting inside it.
            if(mVideoAspectRatio > (float) width / height)
            {
                width = (int) (height * mVideoAspectRatio);
            }
            else
            {
                // The branch is entered only once the video ratio has been set, so this height
                // stays positive.
                height = (int)(width / mVideoAspectRatio);
            }
        }
        else
        {
            // Runs when no positive user ratio applies in normal mode and -2 was not requested. It
            // uses the same ±1% shrink-to-fit rule with the video's own ratio, and only in normal
            // render mode.
            if(mVideoAspectRatio > 0.0f && mRenderMode == BFVRConst.RenderMode.NORMAL) {
                float realDiff = mVideoAspectRatio / ((float) width / height) - 1;
                if(realDiff > 0.01f)
                {
                    height = (int) (width / mVideoAspectRatio);
                }
                else if(realDiff < -0.01f)
                {
                    width = (int) (height * mVideoAspectRatio);
                }

            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Last drag position, set to −1 by onScaleBegin so drag tracking pauses until the next
     * ACTION_DOWN.
     */
    private float mx;
    private float my;
    private boolean down = false;
    private int mIgnoreActionNums = 0;
    /**
     * Number of move events skipped after each press before the drag position is updated.
     */
    private final static int IGNORE_ACTION_NUMS = 5;

    @Override
    public void updateHeadTrack() {

    }

    @Override
    public Surface getSurface() {
        return null;
    }

    @Override
    public void setRenderTexture(StreamPlayer.RenderTexuture delegate) {

    }

    @Override
    public void clearRendering() {

    }
}
