package app.framework;

import app.AssetLoader;

/**
 * What a screen needs from the program that hosts it: the GL surface, the APK's assets and audio.
 */
public interface GameHost {
    /**
     * GLScreen reads this once in its constructor and keeps the reference.
     */
    GlSurface getGlSurface();

    AssetLoader getAssetLoader();

    Audio getAudio();
}
