/*
 * Builds a textured cube once in the constructor and draws it each frame with the latest video
 * frame. drawFrame resets all matrices and fills the rotation from touch angles or the gyroscope.
 * It then calls drawEye once for a single view, or twice side by side for two eyes. Each eye
 * combines projection, view and rotation and draws the same 36 indices. The GL program is made on
 * the first draw.
 */
package bf.cloud.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.utils.MatrixUtil;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws the video on a cube around the eye (sky box). The frame holds the six faces in a 3x2 grid:
 * top row right, left, top; bottom row bottom, front, back. Front is -Z, where the view starts.
 */
public final class SkyBoxRenderer extends AbstractRenderer {

    // 立方体半边长
    private static final float S = 400f;

    // 每个面4个顶点: 左上, 左下, 右下, 右上 (从立方体内部看)
    private static final float[] VERTICES = {
            // right (+X)
            S, S, -S,   S, -S, -S,   S, -S, S,   S, S, S,
            // left (-X)
            -S, S, S,   -S, -S, S,   -S, -S, -S,   -S, S, -S,
            // top (+Y)
            -S, S, S,   -S, S, -S,   S, S, -S,   S, S, S,
            // bottom (-Y)
            -S, -S, -S,   -S, -S, S,   S, -S, S,   S, -S, -S,
            // front (-Z)
            -S, S, -S,   -S, -S, -S,   S, -S, -S,   S, S, -S,
            // back (+Z)
            S, S, S,   S, -S, S,   -S, -S, S,   -S, S, S,
    };

    private ShortBuffer indexBuffer;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    public SkyBoxRenderer() {
        super();
        initGeometry();
    }

    @Override
    public void initGeometry() {
        // Both eyes draw the same cube, so the geometry does not depend on the eye count.
        float[] texCoords = new float[6 * 4 * 2];
        short[] indices = new short[6 * 6];
        for (int face = 0; face < 6; face++) {
            // Face k takes column k % 3 and row k / 3 of the grid. For example, front (k = 4) gets
            // u from 1/3 to 2/3 and v from 0.5 to 1.
            float u0 = (face % 3) / 3f;
            float u1 = (face % 3 + 1) / 3f;
            float v0 = (face / 3) / 2f;
            float v1 = (face / 3 + 1) / 2f;
            float[] faceTex = {u0, v0, u0, v1, u1, v1, u1, v0};
            System.arraycopy(faceTex, 0, texCoords, face * 8, 8);

            short first = (short) (face * 4);
            // Two triangles per face, (0,1,2) and (0,2,3), shifted by 4 per face, giving 36
            // indices for 24 vertices.
            short[] faceIndices = {first, (short) (first + 1), (short) (first + 2),
                    first, (short) (first + 2), (short) (first + 3)};
            System.arraycopy(faceIndices, 0, indices, face * 6, 6);
        }
        indexBuffer = toShortBuffer(indices);
        vertexBuffer = toFloatBuffer(VERTICES);
        texCoordBuffer = toFloatBuffer(texCoords);
    }

    @Override
    public void drawFrame(SurfaceTexture texture) {
        if (program == 0)
            initProgram();
        GLES20.glUseProgram(program);

        // A frame that fails to latch ends this draw before the matrices or viewport are touched.
        synchronized (this) {
            try {
                texture.updateTexImage();
            } catch (Exception e) {
                return;
            }
        }

        // All four matrices start from identity each frame. The touch rotations multiply onto
        // rotationMatrix, so without the reset they would pile up frame after frame.
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(rotationMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);

        if (controlMode == BFVRConst.ControlMode.TOUCH) {
            // Angles are kept in degrees and converted to radians for MatrixUtil, which turns them
            // back. The result is R(pitch) · R(yaw).
            MatrixUtil.m4RotateX(rotationMatrix, rotationMatrix, (float) (touchPitch * Math.PI / 180));
            MatrixUtil.m4RotateY(rotationMatrix, rotationMatrix, (float) (touchYaw * Math.PI / 180));
        } else if (controlMode == BFVRConst.ControlMode.GYROSCOPE) {
            if (gyroEnabled)
                headTracker.getLastHeadView(rotationMatrix, 0);
            else {
                synchronized ("m4RotateBack") {
                    if (rotationMatrix.length == gyroMatrix.length) {
                        System.arraycopy(gyroMatrix, 0, rotationMatrix, 0, rotationMatrix.length);
                    }
                }
            }
            // Listeners get the matrix every frame in gyroscope mode only; touch mode never calls
            // it.
            if (degreeChangedListener != null)
                degreeChangedListener.onGyroscopeChanged(rotationMatrix);
        }

        if (eyeNum == BFVRConst.EyeNum.SINGLE) {
            GLES20.glViewport(0, 0, width, height);
            drawEye(0f, (float) width / height);
        } else {
            // 左眼
            GLES20.glViewport(0, 0, width / 2, height);
            // Each eye gets half the width and its own aspect: 1920x1080 gives 960/1080 ≈ 0.89 per
            // eye, against 1.78 for one view.
            drawEye(-eyeOffset, (width / 2f) / height);
            // 右眼
            GLES20.glViewport(width / 2, 0, width / 2, height);
            drawEye(eyeOffset, (width / 2f) / height);
        }
    }

    private void drawEye(float offsetX, float aspect) {
        // Eye and target move together along X, so both eyes look in parallel and only their
        // position differs.
        Matrix.setLookAtM(viewMatrix, 0, offsetX, 0, eyeZ, offsetX, 0f, centerZ, 0.0f, 1.0f, 0.0f);
        // The far plane of 1000 reaches past the cube corners, which lie 400·√3 ≈ 693 from its
        // centre, so the whole box stays visible while the eye is near the centre.
        Matrix.perspectiveM(projectionMatrix, 0, 60, aspect, 0.1f, 1000.0f);
        MatrixUtil.m4Multiply(mvpMatrix, projectionMatrix, viewMatrix);
        // mvp = projection · view · rotation, so the head or touch rotation turns the cube before
        // the eye view is applied.
        MatrixUtil.m4Multiply(mvpMatrix, mvpMatrix, rotationMatrix);

        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    }
}
