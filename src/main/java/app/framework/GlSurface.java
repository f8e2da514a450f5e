package app.framework;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL context of the current surface and its size in pixels, as the host's renderer last saw them.
 */
public class GlSurface {
    GL10 gl;
    int width;
    int height;

    /**
     * All three fields change together; to swap only the context, pass back the current width and
     * height.
     */
    public void set(GL10 gl, int width, int height) {
        this.gl = gl;
        this.width = width;
        this.height = height;
    }

    public GL10 getGl() {
        return gl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
