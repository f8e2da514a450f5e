package com.obvora.drsolitaire;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;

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
        applyOrientation();
    }

    boolean isTelevision() {
        return ((UiModeManager) getSystemService(UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    void applyOrientation() {
        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE};
        setRequestedOrientation(orientations[gameState.orientation]);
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
            screen.autoPlay = isTelevision();
            // single-player time counts up; an online match counts down
            screen.gameMode = SolitaireGame.TWOPLAYER;
        } else
            screen.setLayout(height > width);
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        long now = SystemClock.uptimeMillis();
        float delta = (now - lastFrameTime) / 1000.0f;
        lastFrameTime = now;
        screen.render(delta);
        handleRequests();
    }

    /** Carries out what the screen asked for this frame and lowers its flags. */
    void handleRequests() {
        SolitaireScreen s = screen;
        if (s.showDialog) {
            // a won deal can be dealt again as a Winning Deal
            (gameState.card3Draw ? SolitaireGame.savedGamesPro : SolitaireGame.savedGames).put(s.pendingMessage, s.game.moves);
            s.showDialog = false;
        }
        if (s.visible) {
            gameState.save(preferences, SAVE_KEY);
            s.visible = false;
        }
        if (s.animating3 && s.screenState == 5) {
            applyOrientation();
            s.animating3 = false;
        }
        if (s.enabled) {
            s.enabled = false;
            finish();
        }
    }

    @Override
    public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
        if (screen == null || screen.game == null)
            return super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: screen.onHintPressed(); return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT: screen.onUndoPressed(); return true;
            case KeyEvent.KEYCODE_DPAD_UP: screen.onRestartPressed(); return true;
            case KeyEvent.KEYCODE_DPAD_DOWN: screen.onMenuPressed(); return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (event.getRepeatCount() == 0)
                    screen.onPointerDown();
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (screen.screenState == 5)
                    screen.setState(1);
                else if (screen.screenState == 10)
                    screen.setState(screen.nextScreen);
                else if (screen.menuShown)
                    screen.setMode(-1);
                else if (screen.toolbarShown)
                    screen.toggleOption();
                else
                    screen.setState(10);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public synchronized boolean onKeyUp(int keyCode, KeyEvent event) {
        if (screen != null && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            screen.onPointerUp();
            return true;
        }
        return super.onKeyUp(keyCode, event);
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
