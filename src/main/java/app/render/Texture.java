/*
 * Wraps one GL texture object, filled either from an asset decoded by BitmapFactory or from a
 * Bitmap supplied by the caller. Uploads run with the texture bound and finish by binding 0. The
 * chosen filters are kept in fields so reload can re-read the asset and apply them again. width
 * and height hold the pixel size of level 0, which TextureRegion divides by.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import app.AssetLoader;
import app.framework.GameHost;
import app.framework.GlSurface;

public class Texture {
    public int width;
    public int height;
    public GlSurface glSurface;
    public boolean mipmapped;
    public int textureId;
    public int minFilter;
    public int magFilter;
    public String path;
    public AssetLoader assets;

    /**
     * path stays null with this constructor, while load and reload read this.path.
     */
    public Texture(GameHost gameHost, Bitmap bitmap) {
        this.glSurface = gameHost.getGlSurface();
        this.assets = gameHost.getAssetLoader();
        this.mipmapped = false;
        this.uploadBitmap(bitmap);
    }

    public Texture(GameHost gameHost, String path) {
        this(gameHost, path, false);
    }

    public Texture(GameHost host, String path, boolean mipmapped) {
        glSurface = host.getGlSurface();
        this.assets = host.getAssetLoader();
        this.path = path;
        this.mipmapped = mipmapped;
        this.load();
    }

    /**
     * Generates a new texture id on every call, then decodes the asset and uploads it, with
     * mipmaps when mipmapped is set.
     */
    private void load() {
        GL10 gl = this.glSurface.getGl();
        int[] textureIds = new int[1];
        gl.glGenTextures(1, textureIds, 0);
        this.textureId = textureIds[0];
        InputStream in = null;

        try {
            in = this.assets.readAsset(this.path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (this.mipmapped) {
                this.loadMipmaps(gl, bitmap);
            } else if (bitmap != null) {
                // Filters must be set while the texture is bound, because glTexParameter acts on the
                // bound texture.
                gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
                this.setFilter(GL10.GL_LINEAR, GL10.GL_LINEAR);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
                // The size is read before the bitmap is recycled.
                this.width = bitmap.getWidth();
                this.height = bitmap.getHeight();
                bitmap.recycle();
            }
        } catch (IOException e) {
            // I/O failures surface as an unchecked exception naming the path; the stream is still
            // closed in finally.
            throw new RuntimeException("Couldn't load texture '" + this.path + "'", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }

        }

    }

    public void bind() {
        this.glSurface.getGl().glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
    }

    /**
     * Every level is scaled from the full bitmap, halving with integer division and keeping each
     * side at least 1. It stops once both sides reach 1, so 256x64 ends at 1x1. The source bitmap
     * is recycled at the end.
     */
    public void loadMipmaps(GL10 gl, Bitmap bitmap) {
        // Binding comes first because the filter call and every texImage2D below act on the bound
        // texture.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        // A mipmap min filter is used, so every level down to 1x1 is uploaded below.
        this.setFilter(GL10.GL_LINEAR_MIPMAP_NEAREST, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        int level = 1;
        int nextWidth = this.width;
        int nextHeight = this.height;

        while (nextWidth > 1 || nextHeight > 1) {
            // With 256x64 the levels go 128x32, 64x16, 32x8, 16x4, 8x2, 4x1, 2x1 and 1x1, numbered
            // 1 to 8.
            int levelWidth = Math.max(1, nextWidth / 2);
            int levelHeight = Math.max(1, nextHeight / 2);
            Bitmap levelBitmap = Bitmap.createBitmap(levelWidth, levelHeight, bitmap.getConfig());
            (new Canvas(levelBitmap)).drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, levelWidth, levelHeight), null);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, levelBitmap, 0);
            levelBitmap.recycle();
            ++level;
            nextWidth = levelWidth;
            nextHeight = levelHeight;
        }

        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        bitmap.recycle();
    }

    /**
     * A null bitmap leaves textureId, width and height at 0. Otherwise a same-size filtered copy
     * from createScaledBitmap is uploaded with linear filters.
     */
    public void uploadBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            GL10 gl = this.glSurface.getGl();
            int[] textureIds = new int[1];
            gl.glGenTextures(1, textureIds, 0);
            this.textureId = textureIds[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, Bitmap.createScaledBitmap(bitmap, width, height, true), 0);
            this.setFilter(GL10.GL_LINEAR, GL10.GL_LINEAR);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
            this.width = width;
            this.height = height;
        }
    }

    public void reload() {
        // The filters are captured first because load overwrites them through setFilter. The new
        // id is then rebound so they can be restored, and unbound afterwards.
        int minFilter = this.minFilter;
        int magFilter = this.magFilter;
        this.load();
        this.bind();
        this.setFilter(minFilter, magFilter);
        this.glSurface.getGl().glBindTexture(GL10.GL_TEXTURE_2D, 0);
    }

    /**
     * Acts on the texture currently bound to GL_TEXTURE_2D, so bind first.
     */
    public void setFilter(int minFilter, int magFilter) {
        // Stored so reload can restore them after load overwrites them.
        this.minFilter = minFilter;
        this.magFilter = magFilter;
        GL10 gl = this.glSurface.getGl();
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, minFilter);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, magFilter);
    }
}
