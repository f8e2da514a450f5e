/*
 * Collects textured quads into one vertex array and draws them with a single indexed call per
 * flush. Each append writes four vertices of x, y, u, v, and a batch that is already at capacity
 * flushes itself before the new quad is written. Callers bind a texture first, which also empties
 * the batch, then append quads and call flush to draw them against that texture. The last* fields
 * record corners of the most recently appended quad.
 */
package app.render;

import app.framework.GlSurface;

import app.math.MathUtil;

import com.obvora.drsolitaire.core.Vector2;

import javax.microedition.khronos.opengles.GL10;

public class QuadBatch {
    /**
     * Sixteen floats per quad: four vertices, each x, y, u, v.
     */
    final float[] vertices;
    final Mesh mesh;
    /**
     * Counts floats written, not vertices; it grows by 16 per quad and is the write offset for the
     * next one.
     */
    int vertexCount;
    int quadCount;
    int capacity;
    public Texture texture;
    float lastRight;
    float lastLeft;
    float lastBottom;
    float lastTop;

    public QuadBatch(GlSurface glSurface, int capacity) {
        this.vertices = new float[capacity * 4 * 4];
        this.mesh = new Mesh(glSurface, capacity * 4, capacity * 6, false, true);
        this.vertexCount = 0;
        this.quadCount = 0;
        this.capacity = capacity;

        // The index buffer never changes, so it is built once here. Vertex numbers are cast to
        // short, so they stay distinct only while capacity * 4 is at most 32768.
        int indexCount = capacity * 6;
        short[] indices = new short[indexCount];
        int index = 0;

        // two triangles per quad: 0-1-2 and 2-3-0
        for (int vertex = 0; index < indexCount; vertex += 4) {
            // Quad n uses vertices 4n to 4n+3, so with capacity 2 the indices are
            // 0,1,2,2,3,0,4,5,6,6,7,4.
            indices[index + 0] = (short) (vertex + 0);
            indices[index + 1] = (short) (vertex + 1);
            indices[index + 2] = (short) (vertex + 2);
            indices[index + 3] = (short) (vertex + 2);
            indices[index + 4] = (short) (vertex + 3);
            indices[index + 5] = (short) (vertex + 0);
            index += 6;
        }

        this.mesh.setIndices(indices, 0, indexCount);
    }

    /**
     * The texture is rebound only when it differs from the cached one. Counts are reset without
     * drawing, so any quads appended since the last flush are dropped.
     */
    public void bind(Texture texture) {
        if (this.texture != texture) {
            (this.texture = texture).bind();
        }

        this.quadCount = 0;
        this.vertexCount = 0;
    }

    /**
     * Align 0 keeps (x, y) as the rotation centre.
     */
    public void drawRotated(float x, float y, float scaleX, float scaleY, float angle, TextureRegion textureRegion) {
        this.appendRotatedAligned(x, y, scaleX, scaleY, 0, angle, textureRegion);
    }

