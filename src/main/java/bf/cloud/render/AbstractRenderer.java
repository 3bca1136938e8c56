/*
 * Holds the state that its GLES renderer subclasses share: viewport size, shader program and
 * handles, touch angles, gyroscope inputs, eye count, and 4x4 matrices reused each frame.
 * Subclasses implement drawFrame and call initProgram on their first frame. The setters only store
 * values, which the next drawFrame reads. Only the backup gyro matrix is guarded, by a lock on the
 * interned literal "m4RotateBack".
 */
package bf.cloud.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.base.BFYConst;
import bf.cloud.android.components.mediaplayer.IVideoView;

import com.google.vrtoolkit.cardboard.sensors.HeadTracker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 为GLES渲染提供一个共用的抽象类
 */
public abstract class AbstractRenderer {
    private static final String TAG = AbstractRenderer.class.getSimpleName();

    // 画面大小
    protected int width, height;

    // gl渲染程序
    protected int program;

    // 给shader提供数据的句柄
    protected int positionHandle, texCoordHandle, mvpMatrixHandle;

    // 渲染模式
    protected BFVRConst.RenderMode renderMode;

    // 控制模式
    protected BFVRConst.ControlMode controlMode;

    // 触摸屏事件
    protected float touchYaw, touchPitch;

    // 视线中心点的Z坐标
    protected final float centerZ = -500f;

    // 双眼模式下眼睛沿X轴的偏移量
    protected final float eyeOffset = 12f;

    /**
     * 眼睛位置的Z坐标，默认为
     * 200
     */
    protected float eyeZ = 200;

    protected float[] tmpMatrix;

    // gyro
    protected float[] gyroMatrix;
    protected HeadTracker headTracker;
    /**
     * Column-major 4x4 matrices of 16 floats each, the layout android.opengl.Matrix uses,
     * allocated once in the constructor.
     */
    protected float[] rotationMatrix, viewMatrix, projectionMatrix, mvpMatrix;

    protected float roll;
    /**
     * When false, gyroscope mode reads the stored gyroMatrix instead of the head tracker.
     */
    protected boolean gyroEnabled = true;
    protected IVideoView.DegreeChangedListener degreeChangedListener;

    protected BFVRConst.EyeNum eyeNum;      // 两眼或者是单眼

    public AbstractRenderer() {
        degreeChangedListener = null;

        headTracker = null;
        gyroEnabled = true;
        eyeZ = 200;

        eyeNum = BFVRConst.EyeNum.SINGLE;

        renderMode = BFYConst.DEFAULT_VIDEO_RENDER_MODE;
        controlMode = BFYConst.DEFAULT_FULL_SIGHT_CONTROL_MODE;

        rotationMatrix = new float[16];
        viewMatrix = new float[16];
        projectionMatrix = new float[16];
        mvpMatrix = new float[16];
        tmpMatrix = new float[16];
    }

    /**
     * Does nothing unless a subclass overrides it to build mesh buffers.
     */
    void initGeometry() {

    }

    /**
     * Needs a current GL context. The attribute and uniform names must match the shader program
     * that ShaderHelper builds, and both attribute arrays stay enabled for later draws.
     */
    protected final void initProgram() {
        program = ShaderHelper.createProgram();
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoor");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
    }

    abstract void drawFrame(SurfaceTexture st);

    // 控制模式选择，选择触摸屏或陀螺仪
    public final void setControlMode(BFVRConst.ControlMode mode) {
        controlMode = mode;
    }

    public final void setHeadTracker(HeadTracker ht) {
       headTracker = ht;
    }

    // 设置画面大小
    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // 设置触摸转动的角度，俯仰角限制在±90度以内
    public final void setTouchAngles(float yaw, float pitch) {
        this.touchYaw = yaw;
        // For example, pitch 120 becomes 90 and -100 becomes -90; yaw is kept unbounded.
        this.touchPitch = Math.max(Math.min(pitch, 90), -90);
    }

    public final float getTouchYaw() {
        return touchYaw;
    }

    public final float getTouchPitch() {
        return touchPitch;
    }

    public final float getRoll() {
        return roll;
    }

    // 设置备份的陀螺仪数据
    public final void setGyroMatrix(float[] matrix) {
        // String literals are interned, so any class that locks on the same literal shares this
        // lock; the array reference is stored, not copied.
        synchronized ("m4RotateBack") {
            gyroMatrix = matrix;
        }
    }

    public final void setEyeZ(float eyeZ) {
        this.eyeZ = eyeZ;
    }

    public final void setGyroEnabled(boolean enabled) {
        gyroEnabled = enabled;
    }

    public static FloatBuffer toFloatBuffer(float[] vector) {
        // Uses direct native-order memory at four bytes per float, so 12 floats take 48 bytes;
        // resetting the position to 0 lets GL read from the first value.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vector.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer matrix = byteBuffer.asFloatBuffer();
        matrix.put(vector);
        matrix.position(0);
        return matrix;
    }

    public static ShortBuffer toShortBuffer(short[] array){
        // 顶点索引数组
        ByteBuffer indicesBuffer = ByteBuffer.allocateDirect(array.length * 2);
        indicesBuffer.order(ByteOrder.nativeOrder());
        ShortBuffer indices = indicesBuffer.asShortBuffer();
        indices.put(array);
        indices.position(0);
        return indices;
    }

    // 设置单眼或双眼模式
    final void setEyeNum(final BFVRConst.EyeNum num) {
        eyeNum = num;
    }

    public final void setDegreeChangedListener(IVideoView.DegreeChangedListener listener) {
        degreeChangedListener = listener;
    }
}
