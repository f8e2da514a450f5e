package com.obvora.drsolitaire;

import android.app.Activity;
import android.os.Bundle;

import app.AssetLoader;
import app.framework.Audio;
import app.framework.GameHost;
import app.framework.GlSurface;

import java.util.Random;

/**
 * The program's start: hosts the GL surface, the assets and the audio, and holds the state the game
 * code reads as statics.
 */
public class GameActivity extends Activity implements GameHost {
    static SaveData gameState;
    static Random random;
    static int randomId;
    static boolean signedIn, connecting, stateLoaded, paused, debugLog;
    static String playerName;

    final GlSurface glSurface = new GlSurface();
    AssetLoader assetLoader;
    Audio audio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        random = new Random();
        randomId = random.nextInt(1000);
        assetLoader = new AssetLoader(getAssets());
        audio = new Audio(this);
        gameState = new SaveData(getPreferences(MODE_PRIVATE), "SaveData");
    }

    @Override
    public GlSurface getGlSurface() {
        return glSurface;
    }

    @Override
    public AssetLoader getAssetLoader() {
        return assetLoader;
    }

    @Override
    public Audio getAudio() {
        return audio;
    }
}
