/*
 * Draws a string of digits through a shared QuadBatch, using per-digit regions and widths that a
 * subclass fills in. A measuring pass sums the widths, and a drawing pass then lays the glyphs
 * left to right from an aligned start.
 */
package app.render;

public class DigitFont {
    public final QuadBatch batch;
    public final float[] widths = new float[10];
    public final TextureRegion[] glyphs = new TextureRegion[10];

    public DigitFont(QuadBatch batch) {
        this.batch = batch;
    }

    /**
     * Only appends quads; nothing here binds a texture or flushes the batch. Returns the total
     * width already multiplied by scale, or 0 for null or empty text.
     */
    public float drawDigits(float x, float y, String text, int align, float scale) {
        int charIndex;
        int digit;
        float width = 0.0F;
        if (text == null) return 0.0F;

        int length = text.length();
        if (length < 1) return 0.0F;

        for (charIndex = 0; charIndex < length; ++charIndex) {
            digit = text.charAt(charIndex) - '0';
            if (digit < 0 || digit > this.glyphs.length - 1) {
                // Any non-digit character counts as a 12-unit gap and is skipped when drawing.
                width += 12.0F;
            } else {
                width += this.widths[digit];
            }
        }

        width *= scale;

        int horizontalAlign = align & 3;
        int verticalAlign = align & 12;
        if (verticalAlign == 4) {
            y += scale * 32.0F;
        } else if (verticalAlign == 8) {
            y -= scale * 32.0F;
        }

        float cursor;
        if (horizontalAlign == 0) {
            // Alignment 0 centres the text: "12" with 31-wide glyphs at scale 1 is 62 wide, so
            // drawing starts at x - 31.
            cursor = x - 0.5F * width;
        } else if (horizontalAlign == 2) {
            cursor = x - width;
        } else {
            cursor = x;
        }

        for (charIndex = 0; charIndex < length; ++charIndex) {
            digit = text.charAt(charIndex) - '0';
            if (digit < 0 || digit > this.glyphs.length - 1) {
                cursor += scale * 12.0F;
            } else {
                // Align 1 makes appendQuad put the glyph's left edge at cursor, with the glyph
                // centred vertically on y.
                this.batch.appendQuad(cursor, y, scale, scale, 1, this.glyphs[digit]);
                cursor += this.widths[digit] * scale;
            }
        }

        return width;
    }
}
