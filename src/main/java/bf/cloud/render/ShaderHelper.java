/*
 * Compiles and links the GLSL program used to draw video frames: the vertex shader multiplies each
 * position by uMVPMatrix and passes the texture coordinate through, and the fragment shader
 * samples an external OES texture, the kind a SurfaceTexture fills. createProgram compiles the
 * vertex shader, then the fragment shader, then creates, attaches and links, and logs and returns
 * 0 as soon as a step fails. Every call needs a current GL context on the calling thread.
 */
package bf.cloud.render;

import android.opengl.GLES20;

import bf.cloud.android.utils.Utils;

public final class ShaderHelper {
    /**
     * The attribute and uniform names here are the ones a renderer must look up to get the handles
     * it binds vertex buffers and the MVP matrix to.
     */
    private static String VERTEX_SHADER_SOURCE =
        "uniform mat4 uMVPMatrix;" +
             "attribute vec3 aPosition;" +

             "attribute vec2 aTexCoor;" +
             "varying vec2 vTextureCoord;" +
             "void main()" +
             "{" +
             "   gl_Position = uMVPMatrix * vec4(aPosition,1);" +
             "   vTextureCoord = aTexCoor;" +
             "}";

    /**
     * Only the extension directive ends in a newline, because a GLSL preprocessor directive must
     * stand on its own line; the other statements are joined into one line.
     */
    private static String FRAGMENT_SHADER_SOURCE = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;" +
            "uniform samplerExternalOES sTexture;" +
            "varying vec2 vTextureCoord;" +
            "void main()" +
            "{" +
            "   vec4 finalColor=texture2D(sTexture, vTextureCoord);" +
            "   gl_FragColor = finalColor;" +
            "}";

    /**
     * Returns the shader name, or 0 when glCreateShader fails or compilation fails; on a compile
     * failure it prints the info log and deletes the shader first.
     */
    private static int compileShader(int shaderType, String source) {
        int shader = 0;

        shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Utils.LOGE("ShaderHelper", "Could not compile shader " + shaderType + ":");
                Utils.LOGE("ShaderHelper", GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    public static int createProgram() {

        int program = 0;
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER_SOURCE);
        if (vertexShader != 0) {
            int pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER_SOURCE);
            if (pixelShader != 0) {
                program = GLES20.glCreateProgram();
                if (program != 0) {

                    GLES20.glAttachShader(program, vertexShader);
                    int funcError = checkGlError("glAttachShader");
                    if(funcError != 0) {
                        Utils.LOGE("ShaderHelper", "vertexShader checkGlError error = " + funcError);
                        return 0;
                    }
                    GLES20.glAttachShader(program, pixelShader);
                    funcError = checkGlError("glAttachShader");
                    if(funcError != 0) {
                        Utils.LOGE("ShaderHelper", "pixelShader checkGlError error = " + funcError);
                        return 0;
                    }


                    GLES20.glLinkProgram(program);
                    int[] linkStatus = new int[1];
                    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
                    // A link failure deletes the program, so callers get 0 just as they do for a
                    // compile failure.
                    if (linkStatus[0] != GLES20.GL_TRUE) {
                        Utils.LOGE("ShaderHelper", "Could not link program: ");
                        Utils.LOGE("ShaderHelper", GLES20.glGetProgramInfoLog(program));
                        GLES20.glDeleteProgram(program);
                        program = 0;
                    }
                }
            }
        }
        return program;
    }

    /**
     * Reads the pending GL error and returns the first code found, logged with the operation name,
     * or 0 when none is pending.
     */
    private static int checkGlError(String op) {
        int error = 0;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Utils.LOGE("ShaderHelper", op + ": glError " + error);
            return error;
        }
        return 0;
    }
}
