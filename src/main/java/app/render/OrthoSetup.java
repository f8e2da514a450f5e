/*
 * Sets a centred orthographic projection whose half-width is a fixed number of world units. The
 * half-height is scaled by the surface's aspect ratio so units stay square. Both methods also
 * reset the viewport and the modelview matrix.
 */
package app.render;

import app.framework.GlSurface;

import javax.microedition.khronos.opengles.GL10;

public class OrthoSetup {
    final GlSurface glSurface;

    public OrthoSetup(GlSurface glSurface) {
        this.glSurface = glSurface;
    }

    public void setOrtho400() {
        GL10 gl = glSurface.getGl();
        int width = glSurface.getWidth();
        int height = glSurface.getHeight();
        float horizontalExtent = 400.0F;
        // On an 800x480 surface at extent 400 this gives 240, so one unit equals one pixel.
        float verticalExtent = horizontalExtent * height / width;
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Bottom is positive and top is negative, so y grows downward, with the origin at the
        // screen centre.
        gl.glOrthof(-horizontalExtent, horizontalExtent, verticalExtent, -verticalExtent, -1.0F, 1.0F);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    public void setOrtho225() {
        GL10 gl = glSurface.getGl();
        int width = glSurface.getWidth();
        int height = glSurface.getHeight();
        float horizontalExtent = 225.0F;
        float verticalExtent = horizontalExtent * height / width;
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(-horizontalExtent, horizontalExtent, verticalExtent, -verticalExtent, -1.0F, 1.0F);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }
}
