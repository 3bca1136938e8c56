/*
 * Multiplies and rotates 4x4 float matrices on top of android.opengl.Matrix, taking angles in
 * radians.
 */
package bf.cloud.android.utils;

import android.opengl.Matrix;

/**
 * 4x4 matrix helpers, column-major as android.opengl.Matrix; out may be the same array as an input.
 */
public class MatrixUtil {

    public static void m4Multiply(float[] out, float[] a, float[] b) {
        // The temporary lets out alias a or b, which multiplyMM itself does not allow.
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, a, 0, b, 0);
        System.arraycopy(result, 0, out, 0, 16);
    }

    // out = in * R(x)
    public static void m4RotateX(float[] out, float[] in, float radians) {
        float[] r = new float[16];
        // setRotateM takes degrees, so the radians are converted back: π/2 becomes 90.
        Matrix.setRotateM(r, 0, (float) Math.toDegrees(radians), 1f, 0f, 0f);
        m4Multiply(out, in, r);
    }

    // out = in * R(y)
    public static void m4RotateY(float[] out, float[] in, float radians) {
        float[] r = new float[16];
        Matrix.setRotateM(r, 0, (float) Math.toDegrees(radians), 0f, 1f, 0f);
        m4Multiply(out, in, r);
    }
}
