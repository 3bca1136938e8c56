/*
 * Drives a VideoViewSurfaceView with built-up touch events, then reads back its rotation angles
 * and the touch callbacks recorded in turns. One view is reused throughout, so each assertion
 * builds on the angles left by the drags before it.
 */
package bf.cloud.android.components.mediaplayer;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import bf.cloud.android.base.BFVRConst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The VR view picks a renderer per render mode and eye mode through VrRenderer; a drag turns
 * the view in the sphere modes only. GL does not draw here, so the angles and their listener are
 * what is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoViewSurfaceViewTest {

    /**
     * One entry per onTouchChanged call, in order, so its size counts the drags the view accepted.
     */
    private final List<float[]> turns = new ArrayList<>();

    /**
     * A real activity gives the view a context; the listener records touch changes only and
     * ignores gyroscope updates.
     */
    private VideoViewSurfaceView newView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoViewSurfaceView view = new VideoViewSurfaceView(activity);
        view.registDegreeChangedListener(new IVideoView.DegreeChangedListener() {
            @Override
            public void onTouchChanged(float x, float y, float z) {
                turns.add(new float[]{x, y, z});
            }

            @Override
            public void onGyroscopeChanged(float[] matrix) {
            }
        });
        return view;
    }

    /** A drag of dx, dy pixels: a down, the five ignored moves, then one move that counts. */
    private static void drag(VideoViewSurfaceView view, float dx, float dy) {
        // All events share one timestamp, because only the actions and coordinates matter here.
        long t = SystemClock.uptimeMillis();
        view.onTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 0; i < 5; i++) {
            view.onTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
        }
        // This move carries the whole offset from the down point at 100, 100.
        view.onTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.onTouch(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void renderAndEyeModesSwitchAndDragTurnsTheSphere() {
        VideoViewSurfaceView view = newView();
        view.setControlMode(BFVRConst.ControlMode.TOUCH);
        view.setRenderMode(BFVRConst.RenderMode.SPHERE);
        view.setEyesMode(BFVRConst.EyeNum.DOUBLE);

        drag(view, 50, 100);
        float[] angles = view.getRotationXYZ();
        // 50 px across and 100 px down give -10 and -20, so the expected scale is -0.2 degree per
        // pixel.
        assertEquals(-10f, angles[0], 0.001f);
        assertEquals(-20f, angles[1], 0.001f);
        assertEquals(1, turns.size());

        // A new renderer keeps the angles and the listener; pitch stops at -90.
        for (BFVRConst.RenderMode mode : new BFVRConst.RenderMode[]{
                BFVRConst.RenderMode.SKY_BOX, BFVRConst.RenderMode.SEMI_SPHERE}) {
            view.setRenderMode(mode);
            assertEquals(-10f, view.getRotationXYZ()[0], 0.001f);
        }
        view.setEyesMode(BFVRConst.EyeNum.SINGLE);
        drag(view, 0, 500);
        // The second drag adds 500 × -0.2 = -100 to the earlier -20, giving -120, which the
        // assertion expects held at -90.
        assertEquals(-90f, view.getRotationXYZ()[1], 0.001f);
        assertEquals(2, turns.size());

        // The flat mode ignores drags.
        view.setRenderMode(BFVRConst.RenderMode.NORMAL);
        drag(view, 50, 0);
        assertEquals(2, turns.size());
        // An exact comparison: in NORMAL mode the stored angle is expected to stay exactly as it
        // was.
        assertTrue(view.getRotationXYZ()[0] == -10f);
    }
}
