package app.render;

/**
 * UVs are normalized by the texture size. halfWidth and halfHeight are half the requested pixel
 * size. Example: x 169 and width 31 in a 1024 atlas give u0 ≈ 0.165, u1 ≈ 0.195 and halfWidth
 * 15.5.
 */
public class TextureRegion {
    public final float u0;
    public final float v0;
    public final float u1;
    public final float v1;
    public final float halfWidth;
    public final float halfHeight;

    /**
     * The texture's width and height must already be set and nonzero.
     */
    public TextureRegion(Texture t, float a, float b, float w, float h) {
        this.u0 = a / (float) t.width;
        this.v0 = b / (float) t.height;
        this.u1 = w / (float) t.width + this.u0;
        this.v1 = h / (float) t.height + this.v0;
        this.halfWidth = (float) t.width * (this.u1 - this.u0) * 0.5F;
        this.halfHeight = (float) t.height * (this.v1 - this.v0) * 0.5F;
    }

    public TextureRegion(float w, float h, float a, float b, float sw, float sh) {
        this.u0 = a / w;
        this.v0 = b / h;
        this.u1 = sw / w + this.u0;
        this.v1 = sh / h + this.v0;
        this.halfWidth = w * (this.u1 - this.u0) * 0.5F;
        this.halfHeight = h * (this.v1 - this.v0) * 0.5F;
    }
}
