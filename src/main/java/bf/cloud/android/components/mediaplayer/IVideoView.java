/*
 * Declares what a video view offers a player: a render texture, aspect ratio, panoramic render,
 * eye and control modes, touch input, rotation access and head-tracking control. Nested types
 * carry callbacks: angle changes arrive as touch angles or a gyroscope matrix, and pinch events
 * pass from Android's ScaleGestureDetector to a simpler listener.
 */
package bf.cloud.android.components.mediaplayer;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.playutils.StreamPlayer;

public interface IVideoView {
    Surface getSurface();

    void setRenderTexture(StreamPlayer.RenderTexuture texutre);

    void setVideoAspectRatio(float ar);

    public void setRenderMode(BFVRConst.RenderMode renderMode);

    public void setEyesMode(BFVRConst.EyeNum eyenum);

    public void setControlMode(BFVRConst.ControlMode controlMode);

    boolean onTouch(MotionEvent event);

    void clearRendering();

    void setRotation(float rx, float ry, float rz);

    float[] getRotationXYZ();

    void setRotation(float arrayMatrix[]);

    void setIfUsingHeadtrack(boolean mIfUsingHeadtrack);

    void getRotationXYZ(float[] xyz);

    void updateHeadTrack();

    //角度变化回调
    interface DegreeChangedListener{
        public void onTouchChanged(float roatateX,float roatateY,float roatateZ);
        public void onGyroscopeChanged(float[] rotateMatrix);
    }
    void  registDegreeChangedListener(DegreeChangedListener listener);

    /**
     * Adapts ScaleGestureDetector callbacks to MyListener. With no listener set, events are
     * dropped, but the gesture is still accepted on begin.
     */
    class ScaleGestureListener implements
            ScaleGestureDetector.OnScaleGestureListener {

        public  interface MyListener{
             public void onScaleBegin();
             public void onScale(float scaleFactor);
             public void onScaleEnd(float scaleFactor);
        }

        private MyListener listener = null;
        public void setMyListener(MyListener listener){
             this.listener = listener;
        }
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor(); // scale change since previous event
            if (this.listener != null){
                this.listener.onScale(scaleFactor);
            }
            // Returning false leaves the event unhandled, so the detector keeps accumulating and
            // each factor is relative to the span at gesture begin.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (this.listener != null){
                this.listener.onScaleBegin();
            }
            // Returning true lets the detector go on with this gesture; false would skip the
            // onScale and onScaleEnd calls.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (this.listener != null){
                this.listener.onScaleEnd(detector.getScaleFactor()); // scale change since previous event
            }
        }
    }
}
