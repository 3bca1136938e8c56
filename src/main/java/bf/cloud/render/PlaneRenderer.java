/*
 * Draws the video frame on a flat quad that fills the viewport, either once or as identical left
 * and right halves. The buffers come from fixed arrays in the constructor. drawFrame builds the
 * program on first use, binds the quad, updates the texture and draws with a fixed camera and
 * frustum. Touch angles, gyroscope data and eyeZ are not read here.
 */
package bf.cloud.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.utils.MatrixUtil;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class PlaneRenderer extends AbstractRenderer {

    // 缩放
    private final float planeScale = 1f;
    
    /**
     * Corners in the order top-left, bottom-left, bottom-right, top-right, on the z = 0 plane.
     */
    private final float[] vertices = {
            -1f, 1f, 0,
            -1f, -1f, 0,
            1f, -1f, 0,
            1f, 1f, 0,
    };

    /**
     * Paired by index with the corners, so the top-left corner samples (0, 0) and v grows toward
     * the bottom edge.
     */
    private final float[] texCoords = {
            0, 0,
            0, 1,
            1, 1,
            1, 0,
    };

    /**
     * Two triangles cover the quad, both sharing corners 0 and 2.
     */
    private final short[] indices = {
            0, 1, 2,
            0, 2, 3
    };

    protected FloatBuffer vertexBuffer, texCoordBuffer;
    protected ShortBuffer indexBuffer;

    public PlaneRenderer() {
        indexBuffer = toShortBuffer(indices);
        vertexBuffer = toFloatBuffer(vertices);
        texCoordBuffer = toFloatBuffer(texCoords);
    }

    @Override
    public final void drawFrame(SurfaceTexture st) {
        if (program == 0) {
            initProgram();
        }

        GLES20.glUseProgram(program);

        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        // 更新纹理图像，失败时跳过本帧
        if (st != null) {
            // A null SurfaceTexture skips the update but still draws; an exception skips the frame
            // after the attributes are bound.
            try {
                st.updateTexImage();
            } catch (Exception e) {
                return;
            }
        }

        // 普通视角
        if (eyeNum == BFVRConst.EyeNum.SINGLE) {
            GLES20.glViewport(0, 0, this.width + 1, this.height);

            Matrix.setIdentityM(viewMatrix, 0);
            Matrix.setIdentityM(projectionMatrix, 0);
            // The camera sits 0.00001 beyond z = 1 and looks at the origin. With a near plane of 1
            // and a half-extent of 1, the frustum at the quad is just over ±1, so the quad fills
            // the view without touching the near plane.
            Matrix.setLookAtM(viewMatrix, 0,
                    0, 0, planeScale + 0.00001f,
                    0, 0, 0f, 0, 1, 0);
            Matrix.frustumM(projectionMatrix, 0, -planeScale, planeScale,
                    -planeScale, planeScale, planeScale, 1000);
            // No rotation is applied; the matrix is projection x view only.
            MatrixUtil.m4Multiply(mvpMatrix, projectionMatrix, viewMatrix);
            GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        } else {
            // 左眼
            final float left = (width / 2f) * 0 / 2;
            final float bottom = (height / 2f) * 0 / 2;
            final float viewWidth = (width / 2f) * 1;
            final float viewHeight = (height) * 1;

            // Both halves use the same camera, so each shows the whole quad squeezed into a
            // half-width viewport, for example 960 of 1920 pixels.
            GLES20.glViewport((int) left, (int) bottom, (int) viewWidth, (int) viewHeight);

            Matrix.setIdentityM(viewMatrix, 0);
            Matrix.setIdentityM(projectionMatrix, 0);
            Matrix.setLookAtM(viewMatrix, 0,
                    0, 0, planeScale + 0.00001f,
                    0f, 0f, 0f, 0, 1, 0);
            Matrix.frustumM(projectionMatrix, 0, -planeScale, planeScale,
                    -planeScale, planeScale, planeScale, 1000);
            MatrixUtil.m4Multiply(mvpMatrix, projectionMatrix, viewMatrix);
            GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);

            // 右眼
            GLES20.glViewport((width / 2) + (int) left, (int) bottom, (int) viewWidth, (int) viewHeight);

            Matrix.setLookAtM(viewMatrix, 0,
                    0, 0, planeScale + 0.00001f,
                    0f, 0f, 0f, 0, 1, 0);
            Matrix.frustumM(projectionMatrix, 0, -planeScale, planeScale,
                    -planeScale, planeScale, planeScale, 1000);
            MatrixUtil.m4Multiply(mvpMatrix, projectionMatrix, viewMatrix);
            GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }
    }
}
