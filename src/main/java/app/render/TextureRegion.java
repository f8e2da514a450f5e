/*
 * Holds a rectangle of a texture as normalised u, v bounds plus its half size in pixels, computed
 * from pixel coordinates. For digit 0 of DefaultDigitFont, x 169 and width 31 on 1024 give u0 of
 * about 0.165, u1 of about 0.195 and halfWidth 15.5.
 */
package app.render;

public class TextureRegion {
    public final float u0;
    public final float v0;
    public final float u1;
    public final float v1;
    public final float halfWidth;
    public final float halfHeight;

    /**
     * Reads t.width and t.height at construction, so the texture must already hold its uploaded
     * size.
     */
    public TextureRegion(Texture t, float x, float y, float width, float height) {
        this.u0 = x / t.width;
        this.v0 = y / t.height;
        this.u1 = width / t.width + this.u0;
        this.v1 = height / t.height + this.v0;
        this.halfWidth = t.width * (this.u1 - this.u0) * 0.5F;
        this.halfHeight = t.height * (this.v1 - this.v0) * 0.5F;
    }

    public TextureRegion(float textureWidth, float textureHeight, float x, float y, float width, float height) {
        this.u0 = x / textureWidth;
        this.v0 = y / textureHeight;
        this.u1 = width / textureWidth + this.u0;
        this.v1 = height / textureHeight + this.v0;
        this.halfWidth = textureWidth * (this.u1 - this.u0) * 0.5F;
        this.halfHeight = textureHeight * (this.v1 - this.v0) * 0.5F;
    }
}
