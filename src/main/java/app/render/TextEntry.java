package app.render;

/**
 * Cache record for one rendered string; texture and region are filled in by
 * TextRenderer.buildEntry.
 */
class TextEntry {
    public Texture texture;
    public TextureRegion region;
    public String text;
    public int size;

    /**
     * Only text and size are set here, so the entry cannot be drawn yet.
     */
    public TextEntry(String t, int s) {
        text = t;
        size = s;
    }
}