    /**
     * align bits 0-1 shift x by the scaled half width (1 adds, 2 subtracts). Values 4 and 8
     * shift y the same way by half height. The quad is then rotated about that point.
     */
    public void appendRotatedAligned(float x, float y, float scaleX, float scaleY, int align, float angle, TextureRegion textureRegion) {
        // A full batch is drawn before this quad is added, so the vertex array never overruns.
        if (this.quadCount >= this.capacity) {
            this.flush();
        }

        int alignX = align & 3;
        int alignY = align & 12;
        float halfWidth = textureRegion.halfWidth * scaleX;
        float halfHeight = textureRegion.halfHeight * scaleY;
        float cos = MathUtil.cos(angle);
        float sin = MathUtil.sin(angle);

        if (alignX == 1) {
            x += halfWidth;
        } else if (alignX == 2) {
            x -= halfWidth;
        }

        if (alignY == 4) {
            y += halfHeight;
        } else if (alignY == 8) {
            y -= halfHeight;
        }

        // The quad's local corners (-w,-h), (w,-h), (w,h) and (-w,h) are rotated by angle about
        // (x, y). These bases hold the width term of that rotation, and the lines below add the
        // height term.
        float leftBase = x - halfWidth * cos;
        float topBase = y - halfWidth * sin;
        float rightBase = x + halfWidth * cos;
        float bottomBase = y + halfWidth * sin;

        // First corner, local (-w,-h); lastLeft and lastTop hold this corner's coordinates here,
        // not bounds. At angle 0 with w 10 and h 5 around (0,0), this corner is (-10, -5).
        float left = leftBase - -halfHeight * sin;
        this.lastLeft = left;
        float top = topBase + -halfHeight * cos;
        this.lastTop = top;

        // Second corner, local (w,-h), stored in lastRight and lastBottom; in the same example it
        // is (10, -5).
        float right = rightBase - -halfHeight * sin;
        this.lastRight = right;
        float bottom = bottomBase + -halfHeight * cos;
        this.lastBottom = bottom;

        // Third and fourth corners, local (w,h) and (-w,h), which take v1 while the first two take
        // v0.
        float thirdX = rightBase - halfHeight * sin;
        float thirdY = bottomBase + halfHeight * cos;
        float fourthX = leftBase - halfHeight * sin;
        float fourthY = topBase + halfHeight * cos;

        float[] dest = this.vertices;
        int idx = this.vertexCount;
        dest[idx++] = left;
        dest[idx++] = top;
        dest[idx++] = textureRegion.u0;
        dest[idx++] = textureRegion.v0;
        dest[idx++] = right;
        dest[idx++] = bottom;
        dest[idx++] = textureRegion.u1;
        dest[idx++] = textureRegion.v0;
        dest[idx++] = thirdX;
        dest[idx++] = thirdY;
        dest[idx++] = textureRegion.u1;
        dest[idx++] = textureRegion.v1;
        dest[idx++] = fourthX;
        dest[idx++] = fourthY;
        dest[idx++] = textureRegion.u0;
        dest[idx++] = textureRegion.v1;
        this.vertexCount = idx;

        ++this.quadCount;
    }

    /**
     * With align 0 the quad is centred on (x, y). Align 1 puts its left edge at x and 2 its right
     * edge at x; 4 puts its top edge at y and 8 its bottom edge at y. For example, half width 10
     * at scaleX 2 with align 1 and x 100 gives left 100 and right 140. Here the last* fields end
     * up holding the quad's bounds.
     */
    public void appendQuad(float x, float y, float scaleX, float scaleY, int align, TextureRegion textureRegion) {
        if (this.quadCount >= this.capacity) {
            this.flush();
        }

        int alignX = align & 3;
        int alignY = align & 12;
        float halfWidth = textureRegion.halfWidth * scaleX;
        float halfHeight = textureRegion.halfHeight * scaleY;
        float startLeft = x - halfWidth;
        this.lastLeft = startLeft;
        float startTop = y - halfHeight;
        this.lastTop = startTop;

        if (alignX == 1) {
            this.lastLeft = startLeft + halfWidth;
        } else if (alignX == 2) {
            this.lastLeft = startLeft - halfWidth;
        }

        if (alignY == 4) {
            this.lastTop = startTop + halfHeight;
        } else if (alignY == 8) {
            this.lastTop = startTop - halfHeight;
        }

        float left = this.lastLeft;
        float right = halfWidth * 2.0F + left;
        this.lastRight = right;
        float top = this.lastTop;
        float bottom = halfHeight * 2.0F + top;
        this.lastBottom = bottom;

        // Vertices go bottom-left, bottom-right, top-right, top-left, with v1 at the larger y,
        // matching the 0-1-2, 2-3-0 index pattern.
        float[] dest = this.vertices;
        int idx = this.vertexCount;
        dest[idx++] = left;
        dest[idx++] = bottom;
        dest[idx++] = textureRegion.u0;
        dest[idx++] = textureRegion.v1;
        dest[idx++] = right;
        dest[idx++] = bottom;
        dest[idx++] = textureRegion.u1;
        dest[idx++] = textureRegion.v1;
        dest[idx++] = right;
        dest[idx++] = top;
        dest[idx++] = textureRegion.u1;
        dest[idx++] = textureRegion.v0;
        dest[idx++] = left;
        dest[idx++] = top;
        dest[idx++] = textureRegion.u0;
        dest[idx++] = textureRegion.v0;
        this.vertexCount = idx;

        ++this.quadCount;
    }

