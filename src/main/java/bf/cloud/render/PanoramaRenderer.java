/*
 * Draws the video frame on the inside of a sphere of radius 400, either as one view or as
 * side-by-side left and right views. initGeometry copies SphereMeshGenerator output into GL
 * buffers: a full sphere for one eye, or two half-texture meshes for two eyes. drawFrame rotates
 * the view by touch angles or the gyroscope before drawing each viewport. The meshes follow the
 * eyeNum that was current when initGeometry last ran, so changing the eye count needs another
 * initGeometry call.
 */
package bf.cloud.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import bf.cloud.android.base.BFVRConst;
import bf.cloud.android.utils.MatrixUtil;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class PanoramaRenderer extends AbstractRenderer {

    /**
     * The right-eye buffers stay null until initGeometry runs in two-eye mode, and drawFrame skips
     * the right eye while they are null.
     */
    private FloatBuffer vertexBuffer, texCoordBuffer, rightVertexBuffer, rightTexCoordBuffer;
    private ShortBuffer indexBuffer, rightIndexBuffer;       

    public PanoramaRenderer() {
        // eyeNum is still SINGLE from the superclass constructor, so this builds the full sphere.
        initGeometry();
    }

    @Override
    public final void initGeometry() {
        // 构建顶点和对应的顶点，纹理坐标
        if (eyeNum == BFVRConst.EyeNum.SINGLE) {
            // The range -180..180 with offset 90 gives 37 rows of 73 vertices and 15120 indices.
            SphereMeshGenerator.generate(-180, 180, 90);

            indexBuffer = toShortBuffer(SphereMeshGenerator.getIndices());
            vertexBuffer = toFloatBuffer(SphereMeshGenerator.getVertices());
            texCoordBuffer = toFloatBuffer(SphereMeshGenerator.getTexCoords());
        } else {
            // Longitudes -180..0 plus offset 90 place the vertices at -90..90, while texture u
            // runs 0..0.5, the left half of the frame.
            SphereMeshGenerator.generate(-180, 0, 90);

            indexBuffer = toShortBuffer(SphereMeshGenerator.getIndices());
            vertexBuffer = toFloatBuffer(SphereMeshGenerator.getVertices());
            texCoordBuffer = toFloatBuffer(SphereMeshGenerator.getTexCoords());

            // Longitudes 0..180 minus 90 land on the same -90..90 positions, but u runs 0.5..1, so
            // each eye samples its own half of the frame.
            SphereMeshGenerator.generate(0, 180, -90);

            rightIndexBuffer = toShortBuffer(SphereMeshGenerator.getIndices());
            rightVertexBuffer = toFloatBuffer(SphereMeshGenerator.getVertices());
            rightTexCoordBuffer = toFloatBuffer(SphereMeshGenerator.getTexCoords());
        }

        // Clears the generator's shared static lists once they are copied; a later getter call
        // would rebuild a default sphere.
        SphereMeshGenerator.reset();
    }

    @Override
    public final void drawFrame(SurfaceTexture st) {
        // 首次绘制时创建渲染程序
        if (program == 0) {
            initProgram();
        }

        GLES20.glUseProgram(program);

        // 设置整个画面的视口
        GLES20.glViewport(0, 0, width, height);

        // A failed texture update skips the whole frame before any matrix or draw work.
        synchronized (this) {
            try {
                st.updateTexImage();
            } catch (Exception e) {
                return;
            }
        }

        if (eyeNum == BFVRConst.EyeNum.SINGLE) {
            GLES20.glViewport(0, 0, width + 1, height);

            // These are reset each frame because the rotations below take rotationMatrix as their
            // input.
            Matrix.setIdentityM(rotationMatrix, 0);
            Matrix.setIdentityM(viewMatrix, 0);
            Matrix.setIdentityM(projectionMatrix, 0);

            // 处理手势事件
            if (controlMode == BFVRConst.ControlMode.TOUCH) {
                // Degrees become radians, so pitch 45 gives about 0.785; the X rotation is
                // composed first, then the Y rotation.
                MatrixUtil.m4RotateX(rotationMatrix, rotationMatrix,
                        (float) (touchPitch * Math.PI / 180));
                // 绕y轴旋转用户的视线
                MatrixUtil.m4RotateY(rotationMatrix, rotationMatrix,
                        (float) (touchYaw * Math.PI / 180));
            } else if (controlMode == BFVRConst.ControlMode.GYROSCOPE) {
                if (gyroEnabled) {
                    headTracker.getLastHeadView(rotationMatrix, 0);
                } else {
                    synchronized ("m4RotateBack") {
                        // The copy runs only when the lengths match; otherwise the identity set
                        // above stays.
                        if (rotationMatrix.length == gyroMatrix.length) {
                            for (int i=0; i<rotationMatrix.length; i++) {
                                rotationMatrix[i] = gyroMatrix[i];
                            }
                        }
                    }
                }

                if (degreeChangedListener != null) {
                    degreeChangedListener.onGyroscopeChanged(rotationMatrix);
                }
            }

            // The eye at (0, 0, eyeZ) looks toward (0, 0, -500). With the default eyeZ of 200 it
            // sits inside the sphere, and the far plane of 1000 covers the sphere's farthest
            // point, 600 away.
            Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, eyeZ,
                    0f, 0f, centerZ,
                    0f, 1.0f, 0f);

            // 投影矩阵,可以设置不同的参数来看到不同的效果
            Matrix.perspectiveM(projectionMatrix, 0, 70f, (float) width / height, 0.1f, 1000f);
            // The product is projection x view x rotation, so the rotation acts on the vertices
            // first.
            MatrixUtil.m4Multiply(mvpMatrix, projectionMatrix, viewMatrix);
            MatrixUtil.m4Multiply(mvpMatrix, mvpMatrix, rotationMatrix);

            GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        } else {

            // 左眼
            final float left = (width / 2f) * 0 / 2;
            // left and bottom are always 0, so a width of 1920 and a height of 1080 give the
            // viewports (0, 0, 960, 1080) and (960, 0, 960, 1080).
            final float bottom = (height / 2f) * 0 / 2;
            final float viewWidth = (width / 2f) * 1;
            final float viewHeight = (height) * 1;

            GLES20.glViewport((int) left, (int) bottom, (int) viewWidth, (int) viewHeight);

            Matrix.setIdentityM(mvpMatrix, 0);
            // The rotation is built once and reused by both eyes, so they share one head
            // orientation.
            Matrix.setIdentityM(rotationMatrix, 0);
            Matrix.setIdentityM(viewMatrix, 0);
            Matrix.setIdentityM(projectionMatrix, 0);

            // 处理手势事件
            if (controlMode == BFVRConst.ControlMode.TOUCH) {
                MatrixUtil.m4RotateX(rotationMatrix, rotationMatrix,
                        (float) (touchPitch * Math.PI / 180));
                // 绕y轴旋转用户的视线
                MatrixUtil.m4RotateY(rotationMatrix, rotationMatrix,
                        (float) (touchYaw * Math.PI / 180));
            } else if (controlMode == BFVRConst.ControlMode.GYROSCOPE) {
                if (gyroEnabled) {
                    headTracker.getLastHeadView(rotationMatrix, 0);
                } else {
                    synchronized ("m4RotateBack") {
                        if (rotationMatrix.length == gyroMatrix.length) {
                            for (int i=0; i<rotationMatrix.length; i++) {
                                rotationMatrix[i] = gyroMatrix[i];
                            }
                        }
                    }
                }

                if (degreeChangedListener != null) {
                    degreeChangedListener.onGyroscopeChanged(rotationMatrix);
                }
            }

            // Each camera sits 12 units left or right of centre and looks straight along -Z. The
            // aspect divides width by 2 as integers first, so a width of 1921 gives 960.
            final float offsetSize = 12.0f;

            // 左右眼沿X轴平移，实现双眼效果
            Matrix.setLookAtM(viewMatrix, 0, -offsetSize, 0f, eyeZ, -offsetSize, 0f, centerZ, 0f, 1.0f, 0.0f);

            // 透视投影
            Matrix.perspectiveM(projectionMatrix, 0, 60, (float) (width / 2) / height, 0.1f, 1000f);

            // 注意，该操作有先后之分，顺序不能乱！！！
            MatrixUtil.m4Multiply(mvpMatrix, projectionMatrix, viewMatrix);
            MatrixUtil.m4Multiply(mvpMatrix, mvpMatrix, rotationMatrix);

            GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

            // 在图片和球上各取相同个数的点
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            // These are the half-mesh buffers after a two-eye initGeometry, and the full sphere
            // before one.
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);

            GLES20.glViewport((width / 2) + (int) left, (int) bottom, (int) viewWidth, (int) viewHeight);

            // Right Eye
            Matrix.setLookAtM(viewMatrix, 0, offsetSize, 0f, eyeZ, offsetSize, 0f, centerZ, 0f, 1.0f, 0.0f);
            // 透视投影
            Matrix.perspectiveM(projectionMatrix, 0, 60, (float) (width / 2) / height, 0.1f, 1000f);
            MatrixUtil.m4Multiply(mvpMatrix, projectionMatrix, viewMatrix);
            MatrixUtil.m4Multiply(mvpMatrix, mvpMatrix, rotationMatrix);

            GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

            // 分别给右眼绑定顶点和纹理坐标系统
            if (rightVertexBuffer != null && rightTexCoordBuffer != null) {
                GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, rightVertexBuffer);
                GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, rightTexCoordBuffer);
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, rightIndexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, rightIndexBuffer);
            }
        }
    }
}
