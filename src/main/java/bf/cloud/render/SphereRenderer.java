/*
 * Draws a video frame onto the inside of a sphere mesh, either once over the whole view or twice
 * side by side for two eyes. initGeometry builds position, texture coordinate and index buffers
 * from SphereMeshGenerator, with a second set only when eyeNum is not SINGLE. drawFrame runs each
 * frame on the GL thread: it latches the newest image from the SurfaceTexture, builds a rotation
 * from touch angles, the head tracker or a gyro matrix set from outside, and combines it with
 * camera and projection matrices into the MVP uniform before issuing indexed draws. The program,
 * handles, size, eyeZ and control mode are inherited from AbstractRenderer.
 */
package bf.cloud.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.base.BFYConst;
import bf.cloud.android.utils.MatrixUtil;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class SphereRenderer extends AbstractRenderer {
    /**
     * Index, position and texture coordinate buffers for the only eye, or the left eye in two-eye
     * mode.
     */
    private ShortBuffer sphereIndices;
    private FloatBuffer sphereVertices;
    private FloatBuffer sphereTexCoords;
    /**
     * Right-eye buffers; they stay null until initGeometry runs with a two-eye setting, and
     * drawFrame skips the second draw while they are null.
     */
    private ShortBuffer secondIndices;
    private FloatBuffer secondVertices;
    private FloatBuffer secondTexCoords;

    /**
     * initGeometry runs here with whatever eyeNum the base class starts with, so a later change of
     * eye count must call it again.
     */
    public SphereRenderer() {
        super();
        initGeometry();
    }

    @Override
    public void initGeometry() {
        if (eyeNum == BFVRConst.EyeNum.SINGLE) {
            // SphereMeshGenerator keeps its output in static state, so after each generate all
            // three arrays must be read before the next generate or reset.
            SphereMeshGenerator.generate(-180, 180, -90);

            sphereIndices = toShortBuffer(SphereMeshGenerator.getIndices());
            sphereVertices = toFloatBuffer(SphereMeshGenerator.getVertices());
            sphereTexCoords = toFloatBuffer(SphereMeshGenerator.getTexCoords());
        } else {
            //球体初始化
            SphereMeshGenerator.generate(-180, 180, -90);

            sphereIndices = toShortBuffer(SphereMeshGenerator.getIndices());
            sphereVertices = toFloatBuffer(SphereMeshGenerator.getVertices());
            sphereTexCoords = toFloatBuffer(SphereMeshGenerator.getTexCoords());

            //球体初始化
            SphereMeshGenerator.generate(-180, 180, -90);

            // Same generate arguments as the first eye, so the right eye gets identical geometry
            // held in its own buffers.
            secondIndices = toShortBuffer(SphereMeshGenerator.getIndices());
            secondVertices = toFloatBuffer(SphereMeshGenerator.getVertices());
            secondTexCoords = toFloatBuffer(SphereMeshGenerator.getTexCoords());

        }
        // Clears the generator once its arrays have been copied into buffers.
        SphereMeshGenerator.reset();
    }

    @Override
    public void drawFrame(SurfaceTexture texture) {
        // The program is created lazily on the first frame, which runs on the GL thread with a
        // current context.
        if (program == 0)
            initProgram();
        GLES20.glUseProgram(program);

        // updateTexImage latches the newest video frame into the external texture; if it throws,
        // for example when the SurfaceTexture is not attached to this context, the whole frame is
        // skipped.
        synchronized (this) {
            try {
                texture.updateTexImage();
            } catch (Exception e) {
                return;
            }
        }

        if (eyeNum == BFVRConst.EyeNum.SINGLE) {
            GLES20.glViewport(0, 0, width + 1, height);
            // All four matrices are reset each frame, so rotations never accumulate from one frame
            // to the next.
            Matrix.setIdentityM(mvpMatrix, 0);
            Matrix.setIdentityM(rotationMatrix, 0);
            Matrix.setIdentityM(viewMatrix, 0);
            Matrix.setIdentityM(projectionMatrix, 0);

            if (controlMode == BFVRConst.ControlMode.TOUCH) {
                // Touch angles are in degrees and are converted to radians: a pitch of 90 gives 90
                // × π / 180 ≈ 1.571, applied about X before the yaw about Y.
                MatrixUtil.m4RotateX(rotationMatrix, rotationMatrix, (float) (touchPitch * Math.PI / 180));
                MatrixUtil.m4RotateY(rotationMatrix, rotationMatrix, (float) (touchYaw * Math.PI / 180));
            } else if (controlMode == BFVRConst.ControlMode.GYROSCOPE) {
                //获取陀螺仪旋转矩阵
                if (gyroEnabled)
                    headTracker.getLastHeadView(rotationMatrix, 0);
                else {
                    // The lock is an interned string literal, so it is the same lock
                    // VrRenderer.setRotation holds while replacing the gyro matrix; the copy
                    // happens only when both arrays have the same length.
                    synchronized ("m4RotateBack") {
                        if (rotationMatrix.length == gyroMatrix.length) {
                            System.arraycopy(gyroMatrix, 0, rotationMatrix, 0, rotationMatrix.length);
                        }
                    }
                }
                // The listener gets the rotation this frame actually uses, from whichever source
                // filled it.
                if (degreeChangedListener != null)
                    degreeChangedListener.onGyroscopeChanged(rotationMatrix);
            }

            // The camera sits at (0, 0, eyeZ) looking toward z = -500 with Y up, so a larger eyeZ
            // moves the viewpoint back along Z.
            Matrix.setLookAtM(viewMatrix, 0, 0, 0, eyeZ, 0f, 0.0f, -500.0f, 0.0f, 1.0f, 0.0f);
            // A 60° vertical field of view, the aspect of the full view, and a depth range of 0.1
            // to 1000.
            Matrix.perspectiveM(projectionMatrix, 0, 60, (float) width / height, 0.1f, 1000.0f);

            // MVP = projection × view × rotation, so the sphere is turned before the camera
            // transform is applied.
            MatrixUtil.m4Multiply(mvpMatrix, projectionMatrix, viewMatrix);
            MatrixUtil.m4Multiply(mvpMatrix, mvpMatrix, rotationMatrix);
            GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, sphereVertices);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, sphereTexCoords);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, sphereIndices.capacity(), GLES20.GL_UNSIGNED_SHORT, sphereIndices);
        } else {
            float left = 0;
            float bottom = 0;
            // Each eye gets half the width and the full height; a 1920 × 1080 view gives two 960 ×
            // 1080 viewports, the left one at x = 0.
            float w = 1.0f * width / 2 * 1;
            float h = 1.0f * height * 1;

            GLES20.glViewport((int) (left / 2), (int) (bottom / 2), (int) w, (int) h);
            Matrix.setIdentityM(mvpMatrix, 0);
            Matrix.setIdentityM(rotationMatrix, 0);
            Matrix.setIdentityM(viewMatrix, 0);
            Matrix.setIdentityM(projectionMatrix, 0);

            if (controlMode == BFVRConst.ControlMode.TOUCH) {
                MatrixUtil.m4RotateX(rotationMatrix, rotationMatrix, (float) (touchPitch * Math.PI / 180));
                MatrixUtil.m4RotateY(rotationMatrix, rotationMatrix, (float) (touchYaw * Math.PI / 180));
            } else if (controlMode == BFVRConst.ControlMode.GYROSCOPE) {
                //获取陀螺仪旋转矩阵
                if (gyroEnabled)
                    headTracker.getLastHeadView(rotationMatrix, 0);
                else {
                    synchronized ("m4RotateBack") {
                        if (rotationMatrix.length == gyroMatrix.length) {
                            System.arraycopy(gyroMatrix, 0, rotationMatrix, 0, rotationMatrix.length);
                        }
                    }
                }
                if (degreeChangedListener != null)
                    degreeChangedListener.onGyroscopeChanged(rotationMatrix);
            }
            // Two-eye mode adds a fixed pitch and then yaw from DEFAULT_FULL_SIGHT_DEGREE (index 1
            // about X, index 0 about Y) after the control-mode rotation, converted from degrees to
            // radians.
            MatrixUtil.m4RotateX(rotationMatrix, rotationMatrix, (float) (BFYConst.DEFAULT_FULL_SIGHT_DEGREE[1] * Math.PI / 180));
            MatrixUtil.m4RotateY(rotationMatrix, rotationMatrix, (float) (BFYConst.DEFAULT_FULL_SIGHT_DEGREE[0] * Math.PI / 180));
            //设置相机位置
            Matrix.setLookAtM(viewMatrix, 0,
                    -12.0f, 0, eyeZ,
                    -12.0f, 0f, -500.0f,
                    0.0f, 1.0f, 0.0f);
            // The left camera is shifted to x = -12 and looks straight ahead, parallel to the
            // right camera at x = +12. The aspect divides width by 2 in integer math first, so a
            // width of 1081 gives 540 / height.
            Matrix.perspectiveM(projectionMatrix, 0, 60, (float) (width / 2) / height, 0.1f, 1000.0f);
            MatrixUtil.m4Multiply(mvpMatrix, projectionMatrix, viewMatrix);
            MatrixUtil.m4Multiply(mvpMatrix, mvpMatrix, rotationMatrix);

            GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, sphereVertices);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, sphereTexCoords);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, sphereIndices.capacity(), GLES20.GL_UNSIGNED_SHORT, sphereIndices);

            //第二个眼睛

            GLES20.glViewport((int) (width / 2 + left / 2), (int) (bottom / 2), (int) w, (int) h);
            //设置相机位置
            Matrix.setLookAtM(viewMatrix, 0,
                    12.0f, 0, eyeZ,
                    12.0f, 0f, -500.0f,
                    0.0f, 1.0f, 0.0f);
            //mvpMatrix is an abbreviation for "Model View Projection Matrix"
            Matrix.perspectiveM(projectionMatrix, 0, 60, (float) (width / 2) / height, 0.1f, 1000.0f);
            // The right eye reuses the rotationMatrix built for the left eye, so both views share
            // one orientation and differ only in camera position.
            MatrixUtil.m4Multiply(mvpMatrix, projectionMatrix, viewMatrix);
            MatrixUtil.m4Multiply(mvpMatrix, mvpMatrix, rotationMatrix);

            GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

            // The right-eye draw runs only when initGeometry has built the second set of buffers.
            if (secondVertices != null && secondTexCoords != null) {
                GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, secondVertices);
                GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, secondTexCoords);
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, secondIndices.capacity(), GLES20.GL_UNSIGNED_SHORT, secondIndices);
            }
        }
    }
}