    public void appendScaled(float x, float y, float scaleX, float scaleY, TextureRegion textureRegion) {
        this.appendQuad(x, y, scaleX, scaleY, 0, textureRegion);
    }

    public void appendAt(float x, float y, TextureRegion textureRegion) {
        this.appendQuad(x, y, 1.0F, 1.0F, 0, textureRegion);
    }

    /**
     * With flag 1 or 2 the width is multiplied by uv.x; flag 0 leaves it unstretched. The u range
     * is shifted by uv.scrollU and multiplied by uv.x.
     */
    public void appendStretched(float x, float y, float scaleX, float scaleY, int align, TextureRegion textureRegion, Vector2 uv) {
        if (this.quadCount == this.capacity) {
            this.flush();
            this.quadCount = 0;
            this.vertexCount = 0;
        }

        int alignX = align & 3;
        int alignY = align & 12;
        float halfWidth = textureRegion.halfWidth * scaleX;
        float halfHeight = textureRegion.halfHeight * scaleY;

        // These defaults centre the quad on (x, y) at its scaled size; the alignment cases below
        // replace one edge pair.
        this.lastLeft = x - halfWidth;
        this.lastRight = x + halfWidth;
        this.lastTop = y - halfHeight;
        this.lastBottom = y + halfHeight;

        if (alignX == 1) {
            this.lastLeft = x;
            this.lastRight = x + halfWidth * 2.0F * uv.x;
        } else if (alignX == 2) {
            this.lastLeft = x - halfWidth * 2.0F * uv.x;
            this.lastRight = x;
        }

        // Vertical alignment never stretches: the height is always twice the scaled half height.
        if (alignY == 4) {
            this.lastTop = y;
            this.lastBottom = y + halfHeight * 2.0F;
        } else if (alignY == 8) {
            this.lastTop = y - halfHeight * 2.0F;
            this.lastBottom = y;
        }

        // This is called before scrollU is read below, so this quad already uses the advanced
        // offset.
        uv.advanceScroll((textureRegion.u1 - textureRegion.u0) / uv.x);

        float u1 = textureRegion.u1;
        float scrollU = uv.scrollU;
        float u0 = textureRegion.u0;
        float scale = uv.x;
        // These reduce to uStart = (u0 + scrollU) * x and uEnd = (u1 + scrollU) * x. For example,
        // u0 0, u1 0.5, scrollU 0.1 and x 2 give 0.2..1.2. Values past 1 follow the texture's wrap
        // mode.
        float uStart = (u1 + scrollU + (u0 - u1)) * scale;
        float uEnd = (scrollU + u0 + (u1 - u0)) * scale;

        float[] verts = this.vertices;
        int idx = this.vertexCount;

        // Same vertex order as appendQuad, but the u values come from uStart and uEnd instead of
        // the region.
        verts[idx++] = lastLeft;
        verts[idx++] = lastBottom;
        verts[idx++] = uStart;
        verts[idx++] = textureRegion.v1;
        verts[idx++] = lastRight;
        verts[idx++] = lastBottom;
        verts[idx++] = uEnd;
        verts[idx++] = textureRegion.v1;
        verts[idx++] = lastRight;
        verts[idx++] = lastTop;
        verts[idx++] = uEnd;
        verts[idx++] = textureRegion.v0;
        verts[idx++] = lastLeft;
        verts[idx++] = lastTop;
        verts[idx++] = uStart;
        verts[idx++] = textureRegion.v0;
        this.vertexCount = idx;

        ++this.quadCount;
    }

    /**
     * Draws quadCount * 6 indices from the shared index buffer. An empty batch draws nothing and
     * leaves the state as it is.
     */
    public void flush() {
        if (this.quadCount > 0) {
            this.mesh.setVertices(this.vertices, 0, this.vertexCount);
            this.mesh.bind();
            this.mesh.draw(GL10.GL_TRIANGLES, 0, this.quadCount * 6);
            this.mesh.unbind();
            this.quadCount = 0;
            this.vertexCount = 0;
        }

    }
}
