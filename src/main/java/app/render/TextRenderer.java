/*
 * Draws strings by rendering each one into its own bitmap texture with an Android Paint, then
 * caching the result by size index and text. A draw looks up or builds the entry, binds its
 * texture on the shared QuadBatch, appends a single quad and flushes at once, so each string costs
 * its own draw call. Size indices 0 to 49 map to pixel sizes through sizeTable.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;

import app.framework.GameHost;

import com.obvora.drsolitaire.core.Vector2;

public class TextRenderer {
    private GameHost host = null;
    private QuadBatch batch = null;
    public Paint paint = null;
    /**
     * One map per size index, keyed by the exact text string.
     */
    private ArrayList<HashMap<String, TextEntry>> entries;
    private float scaleX;
    private float scaleY;
    private int[] sizeTable = new int[50];

    public TextRenderer(GameHost gameHost, QuadBatch quadBatch, float scale) {
        this(gameHost, quadBatch, scale, scale);
    }

    public TextRenderer(GameHost gameHost, QuadBatch quadBatch, float scaleX, float scaleY) {
        host = gameHost;
        batch = quadBatch;
        entries = new ArrayList<>();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setSubpixelText(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        int i = 0;

        while (true) {
            if (i < this.sizeTable.length) {
                // Only scaleX is used here, so with scaleX 0.5 index 24 renders at 48 pixels.
                this.sizeTable[i] = (int) (i / scaleX + 0.5F);
                this.entries.add(new HashMap<>());
                ++i;
            } else {
                return;
            }
        }
    }

    /**
     * Returns null for null text or for an index of 50 or more. Otherwise it returns the cached
     * entry, or builds, caches and returns a new one.
     */
    private TextEntry getEntry(String text, int sizeIndex) {
        TextEntry entry;
        if (text != null && text != "") {
            if (sizeIndex >= this.sizeTable.length) {
                return null;
            } else {
                HashMap<String, TextEntry> hashMap = this.entries.get(sizeIndex);
                TextEntry cached = hashMap.get(text);
                if (cached != null) {
                    return cached;
                } else {
                    entry = new TextEntry(text, this.sizeTable[sizeIndex]);
                    hashMap.put(text, entry);
                    this.buildEntry(entry);
                    return entry;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * For sizes below 4096, returns the smallest power of two from 4 up that is strictly greater
     * than size, so 100 gives 128 and 128 gives 256. Any size of 4096 or more gives 8192.
     */
    private int nextPowerOfTwo(int size) {
        if (size < 4) {
            return 4;
        } else if (size < 8) {
            return 8;
        } else if (size < 16) {
            return 16;
        } else if (size < 32) {
            return 32;
        } else if (size < 64) {
            return 64;
        } else if (size < 128) {
            return 128;
        } else if (size < 256) {
            return 256;
        } else if (size < 512) {
            return 512;
        } else if (size < 1024) {
            return 1024;
        } else {
            return size < 2048 ? 2048 : (size >= 4096 ? 8192 : 4096);
        }
    }

    private void buildEntry(TextEntry entry) {
        if (entry == null) {
            return;
        }
        int size = entry.size;
        // With size 48 the margin is 6 and the padding 3, because size / 16 already divides as
        // integers; the half padding is then 1.5.
        int margin = size / 8;
        if (margin < 1) {
            margin = 1;
        }
        float padding = (int) (size / 16 + 0.5F);
        float halfPadding = 0.5F * padding;
        this.paint.setTextSize(size);
        float textWidth = (int) (this.paint.measureText(entry.text) + padding);
        float textHeight = Math.abs(this.paint.getFontMetricsInt().top) + Math.abs(this.paint.getFontMetricsInt().bottom + margin * 2);
        // Bitmap sides are rounded up to powers of two while the region below keeps the true text
        // size, so the unused area stays transparent after eraseColor(0).
        Bitmap bitmap = Bitmap.createBitmap(this.nextPowerOfTwo((int) textWidth), this.nextPowerOfTwo((int) textHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        bitmap.eraseColor(0);
        // The baseline sits at size + margin, and the text starts half a padding in from the left.
        canvas.drawText(entry.text, 0, entry.text.length(), halfPadding, size + margin, this.paint);
        entry.texture = new Texture(this.host, bitmap);
        // The pixels are already uploaded to GL by the Texture constructor, so the bitmap can be
        // recycled here.
        bitmap.recycle();
        entry.region = new TextureRegion(entry.texture, 0.0F, 0.0F, textWidth + halfPadding, textHeight);
    }

    /**
     * Empties every per-size map, so the next draw of any string rebuilds its bitmap and texture.
     */
    public void clearCache() {
        if (this.entries != null) {
            if (!this.entries.isEmpty()) {
                int size = this.entries.size();

                for (int i = 0; i < size; ++i) {
                    this.entries.get(i).clear();
                }

            }
        }
    }

    public void drawText(float x, float y, String text) {
        this.drawTextAligned(x, y, text, 0, 24);
    }

    public void drawTextAligned(float x, float y, String text, int align, int sizeIndex) {
        if (text != null && text != "") {
            TextEntry entry = this.getEntry(text, sizeIndex);
            if (entry == null) {
                return;
            }
            // Binding also resets the batch, so quads appended before this call and not yet
            // flushed are dropped.
            this.batch.bind(entry.texture);
            this.batch.appendQuad(x, y, this.scaleX, this.scaleY, align, entry.region);
            this.batch.flush();
        }
    }

    public void drawTextScaled(float x, float y, String text, int align, int sizeIndex, float scaleX, float scaleY) {
        if (text != null && text != "") {
            TextEntry entry = this.getEntry(text, sizeIndex);
            if (entry == null) {
                return;
            }
            this.batch.bind(entry.texture);
            this.batch.appendQuad(x, y, this.scaleX * scaleX, this.scaleY * scaleY, align, entry.region);
            this.batch.flush();
        }
    }

    public void drawTextUv(float x, float y, String text, int sizeIndex, int align, Vector2 uv) {
        if (text != null && text != "") {
            TextEntry entry = this.getEntry(text, sizeIndex);
            if (entry == null) {
                return;
            }
            this.batch.bind(entry.texture);
            this.batch.appendStretched(x, y, this.scaleX, this.scaleY, align, entry.region, uv);
            this.batch.flush();
        }
    }

    /**
     * Returns half the string's width in bitmap pixels, without scaleX applied, and builds the
     * entry on a cache miss.
     */
    public float measureText(String text, int sizeIndex) {
        return this.getEntry(text, sizeIndex).region.halfWidth;
    }
}
