package host;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's GLES 2.0 driver, which Robolectric lacks: it hands out names and reports
 * that shaders compile and programs link, with no extensions; every other call draws nothing. It replaces Robolectric's
 * own shadow, which lacks the IntBuffer overloads that libGDX calls.
 */
@Implements(GLES20.class)
public class ShadowGLES20 {
    private static int names;

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) textures[offset + i] = ++names;
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        glGenTextures(n, buffers, offset);
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return ++names;
    }

    @Implementation
    protected static int glCreateProgram() {
        return ++names;
    }

    @Implementation
    protected static String glGetString(int name) {
        return "";
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int name, IntBuffer params) {
        params.put(params.position(), name == GLES20.GL_COMPILE_STATUS ? 1 : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int name, IntBuffer params) {
        params.put(params.position(), name == GLES20.GL_LINK_STATUS ? 1 : 0);
    }
}
