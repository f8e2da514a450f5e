package com.obvora.drsolitaire;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.render.StubGl;

import com.obvora.drsolitaire.core.Card;
import com.obvora.drsolitaire.core.Slot;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Plays the host's part under Robolectric: starts GameActivity, gives its renderer a surface and
 * frames through the GL10 stand-in, and turns a script's lines into touches, keys and frame runs,
 * printing what the player would see after each. Run with
 * {@code mvn test -Dtest=Launcher -Dscript=FILE}; the tests drive it the same way.
 *
 * Script lines: {@code tap X Y}, {@code region ID_FIELD} (taps a hit region, e.g. toolbarHandle), {@code drag X1 Y1 X2 Y2}, {@code key NAME} (LEFT, RIGHT, UP, DOWN,
 * CENTER, BACK), {@code frames N}, {@code wait SECONDS}, {@code restart} (leave the app and start it
 * again), {@code opponent join NAME RATING FLAG|progress N|result R|rematch|leave} (the other side of an
 * online match); X and Y are screen pixels, 0,0 at the top left.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * frames() truncates one frame to 16 ms of clock, so a "second" of 60 frames advances the
     * clock by only 960 ms.
     */
    static final float FRAME_SECONDS = 1 / 60f;

    final GL10 gl = StubGl.create();
    int width = 480, height = 800;
    ActivityController<GameActivity> controller;
    GameActivity activity;

    /** Starts the activity on a surface of the given size; the title screen shows. */
    Launcher open(int width, int height) {
        this.width = width;
        this.height = height;
        // Robolectric's MediaPlayer prepares a clip only when it is told the clip's length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // The renderer gets a created and sized surface before any frame is drawn.
        activity.onSurfaceCreated(gl, null);
        activity.onSurfaceChanged(gl, width, height);
        return this;
    }

    /** Starts the activity and runs the intro to the table. */
    Launcher start(int width, int height) {
        open(width, height);
        // Three seconds of frames carry the intro through to the table (state 1).
        runSeconds(3);
        return this;
    }

    /** Leaves the app (pause, stop, destroy) and starts it again with the same saved preferences. */
    void restart() {
        controller.pause().stop().destroy();
        start(width, height);
    }

    SolitaireScreen screen() {
        return activity.screen;
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            // The clock advances before each frame, so time-driven code sees time pass.
            ShadowSystemClock.advanceBy(Duration.ofMillis((long) (FRAME_SECONDS * 1000)));
            activity.onDrawFrame(gl);
        }
    }

    void runSeconds(float seconds) {
        // Time is rounded to whole frames: 1 s gives 60 frames and 0.5 s gives 30.
        frames(Math.round(seconds / FRAME_SECONDS));
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.glView.dispatchTouchEvent(event);
        event.recycle();
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The press gets a frame of its own before the release. The 30 frames after the release
        // let the result play out.
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(30);
    }

    /** The hit region the screen keeps under an id field such as "toolbarHandle", or an array of them ("tableauIds", 0). */
    Slot region(String idField, int... index) {
        try {
            Field field = SolitaireScreen.class.getDeclaredField(idField);
            field.setAccessible(true);
            Object id = field.get(screen());
            // With an index the field must hold an int[], otherwise an Integer. The wrong shape
            // throws ClassCastException.
            return screen().board.regions[index.length > 0 ? ((int[]) id)[index[0]] : (Integer) id];
        } catch (ReflectiveOperationException e) {
            // An unknown field name is reported with the name it was given.
            throw new IllegalArgumentException(idField, e);
        }
    }

    /** Taps the middle of a hit region. */
    void tapRegion(String idField, int... index) {
        Slot region = region(idField, index);
        float[] at = pixels(region.x, region.y);
        tap(at[0], at[1]);
    }

    void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frames(1);
        for (int step = 1; step <= 10; step++) {
            // Ten equal steps; step 5 is the midpoint.
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10);
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frames(60);
    }

    void key(String name) {
        // DPAD names are tried first, so LEFT and CENTER map to DPAD keys. BACK has no DPAD code
        // and falls back to KEYCODE_BACK.
        int code = KeyEvent.keyCodeFromString("KEYCODE_DPAD_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN)
            code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        frames(1);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        frames(30);
    }

    /** Screen pixels of a board position (world units, the screen's own layout). */
    float[] pixels(float worldX, float worldY) {
        // The board is 450 units wide in portrait and 800 in landscape, scaled to the surface
        // width and centred. At 480×800 portrait, point (0, 0) lands at pixel (240, 400), and one
        // unit is about 1.07 px.
        float world = screen().portrait ? 450 : 800;
        return new float[] {(worldX + world / 2) * width / world, worldY * width / world + height / 2f};
    }

    static String card(Card card) {
        if (card == null)
            return "--";
        String name = "A23456789TJQK".charAt(card.rank) + "" + "SHDC".charAt(card.suit);
        // Face-down cards are shown in parentheses.
        return card.flipped ? name : "(" + name + ")";
    }

    /** What the player would see, one block of text. */
    String show() {
        SolitaireScreen screen = screen();
        SolitaireGame game = screen.game;
        // The array is indexed by screenState. States 6 to 9 have no name here.
        String[] names = {"title", "table", "online match", "won", "match result", "options", "", "", "", "", "exit dialog"};
        StringBuilder out = new StringBuilder("state " + screen.screenState + " (" + names[screen.screenState] + ")");
        // Before any deal there is no tableau, so only the state line is printed.
        if (game == null || game.tableau == null)
            return out.toString();
        out.append("  score ").append(game.score).append("  moves ").append(game.moves)
                .append("  time ").append((int) game.currentStats.timeBank)
                .append("  rating ").append(GameActivity.gameState.getRating()).append("  losses ").append(GameActivity.gameState.losses)
                .append("  streak ").append(GameActivity.gameState.streak)
                .append("\nstock ").append(game.stockAndWaste.size() - game.getWasteCount())
                .append("  waste ").append(game.getWasteCount() > 0 ? card(game.stockAndWaste.get(game.getWasteCount() - 1)) : "--")
                .append("  foundations");
        for (int i = 0; i < 4; i++)
            out.append(' ').append(game.getFoundationCount(i) > 0 ? card(game.foundations[i][game.getFoundationCount(i) - 1]) : "--");
        if (screen.noMovesLeft)
            out.append("\nno more hint");
        else if (screen.hintShowing)
            out.append("\nhint: draw from the stock (arrows blink)");
        else if (screen.hintIndex > 0 && screen.hintIndex <= screen.hintCount && screen.hintMoves[0].source != 16)
            out.append("\nhint: pile ").append(screen.hintMoves[0].source).append(" to pile ").append(screen.hintMoves[0].destination);
        if (screen.screenState == 2 || screen.screenState == 4)
            out.append("\nmatch vs ").append(game.otherStats.name).append("  own ").append(game.currentStats.foundationCards)
                    .append("  opponent ").append(screen.opponentCardCount).append("  rating change ").append(game.currentStats.ratingChange);
        for (int column = 0; column < 7; column++) {
            out.append("\n  ").append(column + 1).append(':');
            // Only rows below the column top are printed.
            for (int row = 0; row < game.getColumnTop(column); row++)
                out.append(' ').append(card(game.tableau[column][row]));
        }
        return out.toString();
    }

    /** The opponent's side of an online match, through the match server stand-in. */
    void opponent(String[] word) {
        switch (word[1]) {
            case "join": activity.matchServer.opponentJoins(word[2], Integer.parseInt(word[3]), Integer.parseInt(word[4])); break;
            case "progress": activity.matchServer.opponentProgress(Integer.parseInt(word[2])); break;
            case "result": activity.matchServer.opponentResult(Integer.parseInt(word[2])); break;
            case "rematch": activity.matchServer.opponentRequestsRematch(); break;
            case "leave": activity.matchServer.opponentLeaves(); break;
            default: throw new IllegalArgumentException("unknown opponent move: " + word[1]);
        }
        // The screen gets 30 frames to react to the opponent's message.
        frames(30);
    }

    void runLine(String line) {
        String[] word = line.trim().split("\\s+");
        switch (word[0]) {
            case "tap": tap(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
            case "drag": drag(Float.parseFloat(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3]), Float.parseFloat(word[4])); break;
            case "key": key(word[1].toUpperCase()); break;
            case "frames": frames(Integer.parseInt(word[1])); break;
            case "wait": runSeconds(Float.parseFloat(word[1])); break;
            case "restart": restart(); break;
            case "region": tapRegion(word[1]); break;
            case "opponent": opponent(word); break;
            default: throw new IllegalArgumentException("unknown script line: " + line);
        }
    }

    @Test
    public void run() throws Exception {
        // Surface size comes from the width and height system properties, defaulting to 480×800.
        start(Integer.getInteger("width", 480), Integer.getInteger("height", 800));
        System.out.println("> start\n" + show());
        String script = System.getProperty("script");
        if (script == null)
            return;
        for (String line : Files.readAllLines(Paths.get(script))) {
            // Blank lines and lines starting with # are skipped.
            if (line.isBlank() || line.startsWith("#"))
                continue;
            runLine(line);
            System.out.println("> " + line.trim() + "\n" + show());
        }
    }
}
