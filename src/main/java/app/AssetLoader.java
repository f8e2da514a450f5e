package app;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/** Reads files packed in the APK's assets folder. */
public class AssetLoader {
    final AssetManager assets;

    public AssetLoader(AssetManager assets) {
        this.assets = assets;
    }

    /**
     * Throws IOException when no asset has this path; the caller closes the stream.
     */
    public InputStream readAsset(String path) throws IOException {
        return assets.open(path);
    }
}
