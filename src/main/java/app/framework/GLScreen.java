package app.framework;

/**
 * A screen drawn with OpenGL ES 1 on the host's surface. The host calls render each frame on the GL thread.
 */
public abstract class GLScreen {
    protected final GameHost glGame;
    protected final GlSurface glGraphics;

    protected GLScreen(GameHost glGame) {
        this.glGame = glGame;
        // This is read once, so a host must keep handing out the same surface object.
        this.glGraphics = glGame.getGlSurface();
    }

    public abstract void render(float delta);

    public abstract void onUpdate(float delta);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onSurfaceCreated();
}
