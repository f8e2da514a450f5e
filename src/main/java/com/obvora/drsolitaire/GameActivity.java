/*
 * onCreate reads SaveData before the surface exists, because the orientation and the automatic
 * sign-in both depend on it. The single SolitaireScreen is built in the first onSurfaceChanged, so
 * it is null until then; the key handlers and onSurfaceCreated check for that. Each frame renders
 * the screen and then runs handleRequests, which acts on the flags the screen raised, in a fixed
 * order, and lowers them. Match-server callbacks, key events, the three renderer methods and most
 * of onPause are synchronized on this object, so none of them interleave.
 */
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
import app.math.RatingMath;

import com.obvora.drsolitaire.core.Slot;

import java.util.Random;

import services.AppStore;
import services.GamesService;
import services.MatchServer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The program's start: owns the GL surface whose renderer creates the screen on the GL thread and
 * renders it every frame, hosts the assets and the audio, loads and saves SaveData, holds the state
 * the game code reads as statics, passes keys to the screen and carries the screen's requests to the
 * games service, the match server and the store. The GL thread and the UI thread take turns on this
 * object's lock.
 */
public class GameActivity extends Activity implements GameHost, GLSurfaceView.Renderer, MatchServer.Listener {
    /**
     * Preference key that onCreate loads SaveData from and that every save writes to.
     */
    static final String SAVE_KEY = "SaveData";

    /**
     * Shared with the game code as statics; onCreate replaces gameState and random each time the
     * activity is created.
     */
    static SaveData gameState;
    static Random random;
    static int ratingOffset;
    /**
     * signedIn and stateLoaded are set and cleared together everywhere in this class; paused
     * follows onPause and onResume.
     */
    static boolean signedIn, connecting, stateLoaded, paused, debugLog;
    static String playerName;

