/*
 * Cuts ten digit glyphs from a 1024x1024 texture. Each glyph sits in a 36-pixel column starting at
 * x 169 and is taken 31 pixels wide and 44 high from y 5.
 */
package app.render;

public class DefaultDigitFont extends DigitFont {
    public DefaultDigitFont(QuadBatch q) {
        super(q);

        float[] boundaries = new float[11];
        boundaries[0] = 169.0F;
        boundaries[1] = 205.0F;
        boundaries[2] = 241.0F;
        boundaries[3] = 277.0F;
        boundaries[4] = 313.0F;
        boundaries[5] = 349.0F;
        boundaries[6] = 385.0F;
        boundaries[7] = 421.0F;
        boundaries[8] = 457.0F;
        boundaries[9] = 493.0F;
        boundaries[10] = 529.0F;

        for (int i = 0; i < 10; ++i) {
            // Each glyph leaves out the last 5 pixels of its column, so digit 3, for example,
            // spans 277 to 308.
            this.widths[i] = boundaries[i + 1] - boundaries[i] - 5.0F;
            this.glyphs[i] = new TextureRegion(1024.0F, 1024.0F, boundaries[i], 5.0F, this.widths[i], 44.0F);
        }
    }
}
