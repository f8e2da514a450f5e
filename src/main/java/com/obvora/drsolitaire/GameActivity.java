package com.obvora.drsolitaire;

import android.app.Activity;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;

import app.AssetLoader;
import app.framework.Audio;
import app.framework.GameHost;
import app.framework.GlSurface;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The program's start: owns the GL surface whose renderer creates the screen on the GL thread and
 * renders it every frame, hosts the assets and the audio, loads and saves SaveData, and holds the
 * state the game code reads as statics.
 */
public class GameActivity extends Activity implements GameHost, GLSurfaceView.Renderer {
    static final String SAVE_KEY = "SaveData";

    static SaveData gameState;
    static Random random;
    static int randomId;
    static boolean signedIn, connecting, stateLoaded, paused, debugLog;
    static String playerName;

    final GlSurface glSurface = new GlSurface();
    AssetLoader assetLoader;
    Audio audio;
    SharedPreferences preferences;
    GLSurfaceView glView;
    SolitaireScreen screen;
    long lastFrameTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        random = new Random();
        randomId = random.nextInt(1000);
        assetLoader = new AssetLoader(getAssets());
        audio = new Audio(this);
        preferences = getPreferences(MODE_PRIVATE);
        gameState = new SaveData(preferences, SAVE_KEY);
        glView = new GLSurfaceView(this);
        glView.setRenderer(this);
        setContentView(glView);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        glSurface.set(gl, glSurface.getWidth(), glSurface.getHeight());
        if (screen == null)
            GameAssets.loadLogo(this);
        else {
            GameAssets.dispose();
            screen.onResume();
        }
        lastFrameTime = SystemClock.uptimeMillis();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        glSurface.set(gl, width, height);
        if (screen == null) {
            screen = new SolitaireScreen(this);
            screen.bindTouch(glView);
        }
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        long now = SystemClock.uptimeMillis();
        float delta = (now - lastFrameTime) / 1000.0f;
        lastFrameTime = now;
        screen.render(delta);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        glView.onResume();
    }

    @Override
    protected synchronized void onPause() {
        paused = true;
        if (screen != null) {
            screen.onPause();
            if (screen.game != null && !screen.game.replaying)
                screen.saveGameState();
        }
        if (GameAssets.pianoMusic != null)
            GameAssets.pianoMusic.pause();
        gameState.save(preferences, SAVE_KEY);
        glView.onPause();
        super.onPause();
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