    /**
     * The one GlSurface handed to every screen through getGlSurface; the renderer callbacks refill
     * it with the current GL10 and size.
     */
    final GlSurface glSurface = new GlSurface();
    AssetLoader assetLoader;
    Audio audio;
    SharedPreferences preferences;
    GLSurfaceView glView;
    SolitaireScreen screen;
    long lastFrameTime;
    final GamesService games = new GamesService();
    final MatchServer matchServer = new MatchServer();
    final AppStore store = new AppStore();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        random = new Random();
        // A value from 0 to 999, drawn once per activity creation.
        ratingOffset = random.nextInt(1000);
        assetLoader = new AssetLoader(getAssets());
        audio = new Audio(this);
        preferences = getPreferences(MODE_PRIVATE);
        gameState = new SaveData(preferences, SAVE_KEY);
        glView = new GLSurfaceView(this);
        glView.setRenderer(this);
        setContentView(glView);
        applyOrientation();
        // this activity's games service has nobody signed in yet; the player of last time is signed in again
        signedIn = stateLoaded = false;
        playerName = null;
        // An empty playerId means nobody was signed in at the last save; signing out stores
        // exactly that.
        if (!gameState.playerId.isEmpty())
            signIn();
    }

    /**
     * The name the games service returns becomes both the shown name and the stored playerId, so
     * the next onCreate signs in again. Callers save SaveData themselves when the change must be
     * kept.
     */
    void signIn() {
        playerName = games.signIn();
        gameState.playerId = playerName;
        signedIn = stateLoaded = true;
    }

    boolean isTelevision() {
        return ((UiModeManager) getSystemService(UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    void applyOrientation() {
        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE};
        // gameState.orientation selects 0 unspecified, 1 portrait or 2 landscape; any other value
        // throws ArrayIndexOutOfBoundsException.
        setRequestedOrientation(orientations[gameState.orientation]);
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Keeps the last known size, since the real size arrives in onSurfaceChanged, which
        // follows this call.
        glSurface.set(gl, glSurface.getWidth(), glSurface.getHeight());
        // Without a screen this is the first start and only the logo loads. With a screen, the
        // surface was created again for an existing game, so GameAssets reloads before the screen
        // resumes.
        if (screen == null)
            GameAssets.loadLogo(this);
        else {
            GameAssets.reload();
            screen.onResume();
        }
        // Resets the frame clock so that the first delta afterwards does not include the time
        // spent away.
        lastFrameTime = SystemClock.uptimeMillis();
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        glSurface.set(gl, width, height);
        // Built once, on the first size report, when glSurface already holds the GL context and
        // the size.
        if (screen == null) {
            screen = new SolitaireScreen(this);
            screen.bindTouch(glView);
            screen.tvMode = isTelevision();
            // single-player time counts up; an online match counts down
            screen.gameMode = SolitaireGame.SINGLE_PLAYER;
        }
        // the table is laid out for this surface when it first shows; once it has, it is laid out again now
        if (screen.game == null)
            screen.portrait = height > width;
        else
            screen.setLayout(height > width);
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        long now = SystemClock.uptimeMillis();
        // Seconds since the previous frame: frames 16 ms apart give 0.016.
        float delta = (now - lastFrameTime) / 1000.0f;
        lastFrameTime = now;
        screen.render(delta);
        // Requests are handled after render, so a flag raised while rendering is acted on in the
        // same frame.
        handleRequests();
    }

    /** Carries out what the screen asked for this frame and lowers its flags. */
    void handleRequests() {
        SolitaireScreen s = screen;
        if (s.wonDealPending) {
            // a won deal can be dealt again as a Winning Deal
            (gameState.card3Draw ? SolitaireGame.savedGamesDrawThree : SolitaireGame.savedGames).put(s.wonDealCode, s.game.moves);
            s.wonDealPending = false;
        }
        if (s.settingsChanged) {
            gameState.save(preferences, SAVE_KEY);
            s.settingsChanged = false;
        }
        // This flag means an orientation change in screen state 5 and a rematch in state 4. Each
        // branch clears it only in its own state, so in any other state it stays raised.
        // setRequestedOrientation is posted to the UI thread instead of being run on the GL
        // thread.
        if (s.orientationOrRematchRequested && s.screenState == 5) {
            runOnUiThread(this::applyOrientation);
            s.orientationOrRematchRequested = false;
        }
        if (s.quitRequested) {
            s.quitRequested = false;
            finish();
        }
        if (s.storeRequested) {
            s.storeRequested = false;
            // The store button opens the advertised app in state 0, the developer page in state 5,
            // and the app under the grid offset in state 10.
            if (s.screenState == 0)
                store.openApp(s.advertisedAppName);
            else if (s.screenState == 5)
                store.openDeveloperPage();
            else if (s.screenState == 10) {
                Slot grid = s.board.regions[s.moreAppsGrid];
                // The grid offset falls into a 3 by 3 layout of 150-unit cells and is clamped to
                // 0..2. For example, offsetX -100 gives 125/150, so column 0, and offsetX 200
                // gives 425/150, so column 2. moreApps is read row by row, with an index up to 8.
                int column = Math.max(0, Math.min(2, (int) ((grid.offsetX + 225) / 150)));
                int row = Math.max(0, Math.min(2, (int) ((grid.offsetY + 225) / 150)));
                store.openApp(s.moreApps.get(column + 3 * row).second);
            }
        }
        if (s.signInRequested) {
            s.signInRequested = false;
            signIn();
            // Saved at once so the new playerId is kept.
            gameState.save(preferences, SAVE_KEY);
            s.updatePlayerStats();
        }
        if (s.signOutRequested) {
            s.signOutRequested = false;
            games.signOut();
            signedIn = stateLoaded = false;
            playerName = null;
            // An empty playerId stops the next onCreate from signing in again.
            gameState.playerId = "";
            gameState.save(preferences, SAVE_KEY);
            s.updatePlayerStats();
        }
        if (s.saveStateRequested) {
            s.saveStateRequested = false;
            // In screen state 5 the save request also resets the statistics before saving.
            if (s.screenState == 5) {
                gameState.resetStats();
                s.updatePlayerStats();
            }
            gameState.save(preferences, SAVE_KEY);
        }
        if (s.showLeaderboardRequested) {
            s.showLeaderboardRequested = false;
            games.showLeaderboard();
        }
        if (s.achievementsRequested) {
            s.achievementsRequested = false;
            games.showAchievements();
        }
        if (s.onlineMatchRequested || s.channelMatchRequested) {
            // the match server knows players by their games-service name
            if (!signedIn) {
                signIn();
                s.updatePlayerStats();
            }
            // A channel match is unranked and a plain online request is ranked; unrankedGame later
            // decides whether the new rating is submitted.
            s.unrankedGame = s.channelMatchRequested;
            s.onlineMatchRequested = s.channelMatchRequested = false;
            // The outcome of the search arrives through the Listener methods below, each under the
            // lock.
            matchServer.search(s.unrankedGame, this);
            s.searchingForMatch = true;
            s.searchOverlayTime = 0;
        }
        if (s.searchCancelled) {
            s.searchCancelled = false;
            matchServer.cancel();
        }
        // Progress is sent only when progressPending is exactly 1; any other nonzero value stays
        // as it is.
        if (s.progressPending == 1) {
            s.progressPending = 0;
            matchServer.sendProgress(s.ownFoundationCount);
        }
        if (s.resultPending) {
            s.resultPending = false;
            matchServer.sendResult(s.resultToSend);
        }
        if (s.timeoutPending) {
            s.timeoutPending = false;
            matchServer.sendTimeout();
        }
        if (s.ratingSubmitPending) {
            // matchEnded is lowered together with the submit flag; unranked matches end the same
            // way but submit nothing.
            s.ratingSubmitPending = s.matchEnded = false;
            if (!s.unrankedGame)
                games.submitScore(s.newRating);
        }
        if (s.orientationOrRematchRequested && s.screenState == 4) {
            s.orientationOrRematchRequested = false;
            // Mode 7 is set when this player asks for a rematch; onRematchRequested sets 8 when
            // the opponent asks.
            s.gameMode = 7;
            matchServer.requestRematch();
        }
        if (s.leaveMatchRequested) {
            s.leaveMatchRequested = false;
            matchServer.leave();
            s.gameMode = SolitaireGame.SINGLE_PLAYER;
            s.setState(1);
        }
    }

    /**
     * Runs when the server pairs this player. It puts the opponent and the deal on the screen's
     * game, switches the screen to TIMER mode and asks it to start the match.
     */
    @Override
    public synchronized void onMatched(String opponentName, int opponentRating, int opponentFlag, String deal) {
        screen.matchDeal = deal;
        screen.game.otherStats.name = opponentName;
        screen.game.otherStats.rating = opponentRating;
        screen.game.otherStats.flag = opponentFlag;
        screen.gameMode = SolitaireGame.TIMER;
        screen.requestMatchStart();
        if (!screen.unrankedGame) {
            // a ranked match left unfinished counts as lost at the next start; finishGame clears it
            int rating = gameState.getRating();
            // Below a stored rating of 6000 the penalty is 1. Otherwise it is kFactor times the
            // expected score: rating 20000 (K 240) against an equal opponent gives 240 * 0.5 =
            // 120.
            int loss = rating < 6000 ? 1 : (int) (RatingMath.kFactor(rating) * RatingMath.expectedScore(opponentRating, rating));
            // At least 1, even when the cast truncates a small product to 0.
            gameState.minusRating = Math.max(loss, 1);
            gameState.save(preferences, SAVE_KEY);
        }
    }

    @Override
    public synchronized void onOpponentProgress(int foundationCards) {
        // The server's count is narrowed to a byte for the screen.
        screen.setOpponentCardCount((byte) foundationCards);
    }

    @Override
    public synchronized void onOpponentResult(int result) {
        screen.finishGame(result);
    }

    @Override
    public synchronized void onRematchRequested() {
        screen.gameMode = 8;
    }

    @Override
    public synchronized void onOpponentLeft() {
        // gameMode 0 is set in any state. Only in screen state 2 does the departure also add to
        // disconnectWins and finish the game with result 2.
        screen.gameMode = 0;
        if (screen.screenState == 2) {
            gameState.disconnectWins++;
            screen.finishGame(2);
        }
    }

    @Override
    public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until the screen and its game exist, every key gets the default handling.
        if (screen == null || screen.game == null)
            return super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: screen.onDpadLeft(); return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT: screen.onDpadRight(); return true;
            case KeyEvent.KEYCODE_DPAD_UP: screen.onDpadUp(); return true;
            case KeyEvent.KEYCODE_DPAD_DOWN: screen.onDpadDown(); return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Auto-repeats of a held centre or Enter key are ignored, so holding the key
                // presses once; onKeyUp releases it.
                if (event.getRepeatCount() == 0)
                    screen.onPointerDown();
                return true;
            case KeyEvent.KEYCODE_BACK:
                // BACK closes the innermost layer first. Options (state 5) return to state 1 and
                // the dialog (state 10) returns to the state before it; then an open menu closes,
                // then the toolbar. With none of these open, BACK opens the dialog.
                if (screen.screenState == 5)
                    screen.setState(1);
                else if (screen.screenState == 10)
                    screen.setState(screen.previousState);
                else if (screen.menuShown)
                    screen.togglePopup(-1);
                else if (screen.toolbarShown)
                    screen.toggleToolbar();
                else
                    screen.setState(10);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public synchronized boolean onKeyUp(int keyCode, KeyEvent event) {
        // The release goes to the screen for every centre or Enter key-up once the screen exists,
        // even before its game does.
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
    protected void onPause() {
        // Saving under the lock keeps it from interleaving with a frame or a match callback that
        // changes the same state.
        synchronized (this) {
            paused = true;
            if (screen != null) {
                screen.onPause();
                // A game in progress is saved unless it is an online match.
                if (screen.game != null && !screen.game.playingMatch)
                    screen.saveGameState();
            }
            if (GameAssets.pianoMusic != null)
                GameAssets.pianoMusic.pause();
            gameState.save(preferences, SAVE_KEY);
        }
        // outside the lock: the GL thread finishes its frame before it pauses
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
