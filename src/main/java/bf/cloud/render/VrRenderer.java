/*
 * A GLSurfaceView renderer that hosts a swappable AbstractRenderer and feeds it shared state: view
 * size, eye mode, control mode, touch angles, gyro matrix, zoom distance and a degree listener.
 * Setters store each value here and forward it when a renderer exists, and applyRenderer replays
 * the stored values into a newly chosen renderer so a mode switch keeps the current view. Video
 * arrives as a StreamPlayer texture handed over on the GL thread. onDrawFrame attaches its
 * SurfaceTexture to the texture made in onSurfaceCreated on one frame and draws on later frames,
 * and stopRendering detaches it again.
 */
package bf.cloud.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.base.BFYConst;
import bf.cloud.android.components.mediaplayer.IVideoView;
import bf.cloud.android.components.mediaplayer.VideoViewSurfaceView;
import bf.cloud.android.playutils.StreamPlayer;
import bf.cloud.android.utils.Utils;

import com.google.vrtoolkit.cardboard.sensors.HeadTracker;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VrRenderer implements GLSurfaceView.Renderer {

	private final static String TAG = VrRenderer.class.getSimpleName();
	private AbstractRenderer renderer = null;
	private int viewWidth;
	private int viewHeight;
	/**
	 * fieldOfView is passed to the renderer as its eyeZ camera distance; setZoom maps zoom 4 to
	 * -100 and zoom 1 to 380.
	 */
	private float fieldOfView = 200;
	private final float maxFieldOfView = 380;
	private final float minFieldOfView = -100;
	private final int maxZoom = 4;
	private final int minZoom = 1;
	private BFVRConst.EyeNum eyeMode = BFYConst.DEFAULT_EYES_MODE;

	/**
	 * The zoom level that matches the starting fieldOfView: 4 - (200 + 100) / 480 × 3 = 2.125.
	 */
	private float zoomScale = maxZoom
			- (fieldOfView - (float) minFieldOfView) / (maxFieldOfView - minFieldOfView) * (maxZoom - minZoom);
	/**
	 * 当前控制模式
	 */
	protected BFVRConst.ControlMode controlMode = BFYConst.DEFAULT_FULL_SIGHT_CONTROL_MODE;

	private int[] textureIds = new int[1];

	private IVideoView.DegreeChangedListener degreeListener = null;
	private boolean enabled = true;

	private StreamPlayer.RenderTexuture renderTexture = null;
	private float[] headRotation;

	/**
	 * head tracker
	 */
	private HeadTracker headTracker = null;

	private float touchX;
	private float touchY;

	/**
	 * Tag written into the render texture, so only a texture handed to this instance is drawn.
	 */
	private int renderId = hashCode();
	private String lastDebugState = "";
	private int touchCount = 0;

	/**
	 * The angles are stored so applyRenderer can carry them into a new renderer; the listener gets
	 * yaw, pitch and roll as read back from the renderer.
	 */
	public void onTouch(float xDegree, float yDegree) {
		this.touchX = xDegree;
		this.touchY = yDegree;
		if (renderer != null)
			renderer.setTouchAngles(xDegree, yDegree);

		if (degreeListener != null && renderer != null)
			degreeListener.onTouchChanged(renderer.getTouchYaw(), renderer.getTouchPitch(), renderer.getRoll());

	}

	/**
	 * Needs setRenderMode to have run first, since renderer is read without a null check; the same
	 * holds for getYaw and getPitch.
	 */
	public float[] getOrientation() {
		return new float[] { renderer.getTouchYaw(), renderer.getTouchPitch(), renderer.getRoll()};
	}

	public void setRotation(float[] r)
	{
		// This is the same interned-string lock SphereRenderer.drawFrame holds while it copies the
		// gyro matrix.
		synchronized ("m4RotateBack") {
			headRotation = r;
			if(renderer !=null)
				renderer.setGyroMatrix(r);
		}
	}

	public float getYaw()
	{
		return renderer.getTouchYaw();
	}

	public float getPitch()
	{
		return renderer.getTouchPitch();
	}

	/**
	 * scale is relative to zoomScale, and a result at or beyond 1 or 4 is ignored. Example: scale
	 * 1 with zoomScale 2.125 gives fieldOfView (4 - 2.125) / 3 × 480 - 100 = 200, which is passed
	 * on as eyeZ. A renderer must already exist.
	 */
	public void setZoom(float scale) {
		scale *= zoomScale;
		if (scale >= maxZoom) {
			return;
		} else if (scale <= minZoom) {
			return;
		}
		fieldOfView = (maxZoom - scale) / (maxZoom - minZoom) * (maxFieldOfView - minFieldOfView) + (float) minFieldOfView;
		float eyeZ = fieldOfView;
		renderer.setEyeZ(eyeZ);
	}

    /**
     * Multiplies the base zoom and clamps it to the range 1 to 4; nothing changes on screen until
     * the next setZoom.
     */
    public void scaleZoom(float scale) {
        zoomScale *= scale;

        if (zoomScale >= maxZoom) {
            zoomScale = maxZoom;
        } else if (zoomScale <= minZoom) {
            zoomScale = minZoom;
        }
    }

	public void setDegreeListener(IVideoView.DegreeChangedListener listener) {
		degreeListener = listener;
		if (renderer != null)
			renderer.setDegreeChangedListener(degreeListener);
	}

	public void setEnabled(boolean e) {
		enabled = e;
		if (renderer != null)
			renderer.setGyroEnabled(enabled);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		Utils.LOGD(TAG, "onSurfaceCreated");
		int[] texturesTemp = new int[1];
		// Creates one texture name and binds it to the external OES target; onDrawFrame later
		// attaches the video SurfaceTexture to this name.
		GLES20.glGenTextures(1, texturesTemp, 0);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texturesTemp[0]);

		textureIds = texturesTemp;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Utils.LOGD(TAG, "onSurfaceChanged" + width + "," + height);
		viewWidth = width;
		viewHeight = height;
		if(renderer !=null )
			renderer.setSize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		String state = "onDrawFrame:" + this + renderId;
		if (!state.equals(lastDebugState)) {
			Utils.LOGD(TAG, state);
			lastDebugState = state;
		}

		// Nothing is drawn until a renderer is chosen and a render texture tagged with this
		// instance's renderId has arrived.
		if(renderer == null || renderTexture == null || renderTexture.renderHashCode != renderId || renderTexture.surfaceTexture == null)
			return;

		// The frame that attaches the SurfaceTexture draws nothing, and drawing starts on the next
		// frame; attachToGLContext has to run on the GL thread, which is where onDrawFrame runs.
		if(!renderTexture.attachFlag) {
			renderTexture.surfaceTexture.attachToGLContext(textureIds[0]);
			renderTexture.attachFlag = true;
		}
		else {
			renderer.drawFrame(renderTexture.surfaceTexture);
		}
	}


	public void setRenderMode(BFVRConst.RenderMode type) {
		// 切换渲染模式
		switch (type) {
			case NORMAL:
				applyRenderer(new PlaneRenderer());
				break;
			case SPHERE:
				applyRenderer(new SphereRenderer());
				break;
			case SKY_BOX:
				applyRenderer(new SkyBoxRenderer());
				break;
			case SEMI_SPHERE:
				applyRenderer(new PanoramaRenderer());
				break;
			default:
				throw new RuntimeException("没有这个类型");
		}
	}

	/**
	 * setEyeNum runs before initGeometry because the geometry depends on the eye count; the
	 * remaining calls replay stored state so the new renderer starts with the previous angles,
	 * gyro matrix and zoom distance.
	 */
	private void applyRenderer(AbstractRenderer r) {
		renderer = r;
		renderer.setHeadTracker(headTracker);
		renderer.setControlMode(controlMode);
		renderer.setSize(viewWidth, viewHeight);
		renderer.setEyeNum(eyeMode);
		renderer.initGeometry();
		renderer.setGyroEnabled(enabled);
		renderer.setTouchAngles(touchX, touchY);		//让touch角度保持
		renderer.setDegreeChangedListener(degreeListener);
		renderer.setGyroMatrix(headRotation);
		renderer.setEyeZ(fieldOfView);
	}

	/**
	 * 设置单眼或双眼显示模式。
	 */
	public void setEyeMode(BFVRConst.EyeNum eyeMode) {
		// The geometry is rebuilt because the right-eye buffers exist only in two-eye mode.
		this.eyeMode = eyeMode;
		if (renderer != null) {
			renderer.setEyeNum(eyeMode);
			renderer.initGeometry();
		}
	}

	public void setRenderTexture(VideoViewSurfaceView surfaceView, StreamPlayer.RenderTexuture renderTexture) {		//hashcode是renderid
		if(renderTexture == null)
		{
			Utils.LOGD(TAG, "invalid renderTexture, so return");
			return;
		}

		final StreamPlayer.RenderTexuture texture = renderTexture;
		// The texture and its renderHashCode tag are set on the GL thread through queueEvent, so
		// the assignment is ordered with onDrawFrame calls.
		surfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				VrRenderer.this.renderTexture = texture;
				VrRenderer.this.renderTexture.renderHashCode = renderId;
			}
		});
	}

    public static void releaseResources() {
    }

	public void stopRendering(VideoViewSurfaceView surfaceView)
	{
		Utils.LOGD(TAG, "stopRendering");
		// The detach runs on the GL thread and only when a texture is attached; an exception from
		// the detach is swallowed, and the finally block clears the attach flag and drops the
		// texture so onDrawFrame stops drawing it.
		surfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				if(renderTexture == null || !renderTexture.attachFlag)
					return;

				try {
					renderTexture.surfaceTexture.detachFromGLContext();
				}
				catch (Exception e)
				{

				}
				finally {
					renderTexture.attachFlag = false;
					renderTexture = null;
				}
			}
		});

	}

	public void setControlMode(BFVRConst.ControlMode controlMode) {
		this.controlMode = controlMode;
		if (renderer != null)
			renderer.setControlMode(controlMode);
	}

	/**
	 * The tracker is only stored here, and a renderer receives it at the next applyRenderer.
	 */
	public void setHeadTracker(HeadTracker headTracker) {
		this.headTracker = headTracker;
	}
}
