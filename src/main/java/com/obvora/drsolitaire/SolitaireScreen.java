/*
 * Runs a solitaire table on an OpenGL surface. Each frame, render() calls one update routine and
 * one draw routine, chosen by screenState, and setState switches states and turns on the hit
 * regions each state uses. onTouch maps pixels to world units for the HitRegionPool, while the
 * d-pad and pointer callbacks only set flags or move a cursor that the next frame consumes.
 * updateFrame turns region presses and clicks into moves on a SolitaireGame. That game keeps a log
 * of packed ints, which replayMoves can rebuild the board from; undo and saved-game loading both
 * depend on this. Hints are tried on the copy backupState and then played one animated step at a
 * time through dragPile.
 */
package com.obvora.drsolitaire;

import android.content.res.Resources;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.Rewards;
import app.TextCodec;
import app.framework.GLScreen;
import app.framework.GameHost;
import app.math.OverlapTester;
import app.math.RatingMath;
import app.math.Rectangle;
import app.render.DefaultDigitFont;
import app.render.DigitFont;
import app.render.FpsCounter;
import app.render.OrthoSetup;
import app.render.QuadBatch;
import app.render.TextRenderer;
import app.render.Texture;

import com.obvora.drsolitaire.core.Card;
import com.obvora.drsolitaire.core.HitRegionPool;
import com.obvora.drsolitaire.core.MoveAnimation;
import com.obvora.drsolitaire.core.Particle;
import com.obvora.drsolitaire.core.HintStep;
import com.obvora.drsolitaire.core.Slot;
import com.obvora.drsolitaire.core.TimedFlag;
import com.obvora.drsolitaire.core.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Full-screen GL screen of the card game; it draws the board, the piles, the status overlays and
 * the counters. Each draw helper opens and closes its own batches, so callers must not have a
 * batch open on another texture when they call one.
 *
 * Solitaire play screen: each frame animates the fades, the score and the shake, and turns touches
 * on stock, waste, foundations and tableau into moves. Pile numbers are 0-3 for foundations, 7-13
 * for tableau columns (column + 7), 15 for the waste and 16 for the stock.
 *
 * Screen that draws the solitaire HUD and sliding menu and turns raw touch events into board
 * coordinates. It is its own gesture listener, so fling and scroll deltas are collected alongside
 * the hit-region handling in onTouch.
 */
public class SolitaireScreen extends GLScreen implements View.OnTouchListener, GestureDetector.OnGestureListener {
    boolean autoMoveEnabled;
    /**
     * Where the keyboard cursor is headed. moveCursor and placeCursor always set it to the same
     * value as cursorX, and cursorTargetY to the same value as cursorY.
     */
    float cursorTargetX;
    private int toolbarGameButton;
    /**
     * The live game model. It stays null until initialize runs on the fourth intro frame, which is
     * why the input callbacks and moveCursorToRegion check it before doing anything.
     */
    SolitaireGame game;
    boolean timerEnabled;
    float cursorTargetY;
    private int toolbarNewGameButton;
    /**
     * Scratch model used by buildHintMoves. saveSnapshot overwrites its piles from game before the
     * search and again after every trial move, so each trial starts from the real board.
     */
    SolitaireGame backupState;
    /**
     * Selects d-pad play. render calls applyDpadMove and drawCursor only when this is set, and
     * setLayout switches to the landscape layout whenever portrait is asked for under it.
     */
    boolean tvMode;
    float scrollVelocitySpread;
    private int toolbarUndoButton;
    Vector2 touchPoint;
    boolean cardDealPending;
    float scrollOffsetSpread;
    private int toolbarHintButton;
    Vector2 dragPoint;
    float scrollVelocityTower;
    private int toolbarOptionButton;
    int selectedCardBack;
    GestureDetector gestureDetector;
    float scrollOffsetTower;
    private int panelCloseButton;
    /**
     * Region ids of the four foundations in the HitRegionPool, acquired in initialize. Index 0 to
     * 3 is the same foundation number the game and the hint steps use.
     */
    int[] foundationIds;
    StringBuffer logBuffer;
    float scrollVelocityWide;
    private int optionsCloseButton;
    /**
     * Region ids of the seven tableau columns. columnOfSlot searches this array to turn a region
     * id back into a column number.
     */
    int[] tableauIds;
    float scrollOffsetWide;
    private int drawOneButton;
    /**
     * Region id of the stock in the pool. This is not the pile number the stock has in logged
     * moves and hint steps.
     */
    int stockPile;
    float menuSlide;
    private int drawThreeButton;
    /**
     * Region id of the waste pile. layoutWastePile moves it onto the top fanned card, so the
     * cursor and drop tests follow the fan.
     */
    int wastePile;
    boolean particleRunning;
    float menuSlideTarget;
    private int orientationAutoButton;
    /**
     * For each column and row, the vertical distance of that card from the column's first card.
     * computeOffsets fills it, adding 27 for each face-up card above and 8.1 for each face-down
     * one.
     */
    float[][] cardOffsets;
    boolean particleLaunched;
    float hintTimer;
    private int orientationPortraitButton;
    /**
     * Animation for whatever card or run is moving: player drags, taps, auto-complete moves, undo
     * playback and hint steps. All of them reset and restart this one object, so starting a new
     * move discards the one in progress.
     */
    MoveAnimation dragPile;
    boolean hintShowing;
    int hintSource;
    private int orientationLandscapeButton;
    /**
     * A second animation, started alongside dragPile for stock, waste and undo moves. drawBoard
     * reads its effect and time to slide the fanned waste cards.
     */
    MoveAnimation animPile;
    int hintTarget;
    private int optionsScrollArea;
    /**
     * Two sides of 300 particles each for the win and match-result fireworks. They are allocated
     * once in initialize and reused through resetParticles.
     */
    Particle[][] particles;
    int resultToSend;
    boolean hintActive;
    String[] gameModeNames;
    int dialogChoice;
    boolean tutorialShown;
    boolean adsRemoved;
    String[] drawModeNames;
    int stockCount;
    boolean dirty;
    boolean signInPrompted;
    /**
     * Fixed pool of 20 hint steps. hintCount says how many are filled, and hintIndex says how many
     * have been played by playHintStep.
     */
    HintStep[] hintMoves;
    long lastTouchTime;
    boolean saveRequested;
    boolean leaderboardRequested;
    int hintCount;
    String statusText;
    /**
     * Set together with autoCompleteDone by checkAutoComplete. While set, updateFrame raises the
     * player's foundation counter one card per idle frame.
     */
    boolean autoCompleteReady;
    boolean achievementsRequested;
    int hintIndex;
    int selectedIndex;
    /**
     * True while auto-complete runs. autoMove plays moves only while it is set, and isBoardIdle
     * reports the board busy, which blocks player input.
     */
    boolean autoCompleteDone;
    boolean shareRequested;
    public String wonDealCode;
    int drawMode;
    boolean celebrationStarted;
    boolean rateRequested;
    public boolean wonDealPending;
    int gameMode;
    boolean scoreCounting;
    boolean cursorPressed;
    int frameCount;
    /**
     * When false, updateFrame returns before reading any pile input, which freezes the board after
     * a win or a finished saved game.
     */
    boolean boardActive;
    /**
     * Region id the keyboard cursor sits on. moveCursor writes it last, so while moveCursor runs
     * the field still holds the previous slot.
     */
    int cursorSlot;
    String matchDeal;
    /**
     * App entries for the exit dialog grid, each a logo index paired with a name. setState(10)
     * shuffles the list every time the dialog opens.
     */
    ArrayList<Pair<Integer, String>> moreApps;
    /**
     * Row inside the focused tableau column that the keyboard cursor points at. It is kept between
     * 0 and the column's last card.
     */
    int cursorDepth;
    /**
     * True while the Game or New Game popup panel is open. togglePopup flips it and swaps which
     * regions are active.
     */
    boolean menuShown;
    float[] menuItemOffsets;
    float cursorX;
    boolean allowEmptyDrop;
    String timeText;
    float cursorY;
    /**
     * Current screen state read by render: 0 intro, 1 table, 2 match, 3 win result, 4 match
     * result, 5 options and 10 exit dialog.
     */
    int screenState;
    String scoreText;
    float cursorAlpha;
    /**
     * State held before the last setState call. The exit dialog's No button returns to it.
     */
    int previousState;
    String[] levelNames;
    float bannerHeight;
    String[] themeNames;
    /**
     * Vertical position of the result banner and its scores. resetParticles starts it 120 beyond
     * -halfHeight, and updateFireworks eases it to -20 and then settles it at -40.
     */
    float bannerY;
    int dealNumber;
    String movesText;
    int opponentPrevCount;
    float touchStartX;
    String bestTimeText;
    int dealCount;
    boolean storeRequested;
    /**
     * Per-frame time step used by animations and fades. render sets it from the measured fps once
     * the rate reaches 55, so steps stay even.
     */
    float frameDelta;
    String bestScoreText;
    /**
     * Number of firework bursts each of the two sides has fired. updateFireworks stops launching
     * at 4 and stops updating particles at 5.
     */
    int[] burstCounts;
    boolean paused;
    String winsText;
    boolean particlesFresh;
    boolean soundOn;
    /**
     * Seconds since the last setState. The overlays use it as their fade and reveal clock.
     */
    float stateTime;
    private int closeButton;
    boolean musicOn;
    /**
     * Eased back toward 1.2 by updateFrame each frame. onFling sets it to the vertical fling
     * velocity and resetBoard sets it to 1.
     */
    float accelX;
    private int menuButtonId;
    float particleTime;
    float touchStartY;
    private int achievementSlot;
    /**
     * Seconds each side has accumulated toward its next firework burst, reset after every launch.
     */
    float[] burstTimers;
    boolean showLeaderboardRequested;
    private int leaderboardSlot;
    float ownCounterTime;
    boolean onlineMatchRequested;
    private int onlineMatchSlot;
    float opponentCounterTime;
    boolean searchingForMatch;
    private int channelMatchSlot;
    float scoreDisplay;
    boolean orientationOrRematchRequested;
    private int randomDealSlot;
    float timeDisplay;
    boolean leaveMatchRequested;
    float scrollY;
    private int winningDealSlot;
    float tapTimer;
    boolean vibrationOn;
    /**
     * Slide fraction of the popup panel: 0 shows it in place and 1 pushes it 360 units away.
     * updateFrame eases it each frame according to menuShown.
     */
    float popupSlide;
    private int leftButton;
    /**
     * True while drawCardCounters plays the flip animation on the player's foundation counter.
     */
    boolean ownCounterAnimating;
    boolean autoCompleteOn;
    private int rightButton;
    boolean scoreDirty;
    boolean leftHanded;
    private int musicButton;
    boolean opponentCounterAnimating;
    boolean showTimer;
    float dragStartX;
    private int soundEffectsButton;
    boolean statsDirty;
    boolean showScore;
    float dragStartY;
    private int moreAppsButton;
    int ownPrevCount;
    boolean showMoves;
    float dragX;
    private int signOutButton;
    /**
     * Latest foundation count received for the opponent. updateFrame walks the displayed count
     * toward it.
     */
    int opponentCardCount;
    boolean channelMatchRequested;
    float dragY;
    private int signInButton;
    int[] rankThresholds;
    boolean introDone;
    private int resetStatsButton;
    boolean resultPending;
    float flingDistanceX;
    private int exitYesButton;
    boolean timeoutPending;
    float flingDistanceY;
    private int exitNoButton;
    boolean quitRequested;
    float optionsScrollSpeed;
    int moreAppsGrid;
    boolean rotationLocked;
    float optionsScrollMin;
    private int toolbarHandle;
    /**
     * Chooses the 450-wide portrait world or the 800-wide landscape world. setLayout, onTouch and
     * most draw routines branch on it.
     */
    boolean portrait = true;
    /**
     * Frames counted in the intro. Assets load on the third frame and initialize runs on the
     * fourth.
     */
    int introFrame = 0;
    boolean settingsLoaded = false;
    TimedFlag timedFlag = null;
    GameActivity activity;
    HitRegionPool board;
    OrthoSetup camera;
    QuadBatch batch;
    DigitFont numberBatch;
    float bgScale;
    float baseWidth;
    /**
     * Half the world width: 225 in portrait and 400 in landscape, with the world centred on 0.
     */
    float halfWidth;
    float screenHeight;
    /**
     * Half the world height. It follows the screen's aspect ratio, so it differs from device to
     * device.
     */
    float halfHeight;
    /**
     * Screen height in pixels divided by 800. onTouch multiplies it by 7 to get the drag slop.
     */
    float touchSlopScale;
    /**
     * World height over a reference of 800 in portrait or 450 in landscape. handleFling scales its
     * fling thresholds by it.
     */
    float heightScale;
    TextRenderer textBatch;


    /**
     * Slide of the options panel, where 0 is fully shown. drawOptions shifts the panel by
     * optionsSlide times screenHeight, and render eases it back to 1 on the table.
     */
    float optionsSlide;
    float baseY;

    // UI state
    boolean isAnimDone;

    // State flags
    boolean settingsChanged, signInRequested, saveStateRequested, signOutRequested, bounce;

    /**
     * How far the options list has scrolled, kept between 0 and -optionsScrollMin. scrollY is set
     * to its negation each frame.
     */
    float optionsScrollDistance;
    /**
     * musicKnob and soundKnob run from 0 to 1 and slide the toggle knobs. optionsDragAnchor holds
     * the resting scroll distance so that the next drag starts from it.
     */
    float musicKnob, optionsDragAnchor;
    float soundKnob;
    boolean dragActive;
    String[] labels;
    String message2;

	float touchX;
	float touchY;
	/**
	 * Offsets between the touch point and a grabbed card's position, one pair per source (tableau,
	 * foundation, waste). Held cards are drawn at the touch point minus these offsets.
	 */
	float tableauGrabX;
	Rectangle slotBounds;
	float tableauGrabY;
	Rectangle heldCardBounds;
	float foundationGrabX;
	/**
	 * Which popup is open. 1 activates the channel match, achievement and leaderboard slots; 2
	 * activates the random deal, winning deal and online match slots; -1 activates none of them.
	 */
	int popupKind;
	float foundationGrabY;
	float wasteGrabX;
	float wasteGrabY;
	/**
	 * True while updateFrame is applying the queued undos that undo set up, one per idle frame.
	 */
	boolean autoUndoing;
	/**
	 * Set by onDpadLeft. applyDpadMove treats it as a left move. If it is still set when
	 * updateFrame runs, updateFrame treats it as a hint request.
	 */
	boolean hintRequested;
	/**
	 * Set by onDpadRight. applyDpadMove treats it as a right move. If it is still set when
	 * updateFrame runs, updateFrame treats it as an undo request.
	 */
	boolean undoRequested;
	/**
	 * Pending d-pad up and down moves. applyDpadMove clears each one after moving the cursor.
	 */
	boolean dpadUpPending;
	boolean dpadDownPending;
	/**
	 * Whether the toolbar is open. toggleToolbar flips it and moves the handle region 58 units.
	 */
	boolean toolbarShown;
	boolean celebrating;
	boolean touchEnabled;
	float viewTop;
	private int spareButtonId;
	boolean inputLocked;
	float viewWidth;
	float viewHeight;
	float[] effectValues;
	boolean autoPlaying;
	float animationTime;
	boolean dialogVisible;
	boolean menuVisible;
	float viewLeft;
	float viewScale;
    /**
     * Horizontal jitter of plus or minus 1.5 applied to the shaken pile while shaking is set.
     */
    float shakeOffset;
    /**
     * Pile being shaken, in the numbering used for moves, or -1 when none. shakeIndex is the first
     * card of the shaken run.
     */
    int shakePile;
    int shakeIndex;
    boolean shaking;
    /**
     * Two-digit strings from 00 to 60, used by the clocks on the HUD and the result screens.
     */
    String[] digits;
    boolean noMovesLeft;
    String[] messageLines;
    String titleText;
    String subtitleText;
    boolean gameOver;
    boolean initialized;
    float[] slotPositions;
    private int pressedSlot;
    float scrollX;
    boolean autoFlip;
    boolean drawThree;
    /**
     * When true, drawBoard draws only the empty slots and no cards.
     */
    boolean isAnimating = false;
    float screenWidth;
    float originX;
    float originY;
	/**
	 * Slide positions of the three rows in the exit dialog's app grid. They are reset to 0 on
	 * entry and eased toward 600.
	 */
	float[] animValues;
	float dragOffset;
	String[] menuTexts;
	boolean matchEnded;

	/**
	 * Set to 1 by reportMatchProgress when the player's foundation count changed or the game was
	 * won.
	 */
	int progressPending;
	int ownFoundationCount;
	String hintText;
	int[] columnOffsets;
	boolean inMotion;
	boolean hasExtra;
	private int animId;
	float[] numStats;
	private int layerHeight;
	boolean pressed;
	boolean ownCountRose;
	boolean busy;

	float cardWidth;
   float scale;
   float timer;
   /**
    * Pending match start requests. render calls startMatch once for any positive value and clears
    * it.
    */
   int matchStartPending;
   String[] numberLabels;
   String playerName;
   String hint;
   String fontName;
   boolean animating;
   float fadeTime;
   float accelY;
   boolean soundEnabled;
   /**
    * True after a touch or pointer release, until the next press or move. While it is set,
    * updateFrame drops or returns held cards.
    */
   boolean dragging;
   int[] particleAngles;
   boolean moved;
    boolean gamePaused;
    float dealTimer;
    boolean unrankedGame;
    int dealCounter;
    int selectedColumn;
    boolean deckDoubleTap;
    boolean deckTapped;
    long newRating;
    int selectedRow;
    int dragSource;
    String messageText;
    float messageTimer;
    int nextState;
    /**
     * Frame time capped at 0.1 seconds. Timers that must not jump after a stall use it.
     */
    float clampedDelta;
    int deckIndex;
    boolean ratingSubmitPending;
    /**
     * Seconds since the toolbar was last toggled. drawScene slides the HUD during its first 0.058.
     */
    float toolbarAnimTime;
    boolean winShown;
    boolean loseShown;
    /**
     * Seconds the match search overlay has been running. drawMatchSearch stages its fade, growth
     * and move by this value.
     */
    float searchOverlayTime;
    boolean searchCancelled;
    boolean particlesReady;
    boolean resumed;
    float targetX;
    float targetY;
    boolean layoutDone;
    float yOffset;
    FpsCounter frameCounter;
    float elapsedTime;
    boolean autoPlay2;
    int titleAppIndex;
    float[] layoutValues;
    String advertisedAppName;

    float dragOffsetY, dealOffset, fallSpeed2;
    boolean rewardPending;
    private int menuOptionsSlot;

    float lastX;
    /**
     * Set once a drag moves beyond the slop. Until then onTouch keeps touchX and touchY at the
     * press point.
     */
    boolean hasMoved;
    private int menuButtonSlot;
    float flingStartY;
    float hintStartY;
    boolean loaded;
    float halfLength2;
    float dragOffsetY2;
    private int menuButton;
    boolean scoreIncreasing;
    float[] offsets;
	float shakeTime;
	boolean gameOverShown;
	private int selectedMenu;
	float menuAlpha;
	boolean showTime;
	float menuOffset;
	boolean menuOpen;
	boolean dialogOpen;
	boolean statsOpen;
	float dialogAlpha;
	boolean settingsOpen;
	boolean helpOpen;

    /**
     * Builds the renderers and fixes the portrait world at 450 units wide before any game exists.
     * The game, regions and assets come later from updateIntro, so everything here has to work
     * while game is still null.
     */
    public SolitaireScreen(GameHost gameContext) {
        super(gameContext);
        activity = (GameActivity) gameContext;
        board = new HitRegionPool();
        (camera = new OrthoSetup(glGraphics)).setOrtho225();
        batch = new QuadBatch(glGraphics, 150);
        numberBatch = new DefaultDigitFont(batch);
        frameCounter = new FpsCounter();
        bgScale = 0.0F;
        portrait = true;
        GL10 gl = glGraphics.getGl();
        int width = glGraphics.getWidth();
        int height = glGraphics.getHeight();
        baseWidth = 450.0F;
        halfWidth = baseWidth / 2.0F;
        // world height keeps the screen's aspect ratio at a fixed width of 450
        float worldHeight = height * 450 / width;
        screenHeight = worldHeight;
        halfHeight = worldHeight / 2.0F;
        float heightF = height;
        // Relates pixel height to 800. On a 1600-pixel screen it is 2, so onTouch's slop of
        // touchSlopScale times 7 becomes 14.
        touchSlopScale = heightF / 800.0F;
        heightScale = worldHeight / 800.0F;
        // Text is created with a scale of 800 over the pixel height, so a 1600-pixel screen gives
        // 0.5.
        textBatch = new TextRenderer(glGame, batch, 800.0F / heightF);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        // The source colour is added unscaled and the destination is scaled by one minus source
        // alpha, the usual blend for premultiplied-alpha textures. onResume repeats these three GL
        // calls.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // State 0 runs the intro. Its setState branch only picks a title entry and touches no game
        // or region, which is why it can be entered before initialize has created them.
        setState(0);
    }

    /**
     * Draws the d-pad pointer sprite just off cursorX and cursorY: sprite 7 while a pointer press
     * is held, sprite 6 otherwise. Nothing is drawn before a game exists or during the intro.
     */
    private void drawCursor() {
        SolitaireGame current = game;
        if (current == null) {
            return;
        }
        if (screenState == 0) {
            return;
        }
        // On the waste, depth is the waste count minus one, clamped to 0..2. The two depth terms
        // cancel, leaving the waste region's x, which layoutWastePile has already shifted 23 units
        // per extra shown card.
        if (cursorSlot == wastePile) {
            int depth = current.getWasteCount() - 1;
            if (depth > 2) {
                depth = 2;
            } else if (depth < 0) {
                depth = 0;
            }
            cursorX = board.regions[wastePile].x - depth * 23.0F + depth * 23;
        }
        batch.bind(GameAssets.uiTexture);
        batch.appendScaled(cursorX + 18.0F, cursorY + 15.0F, 0.3F, 0.3F, GameAssets.uiRegions[cursorPressed ? 7 : 6]);
        batch.flush();
    }

    /**
     * Maps a rating to an index into levelNames. Below 2000 gives 0, above 24000 gives 12, and
     * anything else gives rating / 2000, so 5000 gives 2 and 24000 gives 12. The result always
     * falls within the 13 names.
     */
    private int getLevel(int value) {
        if (value < 2000) {
            return 0;
        }
        if (value > 24000) {
            return 12;
        }
        return value / 2000;
    }

    /**
     * Readies the fireworks for a new result screen. It stops every particle, zeroes both burst
     * counters and timers, and parks bannerY 120 beyond -halfHeight so updateFireworks can ease it
     * in.
     */
    private void resetParticles() {
        particleRunning = false;
        particleLaunched = false;
        particleTime = 0.0F;
        particlesFresh = true;
        bannerY = -halfHeight - 120.0F;
        float[] burstTimers = this.burstTimers;
        burstTimers[1] = 0.0F;
        burstTimers[0] = 0.0F;
        int[] burstCounts = this.burstCounts;
        burstCounts[1] = 0;
        burstCounts[0] = 0;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 300; j++) {
                particles[i][j].reset();
            }
        }
    }

    private void selectExitNoButton() {
        moveCursorToRegion(exitNoButton);
    }

    // moves the keyboard cursor onto the given slot; direction 0 steps down, 1 steps up
    private void moveCursor(float x, float y, int slot, int direction) {
        // Does nothing outside tvMode or before a game exists. For a tableau column it picks
        // cursorDepth and lets placeCursor compute the position. For any other region it jumps
        // straight to x and y and clears the three scroll offsets and velocities.
        if (!tvMode) {
            return;
        }
        if (game == null) {
            return;
        }
        int column = columnOfSlot(slot);
        if (column != -1) {
            int columnSize = game.getColumnTop(column);
            // Entering a different column resets the depth: to the first face-up card in the plain
            // layout, or to the last card in the spread, tower and wide layouts. An empty column
            // clamps the depth to 0.
            if (cursorSlot != slot) {
                SolitaireGame current = game;
                cursorDepth = !current.spreadMode && !current.towerMode && !current.wideMode ? findFaceUpIndex(column) : columnSize - 1;
                if (cursorDepth < 0) {
                    cursorDepth = 0;
                }
            }
            SolitaireGame current = game;
            if (!current.spreadMode && !current.towerMode && !current.wideMode) {
                if (direction == 0) {
                    // Stepping down past the last card leaves the column, going to the panel close
                    // button while a popup is open or to the toolbar handle otherwise. That call
                    // sets cursorSlot itself, hence the early return.
                    if (++cursorDepth >= columnSize) {
                        moveCursorToRegion(menuShown ? panelCloseButton : toolbarHandle);
                        return;
                    }
                } else if (direction == 1) {
                    // Stepping up from the first row wraps to the last card; with three cards,
                    // depth 0 becomes -1 and then 2. An empty column gives -1 again, which is
                    // clamped to 0.
                    if (--cursorDepth < 0 && (cursorDepth = columnSize - 1) < 0) {
                        cursorDepth = 0;
                    }
                    Card[][] tableau = current.tableau;
                    Card[] cards = tableau[column];
                    int depth = cursorDepth;
                    // a face-down card cannot be picked, jump to the bottom card
                    if (cards[depth] != null && !tableau[column][depth].flipped) {
                        cursorDepth = columnSize - 1;
                    }
                }
            }
            placeCursor(slot, column);
        } else {
            scrollVelocityTower = 0.0F;
            scrollVelocityWide = 0.0F;
            scrollVelocitySpread = 0.0F;
            scrollOffsetTower = 0.0F;
            scrollOffsetWide = 0.0F;
            scrollOffsetSpread = 0.0F;
            cursorX = x;
            cursorTargetX = x;
            cursorY = y;
            cursorTargetY = y;
        }
        cursorSlot = slot;
    }

    /**
     * Deals a fresh game with no counter reset and no full flag, passing an empty label to
     * newGame.
     */
    private void dealNewGame() {
        resetBoard(false, true, false);
    }

    /**
     * Stops all running and queued animations. A reset also clears the counters. Only a new deal
     * passes the matchDeal along, and a layout-only reset passes an empty label.
     */
    private void resetBoard(boolean reset, boolean deal, boolean full) {
        // Re-enables board input and parks the popup slide at 1. accelX restarts at 1, from where
        // updateFrame eases it back to 1.2.
        boardActive = true;
        popupSlide = 1.0F;
        accelX = 1.0F;
        opponentPrevCount = 0;
        dirty = false;
        autoCompleteReady = false;
        autoCompleteDone = false;
        // Both animations and any hint are cleared before dealing, so nothing from the previous
        // deal keeps moving over the new layout.
        dragPile.reset();
        animPile.reset();
        resetHints();
        if (reset) {
            opponentCounterAnimating = false;
            ownCounterAnimating = false;
            opponentCounterTime = 0.0F;
            ownCounterTime = 0.0F;
            opponentCardCount = 0;
            ownPrevCount = 0;
            opponentPrevCount = 0;
        }
        if (deal) {
            game.newGame(reset, true, full, reset ? matchDeal : "");
        }
    }

    private boolean isBoardIdle() {
        // The board is idle only when auto-complete is not running and no stock draws or undos are
        // queued. Every input handler in updateFrame checks this before acting.
        if (!autoCompleteDone) {
            SolitaireGame current = game;
            if (current.pendingDraws == 0 && current.pendingUndos == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true whenever the model reports a win, whatever the state. On the table it opens the
     * win screen and records the won deal code. In a match it queues result 4 for sending and ends
     * the match with result 5, which finishGame counts as a win.
     */
    private boolean checkGameWon() {
        if (game.isGameWon()) {
            int state = screenState;
            if (state == 1) {
                showWinScreen();
                wonDealCode = game.dealCode;
                wonDealPending = true;
            } else if (state == 2) {
                resultToSend = 4;
                resultPending = true;
                finishGame(5);
            }
            return true;
        }
        return false;
    }

    /**
     * Plays the next hint step only while dragPile is idle, so the steps run one after another as
     * each animation ends. hintIndex advances only after a step has started, and nothing happens
     * once all hintCount steps have played.
     */
    private void playHintStep() {
        int step = hintIndex;
        if (step == hintCount) {
            return;
        }
        MoveAnimation drag = dragPile;
        if (drag.active) {
            return;
        }
        HintStep[] steps = hintMoves;
        // stackIndex is the card's index in its source pile. A nonzero landOffset lands the card
        // one 27-unit step beyond the destination's last card instead of on it.
        int source = steps[step].source;
        int destination = steps[step].destination;
        int stackIndex = steps[step].stackIndex;
        int landOffset = steps[step].landOffset;
        if (source == 15) {
            // card leaving the waste pile
            if (destination >= 4) {
                Log.e("Error", hintIndex + "  " + destination + "  " + landOffset);
                destination -= 7;
                Slot[] regions = board.regions;
                Slot src = regions[wastePile];
                Slot dest = regions[tableauIds[destination]];
                dragPile.reset();
                dragPile.cards.add(game.stockAndWaste.get(stackIndex));
                // dest.y + dest.halfH - 40 is the y of the column's last card, because
                // layoutTableau sets both y and halfH from half that card's offset. With an offset
                // of 54 the centre is anchor + 27, halfH is 67, and the sum is anchor + 54.
                float destY = dest.y + dest.halfH - 40.0F + (landOffset != 0 ? 27.0F : 0.0F);
                dragPile.start(src.x, src.y, dest.x, destY, 527);
            } else {
                Slot[] regions = board.regions;
                Slot src = regions[wastePile];
                Slot dest = regions[foundationIds[destination]];
                drag.reset();
                dragPile.cards.add(game.stockAndWaste.get(stackIndex));
                dragPile.start(src.x, src.y, dest.x, dest.y, 524);
            }
        } else if (source == 16) {
            // card drawn from the stock onto the waste pile
            Slot[] regions = board.regions;
            Slot src = regions[stockPile];
            Slot dest = regions[wastePile];
            SolitaireGame current = game;
            // A stock hint animates only when wasteOffset is positive. The card at index
            // wasteCount slides from the stock to the next fan position, x = base + 23 ×
            // min(wasteCount, 2), matching layoutWastePile's bases of 71.43 in portrait and
            // halfWidth - 116 in landscape.
            if (current.wasteOffset > 0) {
                int wasteCount = current.getWasteCount();
                int shown = 0;
                if (wasteCount > 2) {
                    shown = 2;
                } else if (wasteCount >= 0) {
                    shown = wasteCount;
                }
                dragPile.reset();
                dragPile.cards.add(game.stockAndWaste.get(wasteCount));
                if (!portrait) {
                    dragPile.start(src.x, src.y, halfWidth - 116.0F + shown * 23.0F, dest.y, 516);
                } else {
                    dragPile.start(src.x, src.y, shown * 23.0F + 71.42856F, dest.y, 516);
                }
            }
        } else {
            // Any other source below 7 would be a foundation, which buildHintMoves never records.
            // The call returns before hintIndex advances.
            if (source < 7) {
                return;
            }
            source -= 7;
            if (destination >= 4) {
                // tableau to tableau: the whole run below stackIndex moves
                destination -= 7;
                Slot[] regions = board.regions;
                int[] ids = tableauIds;
                Slot src = regions[ids[source]];
                Slot dest = regions[ids[destination]];
                drag.reset();
                // The moving run is every card from stackIndex to the first empty row, bounded by
                // the 20-row column arrays.
                for (int i = 0; i < 20; i++) {
                    int depth = stackIndex + i;
                    if (depth >= 20) {
                        break;
                    }
                    Card[][] tableau = game.tableau;
                    if (tableau[source][depth] == null) {
                        break;
                    }
                    dragPile.cards.add(tableau[source][depth]);
                }
                float destY = dest.y + dest.halfH - 40.0F + (landOffset != 0 ? 27.0F : 0.0F);
                // The start y is src.y - halfH + 40 plus the card's offset. That works out to the
                // column anchor plus cardOffsets for that row, which is where drawBoard draws the
                // card.
                dragPile.start(src.x, src.y - src.halfH + 40.0F + cardOffsets[source][stackIndex], dest.x, destY, 577);
            } else {
                Slot[] regions = board.regions;
                Slot src = regions[tableauIds[source]];
                Slot dest = regions[foundationIds[destination]];
                drag.reset();
                dragPile.cards.add(game.tableau[source][stackIndex]);
                dragPile.start(src.x, src.y - src.halfH + 40.0F + cardOffsets[source][stackIndex], dest.x, dest.y, 574);
            }
        }
        hintIndex++;
    }

    /**
     * Restores the game kept in GameActivity.gameState.notation when it holds a non-empty deal: it
     * deals that exact order and replays the saved move log. Returns false when nothing is saved,
     * so the caller deals a new game instead.
     */
    private boolean loadSavedGame() {
        MoveLog saved = GameActivity.gameState.notation;
        if (saved != null) {
            String label = saved.deal;
            if (label != null && !label.isEmpty()) {
                // The board is reset without dealing. newGame is then called directly with an
                // empty label, and loadDeal replaces its order with the saved one.
                resetBoard(false, false, false);
                game.newGame(false, false, false, "");
                SolitaireGame current = game;
                PlayerStats stats = current.currentStats;
                MoveLog source = GameActivity.gameState.notation;
                stats.timeBank = source.time;
                MoveLog log = current.moveLog;
                log.size = source.size;
                current.loadDeal(log.deal = source.deal);
                int[] entries = GameActivity.gameState.notation.entries;
                MoveLog target = game.moveLog;
                // Only size entries are copied into the live log. replayMoves then rebuilds every
                // pile from them, so saved entries must use the same packed form that replayMoves
                // decodes.
                System.arraycopy(entries, 0, target.entries, 0, target.size);
                replayMoves(game.moveLog.size);
                game.setMoves(GameActivity.gameState.notation.moveCount);
                // A saved game that is already won is shown, but boardActive is set false, so
                // updateFrame ignores board input until a new deal.
                if (game.isGameWon()) {
                    boardActive = false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Undoes the last logged move. The animation is built first because buildMoveAnimation reads
     * the entry and card positions from the board as it stands before the undo. Replaying all but
     * the last entry then rebuilds the piles, and both layouts are refreshed to match.
     */
    private void undoMove(boolean applyPenalty) {
        int index = game.moveLog.size - 1;
        if (index >= 0) {
            buildMoveAnimation(index);
            replayMoves(game.moveLog.size - 1);
            layoutTableau();
            layoutWastePile();
            // applyPenalty counts the undo as a move. The queued three-card undos pass false and
            // are counted once, when their queue empties.
            if (applyPenalty) {
                game.incrementMoves();
            }
        }
    }

    // puts the cursor on the card at cursorDepth of the given column
    private void placeCursor(int slot, int column) {
        // In the plain layout the cursor goes to the middle of the visible strip of the card at
        // cursorDepth: from the card's top edge to the next card's top, or to the card's centre
        // for the last card. With offsets 0 and 27, it lands 13.5 past the first card's top.
        int columnSize = game.getColumnTop(column);
        int lastIndex = columnSize - 1;
        int lastDepth = lastIndex < 0 ? 0 : lastIndex;
        Slot region = board.regions[slot];
        SolitaireGame current = game;
        boolean spreadMode = current.spreadMode;
        if (!spreadMode && !current.towerMode && !current.wideMode) {
            float y = region.y;
            float height = region.halfH;
            float[][] offsets = cardOffsets;
            int depth = cursorDepth;
            float top = y - height + offsets[column][depth];
            float bottom = y + height - 40.0F;
            if (depth < lastIndex) {
                depth++;
                bottom = y - height + offsets[column][depth];
            }
            float half = (bottom - top) * 0.5F;
            cursorTargetX = cursorX = region.x;
            cursorTargetY = cursorY = top + half;
        } else {
            // In the spread, tower and wide layouts, a column other than activeRow is marked one
            // 27-unit step past its last card, shifted by that layout's scroll. The active row
            // instead uses a line at -halfHeight + 60 plus the spread scroll and the last card's
            // offset.
            cursorTargetX = cursorX = region.x;
            int activeRow = current.activeRow;
            float targetY;
            if (activeRow != column && columnSize > 0) {
                float scroll = 0.0F;
                if (spreadMode) {
                    scroll = scrollOffsetSpread;
                } else if (current.wideMode) {
                    scroll = scrollOffsetWide;
                } else if (current.towerMode) {
                    scroll = scrollOffsetTower;
                }
                targetY = region.y + region.halfH - 40.0F + 27.0F + scroll;
            } else {
                if (lastDepth == 0) {
                    cursorTargetY = cursorY = -halfHeight + 60.0F + scrollOffsetSpread;
                    return;
                }
                targetY = -halfHeight + 60.0F + scrollOffsetSpread + cardOffsets[column][lastDepth];
            }
            cursorY = targetY;
            cursorTargetY = targetY;
        }
    }

    /**
     * Places the options buttons at fixed heights in a scrolling list. optionsScrollMin is the
     * screen height minus the list length (1340, or 1060 in tvMode) and never exceeds 0: an
     * 800-high screen gives -540, so the list can scroll by 540.
     */
    private void layoutOptionButtons() {
        optionsScrollMin = Math.min(0.0F, screenHeight - (tvMode ? 1060.0F : 1340.0F));
        float scroll = this.scrollY;
        float minScroll = this.optionsScrollMin;
        if (scroll < minScroll) {
            scroll = minScroll;
        } else if (scroll > 0.0F) {
            scroll = 0.0F;
        }
        // Each y is -halfHeight + a fixed position + scroll, so a scroll of -540 moves every row
        // by 540. The sign-in and sign-out buttons share one spot, and updateOptions keeps only
        // one of them active.
        board.configureRegion(musicButton, 1, -1, halfWidth - 60.0F, -this.halfHeight + 580.0F + scroll, 70.0F, 30.0F, false);
        board.configureRegion(soundEffectsButton, 1, -1, halfWidth - 60.0F, -this.halfHeight + 640.0F + scroll, 70.0F, 30.0F, false);
        board.configureRegion(drawOneButton, 1, -1, halfWidth - 70.0F, -this.halfHeight + 800.0F + scroll, 50.0F, 30.0F, false);
        board.configureRegion(drawThreeButton, 1, -1, halfWidth - 70.0F, -this.halfHeight + 860.0F + scroll, 50.0F, 30.0F, false);
        // The orientation rows exist only outside tvMode, matching setLayout, which always uses
        // landscape in tvMode.
        if (!tvMode) {
            board.configureRegion(orientationAutoButton, 1, -1, halfWidth - 70.0F, -this.halfHeight + 1020.0F + scroll, 50.0F, 30.0F, false);
            board.configureRegion(orientationPortraitButton, 1, -1, halfWidth - 70.0F, -this.halfHeight + 1080.0F + scroll, 50.0F, 30.0F, false);
            board.configureRegion(orientationLandscapeButton, 1, -1, halfWidth - 70.0F, -this.halfHeight + 1140.0F + scroll, 50.0F, 30.0F, false);
        }
        float halfHeight = this.halfHeight;
        float bottomY = tvMode ? -halfHeight + 1000.0F + scroll : -halfHeight + 1280.0F + scroll;
        board.configureRegion(signInButton, 1, -1, -halfWidth + 80.0F, bottomY, 30.0F, 30.0F, false);
        board.configureRegion(signOutButton, 1, -1, -halfWidth + 80.0F, bottomY, 30.0F, 30.0F, false);
        board.configureRegion(resetStatsButton, 1, -1, halfWidth - 80.0F, bottomY, 30.0F, 30.0F, false);
        board.configureRegion(moreAppsButton, 1, -1, 0.0F, bottomY, 30.0F, 30.0F, false);
    }

    /**
     * Plays sound 8 and enters state 3. setState(3) then activates the two result buttons, puts
     * the cursor on the left one and restarts the fireworks.
     */
    private void showWinScreen() {
        GameAssets.playSound(8);
        setState(3);
    }

    /**
     * The left button deals a new game and returns to the table. The right button returns to the
     * table with boardActive false, so the won layout stays on screen without accepting moves.
     * Both set cardDealPending.
     */
    private void updateWinScreen() {
        updateFireworks();
        if (board.consumeClick(leftButton)) {
            cardDealPending = true;
            dealNewGame();
            setState(1);
            return;
        }
        if (board.consumeClick(rightButton)) {
            cardDealPending = true;
            setState(1);
            boardActive = false;
        }
    }

    /**
     * Yes only raises quitRequested. No returns to the state shown before the dialog and sets
     * stateTime to 1, since setState has just cleared it. A tap on the app grid raises
     * storeRequested.
     */
    private void updateExitDialog() {
        if (board.consumeClick(exitYesButton)) {
            quitRequested = true;
            return;
        }
        if (board.consumeClick(exitNoButton)) {
            setState(previousState);
            stateTime = 1.0F;
            return;
        }
        if (board.consumeClick(moreAppsGrid)) {
            storeRequested = true;
        }
    }

    /**
     * Reads the velocity sums that onFling collects. With the toolbar handle active and no
     * auto-complete, an upward fling past 2000 × heightScale toggles the toolbar (a downward one
     * past 1500 when allowEmptyDrop is set). Otherwise a leftward fling past 2000 × heightScale
     * undoes. Each accepted gesture clears both sums so it fires only once.
     */
    private void handleFling() {
        if (board.regions[toolbarHandle].active && !autoCompleteDone) {
            if (!allowEmptyDrop) {
                if (flingDistanceY < heightScale * -2000.0F) {
                    flingDistanceX = 0.0F;
                    flingDistanceY = 0.0F;
                    toggleToolbar();
                    return;
                }
            } else if (flingDistanceY > heightScale * 1500.0F) {
                flingDistanceX = 0.0F;
                flingDistanceY = 0.0F;
                toggleToolbar();
                return;
            }
        }
        if (flingDistanceX < heightScale * -2000.0F) {
            flingDistanceX = 0.0F;
            flingDistanceY = 0.0F;
            undo();
        }
    }

    /**
     * Spreads start-up over several frames. Frame 3 loads assets and frame 4 runs initialize.
     * Later frames wait at least 2.5 s of stateTime, then until the saved state has loaded,
     * sign-in is neither done nor connecting, or 6 s have passed. Then the saved game is restored
     * or a new one dealt, and the table opens.
     */
    private void updateIntro() {
        int frame = introFrame + 1;
        introFrame = frame;
        if (frame == 3) {
            GameAssets.load(glGame);
        } else if (frame == 4) {
            initialize();
        } else if (frame > 4) {
            float elapsed = this.stateTime;
            if (elapsed > 2.5F && (elapsed > 6.0F || GameActivity.stateLoaded || !GameActivity.signedIn && !GameActivity.connecting)) {
                if (!loadSavedGame()) {
                    dealNewGame();
                }
                setState(1);
                // frameCount 100 is the threshold render checks before it honours clicks on the
                // close button.
                frameCount = 100;
                introDone = true;
            }
        }
    }

    /**
     * Match result screen. It keeps the board frame and fireworks running, drains the shown rating
     * change, and handles the two buttons.
     */
    private void updateMatchOver() {
        updateFrame();
        // the shown score moves by 10 toward zero every 0.05 s
        if (stateTime > 2.0F && (tapTimer += frameDelta) > 0.05F) {
            PlayerStats stats = game.currentStats;
            int score = stats.shownRatingChange;
            // The step is clamped so it never crosses zero: 15 becomes 5 and then 0, and -25
            // becomes -15, -5 and then 0.
            if (score > 0) {
                score -= 10;
                stats.shownRatingChange = score;
                if (score < 0) {
                    stats.shownRatingChange = 0;
                }
            } else if (score < 0) {
                score += 10;
                stats.shownRatingChange = score;
                if (score > 0) {
                    stats.shownRatingChange = 0;
                }
            }
            tapTimer = 0.0F;
        }
        updateFireworks();
        // After 1.5 s both buttons are hidden while allowEmptyDrop is set and shown otherwise.
        // Each call first checks active, so activate and deactivate are not repeated every frame.
        if (stateTime > 1.5F) {
            if (allowEmptyDrop) {
                if (board.get(leftButton).active) {
                    board.deactivate(leftButton);
                }
                if (board.get(rightButton).active) {
                    board.deactivate(rightButton);
                }
            } else {
                if (!board.get(leftButton).active) {
                    board.activate(leftButton);
                }
                if (!board.get(rightButton).active) {
                    board.activate(rightButton);
                }
            }
        }
        // Left asks for a rematch unless gameMode is 0, 7 or 9 or stockCount has reached 2. The
        // click is consumed either way.
        if (board.consumeClick(leftButton)) {
            int mode = gameMode;
            if (mode != 7 && mode != 0 && mode != 9 && stockCount < 2) {
                orientationOrRematchRequested = true;
            }
            return;
        }
        // Right leaves the match and calls loadSavedGame, which restores the solo game that
        // startMatch saved through saveGameState.
        if (board.consumeClick(rightButton)) {
            this.leaveMatchRequested = true;
            loadSavedGame();
        }
    }

    /**
     * Table input. updateFrame handles the board first; then at most one toolbar or popup click is
     * handled per frame, since each handled click returns.
     */
    private void updateTable() {
        updateFrame();
        if (board.consumeClick(toolbarHandle)) {
            toggleToolbar();
            return;
        }
        if (board.consumeClick(toolbarOptionButton)) {
            moveCursorToRegion(optionsCloseButton);
            setState(5);
            return;
        }
        if (board.consumeClick(toolbarGameButton)) {
            togglePopup(1);
            return;
        }
        if (board.consumeClick(toolbarNewGameButton)) {
            togglePopup(2);
            return;
        }
        if (board.consumeClick(leaderboardSlot)) {
            togglePopup(-1);
            showLeaderboardRequested = true;
            return;
        }
        if (board.consumeClick(this.achievementSlot)) {
            togglePopup(-1);
            achievementsRequested = true;
            return;
        }
        // A match search is requested only when none is already running, but the toolbar and the
        // popup close either way.
        if (board.consumeClick(onlineMatchSlot)) {
            if (!searchingForMatch) {
                onlineMatchRequested = true;
            }
            toggleToolbar();
            togglePopup(-1);
            return;
        }
        if (board.consumeClick(channelMatchSlot)) {
            channelMatchRequested = true;
            toggleToolbar();
            togglePopup(-1);
            return;
        }
        // Random and winning deals are refused in gameMode 4 and 5, though the click is still
        // consumed. Otherwise the board is redealt, the tableau laid out, and both toolbar and
        // popup closed. A winning deal passes true as newGame's third argument.
        if (board.consumeClick(randomDealSlot)) {
            int mode = gameMode;
            if (mode != 4 && mode != 5) {
                cardDealPending = true;
                dealNewGame();
                layoutTableau();
                toggleToolbar();
                togglePopup(-1);
            }
            return;
        }
        if (board.consumeClick(winningDealSlot)) {
            int mode = gameMode;
            if (mode != 4 && mode != 5) {
                cardDealPending = true;
                resetBoard(false, true, true);
                layoutTableau();
                toggleToolbar();
                togglePopup(-1);
            }
            return;
        }
        if (board.consumeClick(panelCloseButton)) {
            togglePopup(-1);
            moveCursorToRegion(toolbarHandle);
        }
    }

    /**
     * Match input. timeBank is read before updateFrame advances the clock, so timeoutPending is
     * raised only on the frame the clock crosses from positive to zero or below.
     */
    private void updateMatch() {
        float timeBank = game.currentStats.timeBank;
        updateFrame();
        if (timeBank > 0.0F && game.currentStats.timeBank <= 0.0F) {
            timeoutPending = true;
        }
        // In a match, New Game restarts the same deal from an empty log and reports progress as
        // not won, which recounts the cards on the foundations.
        if (board.consumeClick(toolbarNewGameButton)) {
            if (!autoCompleteDone) {
                game.moveLog.clear();
                game.restart();
                layoutTableau();
                reportMatchProgress(false);
            }
            return;
        }
        // The Game button resigns. Result 5 is queued for sending and finishGame gets 4, which
        // matches no case there and so scores as a loss.
        if (board.consumeClick(toolbarGameButton)) {
            if (!autoCompleteDone) {
                resultToSend = 5;
                resultPending = true;
                finishGame(4);
            }
            return;
        }
        if (board.consumeClick(toolbarHandle)) {
            toggleToolbar();
        }
    }

    private void updateOptions()
    {
        // Region membership follows sign-in each frame. Each activate and deactivate is guarded by
        // the active flag, so repeated frames do not repeat calls.
        if (GameActivity.signedIn)
        {
            if (board.regions[signInButton].active)
                board.deactivate(signInButton);
            if (!board.regions[signOutButton].active)
                board.activate(signOutButton);
            // Reset Stats is offered only to a signed-in player whose state has loaded, whose
            // rating is below 10000 and who has reset fewer than 3 times.
            if (GameActivity.stateLoaded && GameActivity.gameState.getRating() < 10000 && GameActivity.gameState.resets < 3)
            {
                if (!board.regions[resetStatsButton].active)
                    board.activate(resetStatsButton);
            }
            else if (board.regions[resetStatsButton].active)
                board.deactivate(resetStatsButton);
        }
        else
        {
            if (board.regions[signOutButton].active)
                board.deactivate(signOutButton);
            if (board.regions[resetStatsButton].active)
                board.deactivate(resetStatsButton);
            // The sign-in button is offered only when no connection attempt is running.
            if (!GameActivity.connecting && !board.regions[signInButton].active)
                board.activate(signInButton);
        }

        if (!tvMode)
        {
            if (board.regions[optionsScrollArea].pressed)
            {
                // While pressed, optionsScrollSpeed becomes the average of its old value and this frame's
                // movement, giving a smoothed velocity for the release. For example, an old value
                // of 4 and a movement of 8 give 6.
                optionsScrollSpeed = (optionsScrollSpeed + (optionsDragAnchor + board.regions[optionsScrollArea].dragOffsetY - board.regions[optionsScrollArea].offsetY - optionsScrollDistance)) * 0.5f;
                // optionsScrollDistance follows the drag directly: the anchor optionsDragAnchor plus the pin's travel
                // from its optionsScrollMin.
                optionsScrollDistance = optionsDragAnchor + board.regions[optionsScrollArea].dragOffsetY - board.regions[optionsScrollArea].offsetY;
            }
            else
            {
                // After release the list keeps coasting. The speed is added each frame and shrinks
                // by 5%, so 10 becomes 9.5, then 9.03 and so on, until it is within ±1 and stops.
                optionsScrollDistance += optionsScrollSpeed;
                if (optionsScrollSpeed > 1 || optionsScrollSpeed < -1)
                    optionsScrollSpeed *= 0.95f;
                else
                    optionsScrollSpeed = 0;
                if (optionsScrollDistance < 0)
                    optionsScrollDistance = 0;
                // Clamp to [0, -optionsScrollMin]. optionsScrollMin is expected to be zero or negative; if it is
                // positive the upper clamp pulls optionsScrollDistance below zero again.
                if (optionsScrollDistance > -optionsScrollMin)
                    optionsScrollDistance = -optionsScrollMin;
                // The anchor tracks the resting distance, so the next drag continues from where
                // the list stopped rather than jumping back.
                optionsDragAnchor = optionsScrollDistance;
            }
            // The scroll is the negated sway. It is written before layoutOptionButtons() so that regions
            // are placed at this frame's scroll.
            scrollY = -optionsScrollDistance;
        }

        layoutOptionButtons();

        // A click on moreAppsButton or signOutButton returns at once, so no other click is
        // consumed on that frame.
        if (board.consumeClick(moreAppsButton))
        {
            storeRequested = true;
            return;
        }
        // The active check comes first, so consumeClick is never called for an inactive region.
        if (board.regions[signOutButton].active && board.consumeClick(signOutButton))
        {
            board.deactivate(signOutButton);
            signOutRequested = true;
            return;
        }
        if (board.regions[signInButton].active && board.consumeClick(signInButton))
        {
            board.deactivate(signInButton);
            signInRequested = true;
        }
        if (board.regions[resetStatsButton].active && board.consumeClick(resetStatsButton))
        {
            board.deactivate(resetStatsButton);
            saveStateRequested = true;
        }
        // This returns after selecting toolbarOptionButton and switching to state 1, which skips the
        // optionsSlide decay and the toggle fades below.
        if (board.consumeClick(optionsCloseButton))
        {
            moveCursorToRegion(toolbarOptionButton);
            setState(1);
            return;
        }
        // Exponential decay, plus a constant 0.01 per frame so the value reaches zero in finite
        // time. With frameDelta 0.016 and optionsSlide 1, the result is 1 - 0.16 - 0.01 = 0.83.
        optionsSlide -= frameDelta * optionsSlide * 10 + 0.01f;
        if (optionsSlide < 0)
            optionsSlide = 0;
        if (board.consumeClick(musicButton))
        {
            GameActivity.gameState.musicDisabled = !GameActivity.gameState.musicDisabled;
            if (!GameActivity.gameState.musicDisabled)
                GameAssets.pianoMusic.play();
            else
                GameAssets.pianoMusic.pause();
            settingsChanged = true;
        }
        // This return skips the draw-mode and orientation buttons and both knob fades for the rest
        // of this frame.
        if (board.consumeClick(soundEffectsButton))
        {
            GameActivity.gameState.soundDisabled = !GameActivity.gameState.soundDisabled;
            settingsChanged = true;
            return;
        }
        // Changing the draw mode deals a new game first, and only when the mode actually changes;
        // tapping the mode already selected does nothing.
        if (board.consumeClick(drawOneButton))
        {
            if (GameActivity.gameState.card3Draw)
            {
                dealNewGame();
                layoutTableau();
                GameActivity.gameState.card3Draw = false;
                settingsChanged = true;
            }
        }
        if (board.consumeClick(drawThreeButton))
        {
            if (!GameActivity.gameState.card3Draw)
            {
                dealNewGame();
                layoutTableau();
                GameActivity.gameState.card3Draw = true;
                settingsChanged = true;
            }
        }
        // Orientation changes use orientationOrRematchRequested as their request flag. Choosing
        // the orientation already set changes nothing.
        if (board.consumeClick(orientationAutoButton))
        {
            if (GameActivity.gameState.orientation != 0)
            {
                GameActivity.gameState.orientation = 0;
                settingsChanged = true;
                orientationOrRematchRequested = true;
            }
        }
        if (board.consumeClick(orientationPortraitButton))
        {
            if (GameActivity.gameState.orientation != 1)
            {
                GameActivity.gameState.orientation = 1;
                settingsChanged = true;
                orientationOrRematchRequested = true;
            }
        }
        if (board.consumeClick(orientationLandscapeButton))
        {
            if (GameActivity.gameState.orientation != 2)
            {
                GameActivity.gameState.orientation = 2;
                settingsChanged = true;
                orientationOrRematchRequested = true;
            }
        }
        // musicKnob fades toward 0 or 1 at 10 units per second and is clamped to [0,1], so the
        // music indicator animates over about 0.1 s.
        if (GameActivity.gameState.musicDisabled)
        {
            if (musicKnob > 0)
            {
                musicKnob -= 10 * frameDelta;
                if (musicKnob < 0)
                    musicKnob = 0;
            }
        }
        else
        {
            if (musicKnob < 1)
            {
                musicKnob += 10 * frameDelta;
                if (musicKnob > 1)
                    musicKnob = 1;
            }
        }
        // soundKnob fades the same way for the sound flag, clamped to [0,1].
        if (GameActivity.gameState.soundDisabled)
        {
            if (soundKnob > 0)
            {
                soundKnob -= 10 * frameDelta;
                if (soundKnob < 0)
                    soundKnob = 0;
            }
        }
        else
        {
            if (soundKnob < 1)
            {
                soundKnob += 10 * frameDelta;
                if (soundKnob > 1)
                    soundKnob = 1;
            }
        }
    }

    // Moves the focus one step through the settings buttons, scrolling the list so the
    // focused button stays in view.
    private void focusOptionBelow()
    {
        // halfHeight - 580 brings the music row's y, -halfHeight + 580 + scroll, to 0, the screen
        // centre, unless layoutOptionButtons' clamp to [optionsScrollMin, 0] holds it back. The
        // other rows use their own fixed heights in the same way.
        if (cursorSlot == optionsCloseButton)
        {
            // Each step sets a fixed scroll relative to halfHeight before layoutOptionButtons(), so the
            // focused region is placed in view before moveCursorToRegion runs.
            scrollY = halfHeight - 580;
            layoutOptionButtons();
            moveCursorToRegion(musicButton);
        }
        else if (cursorSlot == musicButton)
        {
            scrollY = halfHeight - 640;
            layoutOptionButtons();
            moveCursorToRegion(soundEffectsButton);
        }
        else if (cursorSlot == soundEffectsButton)
        {
            scrollY = halfHeight - 800;
            layoutOptionButtons();
            moveCursorToRegion(drawOneButton);
        }
        else if (cursorSlot == drawOneButton)
        {
            scrollY = halfHeight - 860;
            layoutOptionButtons();
            moveCursorToRegion(drawThreeButton);
        }
        else if (cursorSlot == drawThreeButton)
        {
            // No scroll is set here; the list stays at the drawThreeButton position.
            moveCursorToRegion(moreAppsButton);
        }
        else if (cursorSlot == moreAppsButton || cursorSlot == signInButton
                || cursorSlot == signOutButton || cursorSlot == resetStatsButton)
        {
            // From any bottom-row button the focus wraps to the close button, with the list
            // scrolled back to the top.
            scrollY = 0;
            layoutOptionButtons();
            moveCursorToRegion(optionsCloseButton);
        }
    }

    // Moves the focus one step back through the settings buttons, in the opposite
    // direction to focusOptionBelow().
    private void focusOptionAbove()
    {
        // From the music row the focus returns to the close button, with the list back at the top.
        if (cursorSlot == musicButton)
        {
            scrollY = 0;
            layoutOptionButtons();
            moveCursorToRegion(optionsCloseButton);
        }
        else if (cursorSlot == soundEffectsButton)
        {
            scrollY = halfHeight - 580;
            layoutOptionButtons();
            moveCursorToRegion(musicButton);
        }
        else if (cursorSlot == drawOneButton)
        {
            scrollY = halfHeight - 640;
            layoutOptionButtons();
            moveCursorToRegion(soundEffectsButton);
        }
        else if (cursorSlot == drawThreeButton)
        {
            scrollY = halfHeight - 800;
            layoutOptionButtons();
            moveCursorToRegion(drawOneButton);
        }
        else if (cursorSlot == moreAppsButton || cursorSlot == signInButton
                || cursorSlot == signOutButton || cursorSlot == resetStatsButton)
        {
            scrollY = halfHeight - 860;
            layoutOptionButtons();
            moveCursorToRegion(drawThreeButton);
        }
        else if (cursorSlot == optionsCloseButton)
        {
            // From optionsCloseButton, focus wraps backward to moreAppsButton, using the same scroll as for
            // the last list entry.
            scrollY = halfHeight - 860;
            layoutOptionButtons();
            moveCursorToRegion(moreAppsButton);
        }
    }

	// Moves the focus according to the pending navigation flag, then refreshes the cursor.
	private void applyDpadMove() {
		// Handles at most one direction per frame, in the order right, left, down, up, and clears
		// that flag after moving. In tvMode render calls this before the state update, so
		// updateFrame finds the handled flag already cleared.
		SolitaireGame current = game;
		if (current == null) {
			return;
		}
		// In this method undoRequested means a right move.
		if (undoRequested) {
			int mode = screenState;
			moveRight: {
				int target;
				// In options, right cycles the bottom buttons: more apps to sign-in, or to reset
				// stats when signed in; reset stats to sign-out; and sign-in or sign-out back to
				// more apps. From any other row it steps down the list. In the exit dialog and the
				// result screens it toggles between the two buttons.
				if (mode != 1 && mode != 2) {
					int other;
					if (mode == 5) {
						int focused = cursorSlot;
						other = moreAppsButton;
						if (focused == other) {
							if (board.regions[signOutButton].active) {
								target = resetStatsButton;
							} else {
								target = signInButton;
							}
							moveCursorToRegion(target);
						} else if (focused != signInButton) {
							if (focused == resetStatsButton) {
								target = signOutButton;
								moveCursorToRegion(target);
							} else if (focused != signOutButton) {
								focusOptionBelow();
							} else {
								moveCursorToRegion(other);
							}
						} else {
							moveCursorToRegion(other);
						}
					} else if (mode == 10) {
						int focused = cursorSlot;
						other = exitNoButton;
						if (focused == other) {
							target = exitYesButton;
							moveCursorToRegion(target);
						} else if (focused == exitYesButton) {
							moveCursorToRegion(other);
						}
					} else if (mode == 3 || mode == 4) {
						int focused = cursorSlot;
						other = leftButton;
						if (focused == other) {
							target = rightButton;
							moveCursorToRegion(target);
						} else if (focused == rightButton) {
							moveCursorToRegion(other);
						}
					}
				} else {
					// On the board, right walks columns 0 to 6. From column 6 it goes to the
					// waste, or to the stock when the waste is empty, if nothing is held; to the
					// waste while a waste card is held; and back to column 0 while a tableau run
					// or foundation card is held.
					int focused = cursorSlot;
					int[] columns = tableauIds;
					if (focused == columns[0]) {
						target = columns[1];
						moveCursorToRegion(target);
					} else {
						if (focused == columns[1]) {
							target = columns[2];
						} else if (focused == columns[2]) {
							target = columns[3];
						} else if (focused == columns[3]) {
							target = columns[4];
						} else if (focused == columns[4]) {
							target = columns[5];
						} else if (focused == columns[5]) {
							target = columns[6];
						} else if (focused == columns[6]) {
							if (!current.hasSelection && !current.hasDragSource && !current.hasWasteSelection) {
								if (current.getWasteCount() == 0) {
									target = stockPile;
								} else {
									target = wastePile;
								}
							} else if (!current.hasWasteSelection) {
								target = columns[0];
							} else {
								target = wastePile;
							}
						} else {
							int[] foundations = foundationIds;
							// Every foundation leads right to column 0, the stock to foundation 1
							// and the waste to foundation 0. The toolbar handle goes to the stock,
							// and the toolbar buttons cycle Game, New Game, Hint, Undo, Option and
							// back to Game.
							if (focused == foundations[0]) {
								target = columns[0];
							} else if (focused == foundations[1]) {
								target = columns[0];
							} else if (focused == foundations[2]) {
								target = columns[0];
							} else if (focused == foundations[3]) {
								target = columns[0];
							} else {
								int stock = stockPile;
								if (focused == stock) {
									target = foundations[1];
								} else if (focused == wastePile) {
									target = foundations[0];
								} else {
									if (focused == toolbarHandle) {
										moveCursorToRegion(stock);
										break moveRight;
									}
									target = toolbarGameButton;
									if (focused == target) {
										target = toolbarNewGameButton;
									} else if (focused == toolbarNewGameButton) {
										target = toolbarHintButton;
									} else if (focused == toolbarHintButton) {
										target = toolbarUndoButton;
									} else if (focused == toolbarUndoButton) {
										target = toolbarOptionButton;
									} else if (focused != toolbarOptionButton) {
										break moveRight;
									}
								}
							}
						}
						moveCursorToRegion(target);
					}
				}
			}
			undoRequested = false;
		} else if (hintRequested) {
			// In this method hintRequested means a left move.
			int mode = screenState;
			moveLeft: {
				int target;
				if (mode != 1 && mode != 2) {
					int other;
					if (mode == 5) {
						int focused = cursorSlot;
						other = moreAppsButton;
						// Left across the options bottom row runs the other way: more apps goes to
						// sign-in, or to sign-out when sign-in is hidden; sign-out goes to reset
						// stats; and reset stats or sign-in go back to more apps.
						if (focused == other) {
							Slot[] slots = board.regions;
							other = signInButton;
							if (!slots[other].active) {
								target = signOutButton;
								moveCursorToRegion(target);
							} else {
								moveCursorToRegion(other);
							}
						} else if (focused != signInButton) {
							if (focused == signOutButton) {
								target = resetStatsButton;
								moveCursorToRegion(target);
							} else if (focused != resetStatsButton) {
								focusOptionAbove();
							} else {
								moveCursorToRegion(other);
							}
						} else {
							moveCursorToRegion(other);
						}
					} else if (mode == 10) {
						int focused = cursorSlot;
						other = exitNoButton;
						if (focused == other) {
							target = exitYesButton;
							moveCursorToRegion(target);
						} else if (focused == exitYesButton) {
							moveCursorToRegion(other);
						}
					} else if (mode == 3 || mode == 4) {
						int focused = cursorSlot;
						other = leftButton;
						if (focused == other) {
							target = rightButton;
							moveCursorToRegion(target);
						} else if (focused == rightButton) {
							moveCursorToRegion(other);
						}
					}
				} else {
					int focused = cursorSlot;
					int[] columns = tableauIds;
					// On the board, left walks columns 6 to 0. From column 0 it goes to column 6
					// while the held run starts above its column's last card, and to foundation 0
					// otherwise.
					if (focused == columns[6]) {
						target = columns[5];
					} else if (focused == columns[5]) {
						target = columns[4];
					} else if (focused == columns[4]) {
						target = columns[3];
					} else if (focused == columns[3]) {
						target = columns[2];
					} else if (focused == columns[2]) {
						target = columns[1];
					} else if (focused == columns[1]) {
						target = columns[0];
					} else if (focused == columns[0]) {
						if (current.hasSelection) {
							int lastRow = current.getColumnTop(current.selColumn) - 1;
							if (game.selRow < lastRow) {
								target = tableauIds[6];
							} else {
								target = foundationIds[0];
							}
						} else {
							target = foundationIds[0];
						}
					} else {
						// The stock and the waste lead left to column 6. Foundation 1 goes to the
						// stock when nothing is held, otherwise to column 6. Foundation 0 goes to
						// the waste when nothing is held and the waste has cards, otherwise to
						// column 6. The handle goes to foundation 3, and the toolbar cycles New
						// Game, Game, Option, Undo, Hint.
						int stock = stockPile;
						if (focused == stock) {
							target = columns[6];
						} else {
							int[] foundations = foundationIds;
							if (focused == foundations[1]) {
								if (!current.hasSelection && !current.hasDragSource && !current.hasWasteSelection) {
									moveCursorToRegion(stock);
									break moveLeft;
								}
								target = columns[6];
							} else if (focused == toolbarHandle) {
								target = foundations[3];
							} else if (focused == wastePile) {
								target = columns[6];
							} else if (focused == foundations[0]) {
								if (!current.hasSelection && !current.hasDragSource && !current.hasWasteSelection) {
									if (current.getWasteCount() == 0) {
										break moveLeft;
									}
									target = wastePile;
								} else {
									target = columns[6];
								}
							} else {
								target = toolbarNewGameButton;
								if (focused == target) {
									target = toolbarGameButton;
								} else if (focused == toolbarGameButton) {
									target = toolbarOptionButton;
								} else if (focused == toolbarOptionButton) {
									target = toolbarUndoButton;
								} else if (focused == toolbarUndoButton) {
									target = toolbarHintButton;
								} else if (focused != toolbarHintButton) {
									break moveLeft;
								}
							}
						}
					}
					moveCursorToRegion(target);
				}
			}
			hintRequested = false;
		} else if (dpadDownPending) {
			int mode = screenState;
			moveDown: {
				int target;
				resolveTarget: {
					int other;
					// Down in options steps down the list. In the exit dialog and the result
					// screens it toggles between the two buttons.
					if (mode != 1 && mode != 2) {
						if (mode == 5) {
							focusOptionBelow();
							break moveDown;
						}
						if (mode == 10) {
							int focused = cursorSlot;
							other = exitNoButton;
							if (focused != other) {
								if (focused == exitYesButton) {
									moveCursorToRegion(other);
								}
								break moveDown;
							}
							target = exitYesButton;
						} else {
							if (mode != 3 && mode != 4) {
								break moveDown;
							}
							int focused = cursorSlot;
							other = leftButton;
							if (focused != other) {
								if (focused == rightButton) {
									moveCursorToRegion(other);
								}
								break moveDown;
							}
							target = rightButton;
						}
					} else {
						// On the board, down cycles the foundations 0 to 3 and back, takes the
						// waste to the stock and the stock to the toolbar handle, and inside a
						// column steps one card on with direction 0.
						int focused = cursorSlot;
						int[] foundations = foundationIds;
						if (focused == foundations[0]) {
							target = foundations[1];
						} else if (focused == foundations[1]) {
							target = foundations[2];
						} else if (focused == foundations[2]) {
							target = foundations[3];
						} else if (focused == foundations[3]) {
							target = foundations[0];
						} else {
							other = stockPile;
							if (focused != other) {
								if (focused == wastePile) {
									moveCursorToRegion(other);
									break moveDown;
								}
								int[] columns = tableauIds;
								int column;
								if (focused == columns[0]) {
									column = columns[0];
								} else if (focused == columns[1]) {
									column = columns[1];
								} else if (focused == columns[2]) {
									column = columns[2];
								} else if (focused == columns[3]) {
									column = columns[3];
								} else if (focused == columns[4]) {
									column = columns[4];
								} else if (focused == columns[5]) {
									column = columns[5];
								} else {
									if (focused != columns[6]) {
										// In the toolbar, down goes from the handle to New Game
										// when the toolbar is open, and from New Game into the
										// open panel or to Random Deal. It then runs Random Deal,
										// Winning Deal, Online Match and back to New Game. Game
										// leads to Leaderboard, then Achievement, then back to
										// Game, and Channel Match leads to Leaderboard.
										if (focused == toolbarHandle) {
											if (toolbarShown) {
												target = toolbarNewGameButton;
												break resolveTarget;
											}
											break moveDown;
										}
										other = toolbarNewGameButton;
										if (focused == other) {
											target = menuShown ? panelCloseButton : randomDealSlot;
											break resolveTarget;
										}
										int returnTarget = randomDealSlot;
										if (focused == returnTarget) {
											target = winningDealSlot;
											break resolveTarget;
										}
										if (focused == winningDealSlot) {
											target = onlineMatchSlot;
											break resolveTarget;
										}
										if (focused == onlineMatchSlot) {
											moveCursorToRegion(other);
											break moveDown;
										}
										other = panelCloseButton;
										if (focused == other) {
											int popupMode = popupKind;
											if (popupMode == 1) {
												target = channelMatchSlot;
												break resolveTarget;
											}
											if (popupMode != 2) {
												break moveDown;
											}
										} else {
											returnTarget = toolbarGameButton;
											if (focused == returnTarget) {
												if (menuShown) {
													moveCursorToRegion(other);
													break moveDown;
												}
												target = leaderboardSlot;
												break resolveTarget;
											}
											other = leaderboardSlot;
											if (focused == other) {
												target = achievementSlot;
												break resolveTarget;
											}
											if (focused != achievementSlot) {
												if (focused == channelMatchSlot) {
													moveCursorToRegion(other);
												}
												break moveDown;
											}
										}
										moveCursorToRegion(returnTarget);
										break moveDown;
									}
									column = columns[6];
								}
								moveCursorToRegion(column, 0);
								break moveDown;
							}
							target = toolbarHandle;
						}
					}
				}
				moveCursorToRegion(target);
			}
			dpadDownPending = false;
		} else {
			if (!dpadUpPending) {
				return;
			}
			int mode = screenState;
			moveUp: {
				int target;
				resolveTarget: {
					// Up in options steps up the list. In the dialogs it toggles the two buttons,
					// as down does.
					if (mode != 1 && mode != 2) {
						if (mode == 5) {
							focusOptionAbove();
							break moveUp;
						}
						int other;
						if (mode == 10) {
							int focused = cursorSlot;
							other = exitNoButton;
							if (focused == other) {
								target = exitYesButton;
								break resolveTarget;
							}
							if (focused != exitYesButton) {
								break moveUp;
							}
						} else {
							if (mode != 3 && mode != 4) {
								break moveUp;
							}
							int focused = cursorSlot;
							other = leftButton;
							if (focused == other) {
								target = rightButton;
								break resolveTarget;
							}
							if (focused != rightButton) {
								break moveUp;
							}
						}
						moveCursorToRegion(other);
						break moveUp;
					}
					// On the board, up cycles the foundations 3 to 0 and back, takes the toolbar
					// handle to column 3 and the stock to the waste when the waste has cards, and
					// inside a column steps one card back with direction 1.
					int focused = cursorSlot;
					int[] foundations = foundationIds;
					if (focused == foundations[3]) {
						target = foundations[2];
					} else if (focused == foundations[2]) {
						target = foundations[1];
					} else if (focused == foundations[1]) {
						target = foundations[0];
					} else if (focused == foundations[0]) {
						target = foundations[3];
					} else {
						int back = toolbarHandle;
						if (focused == back) {
							target = tableauIds[3];
						} else {
							if (focused != stockPile) {
								int[] columns = tableauIds;
								int column;
								if (focused == columns[0]) {
									column = columns[0];
								} else if (focused == columns[1]) {
									column = columns[1];
								} else if (focused == columns[2]) {
									column = columns[2];
								} else if (focused == columns[3]) {
									column = columns[3];
								} else if (focused == columns[4]) {
									column = columns[4];
								} else if (focused == columns[5]) {
									column = columns[5];
								} else {
									if (focused != columns[6]) {
										// Up from New Game enters the open panel at its last slot
										// (Achievement or Online Match), or drops to column 3 when
										// no panel is open; up from Game does the same with column
										// 2. Panel slots step toward the close button, which leads
										// to Game or New Game by popup kind. Option, Hint and Undo
										// lead to the handle.
										int second = toolbarNewGameButton;
										int toolbarColumn;
										if (focused != second) {
											int secondLower = onlineMatchSlot;
											if (focused == secondLower) {
												target = winningDealSlot;
												break resolveTarget;
											}
											if (focused == winningDealSlot) {
												target = randomDealSlot;
												break resolveTarget;
											}
											if (focused == randomDealSlot) {
												target = panelCloseButton;
												break resolveTarget;
											}
											int top = panelCloseButton;
											if (focused == top) {
												int popupMode = popupKind;
												if (popupMode == 1) {
													target = toolbarGameButton;
													break resolveTarget;
												}
												if (popupMode != 2) {
													break moveUp;
												}
												moveCursorToRegion(second);
												break moveUp;
											}
											int middle = leaderboardSlot;
											if (focused == middle) {
												target = channelMatchSlot;
												break resolveTarget;
											}
											int lower = achievementSlot;
											if (focused == lower) {
												moveCursorToRegion(middle);
												break moveUp;
											}
											middle = channelMatchSlot;
											if (focused == middle) {
												moveCursorToRegion(top);
												break moveUp;
											}
											if (focused != toolbarGameButton) {
												if (focused != top) {
													if (focused == toolbarOptionButton || focused == toolbarHintButton
															|| focused == toolbarUndoButton) {
														moveCursorToRegion(back);
													}
													break moveUp;
												}
												int popupMode = popupKind;
												if (popupMode == 1) {
													moveCursorToRegion(middle);
													break moveUp;
												}
												if (popupMode != 2) {
													break moveUp;
												}
												moveCursorToRegion(second);
												break moveUp;
											}
											if (menuShown) {
												int popupMode = popupKind;
												if (popupMode == 1) {
													moveCursorToRegion(lower);
													break moveUp;
												}
												if (popupMode == 2) {
													moveCursorToRegion(secondLower);
												}
												break moveUp;
											}
											toolbarColumn = columns[2];
										} else {
											if (menuShown) {
												int popupMode = popupKind;
												if (popupMode == 1) {
													target = achievementSlot;
													break resolveTarget;
												}
												if (popupMode == 2) {
													target = onlineMatchSlot;
													break resolveTarget;
												}
												break moveUp;
											}
											toolbarColumn = columns[3];
										}
										moveCursorToRegion(toolbarColumn, 0);
										break moveUp;
									}
									column = columns[6];
								}
								moveCursorToRegion(column, 1);
								break moveUp;
							}
							if (current.getWasteCount() == 0) {
								break moveUp;
							}
							target = wastePile;
						}
					}
				}
				moveCursorToRegion(target);
			}
			dpadUpPending = false;
		}
		// The pool gets the cursor position on every call, whether or not it moved.
		board.updateCursor(cursorX, cursorY);
	}

	/**
	 * Touching a pile stops a hint in progress. dragPile is reset as well, since it may be playing
	 * a hint step.
	 */
	private void cancelHint() {
		if (hintCount != 0) {
			dragPile.reset();
			resetHints();
		}
	}

	/**
	 * Starts an undo. In solo three-card play, a last entry whose first packed field decodes to 16
	 * (the field replayMoves replays as a stock draw) queues three single undos, which updateFrame
	 * applies one per idle frame. Otherwise a single undo runs at once when the board is idle and
	 * costs a move.
	 */
	private void undo() {
		// A log of 700 or more moves skips the whole undo, so neither the queued undos nor the
		// single undo below can run once the log is that long.
		if (game.moveLog.size >= 700) {
			return;
		}
		resetHints();
		if (GameActivity.gameState.card3Draw && !game.playingMatch) {
			MoveLog moveLog = game.moveLog;
			int lastIndex = moveLog.size - 1;
			if (lastIndex >= 0 && moveLog.entries[lastIndex] / 10000000 - 1 == 16) {
				autoUndoing = true;
				game.pendingUndos = 3;
			}
		}
		// The single undo runs only when queued undos were not set above, so a log ending in the
		// matching move never triggers it.
		if (!autoUndoing && isBoardIdle()) {
			undoMove(true);
		}
	}

	// Drops the dragged cards onto the first pile under the touch point that accepts them.
	private void dropHeldCards(int expectedMoveCount) {
		// Acts only when no move has been logged since the frame began, so a card a tap already
		// placed is not dropped again. The held box is built from the touch minus the grab offset
		// with extents 25 by 30, using the same set call as the pile boxes. The first pile that
		// both overlaps it and accepts the move takes the cards.
		SolitaireGame current = game;
		if (expectedMoveCount == current.moveLog.size) {
			boolean hasSelection = current.hasSelection;
			int index = 0;
			int dropped = 1;
			// A held tableau run tries columns 0 to 6 and then the foundations. A foundation card
			// tries only the columns. A waste card tries the columns and then the foundations.
			if (hasSelection) {
				heldCardBounds.set(touchX - tableauGrabX, touchY - tableauGrabY, 25.0f, 30.0f);
				int column = 0;
				while (true) {
					if (column >= 7) {
						dropped = 0;
						break;
					}
					Slot slot = board.regions[tableauIds[column]];
					slotBounds.set(slot.x, slot.y, slot.halfW, slot.halfH);
					if (OverlapTester.overlaps(slotBounds, heldCardBounds) && game.moveSelectedToColumnAuto(column) != -1) {
						break;
					}
					column++;
				}
				if (dropped == 0) {
					heldCardBounds.set(touchX - tableauGrabX, touchY - tableauGrabY, 25.0f, 30.0f);
					for (; index < 4; index++) {
						Slot slot = board.regions[foundationIds[index]];
						slotBounds.set(slot.x, slot.y, slot.halfW, slot.halfH);
						if (OverlapTester.overlaps(slotBounds, heldCardBounds) && game.moveSelectedTo(index) != -1) {
							return;
						}
					}
					return;
				}
				return;
			}
			if (current.hasDragSource) {
				heldCardBounds.set(touchX - foundationGrabX, touchY - foundationGrabY, 25.0f, 30.0f);
				for (; index < 7; index++) {
					Slot slot = board.regions[tableauIds[index]];
					slotBounds.set(slot.x, slot.y, slot.halfW, slot.halfH);
					if (OverlapTester.overlaps(slotBounds, heldCardBounds)) {
						SolitaireGame source = game;
						if (source.moveFoundationTo(source.dragFoundation, index) != -1) {
							return;
						}
					}
				}
			} else if (current.hasWasteSelection) {
				heldCardBounds.set(touchX - wasteGrabX, touchY - wasteGrabY, 25.0f, 30.0f);
				int column = 0;
				while (true) {
					if (column >= 7) {
						dropped = 0;
						break;
					}
					Slot slot = board.regions[tableauIds[column]];
					slotBounds.set(slot.x, slot.y, slot.halfW, slot.halfH);
					if (OverlapTester.overlaps(slotBounds, heldCardBounds)) {
						SolitaireGame source = game;
						if (source.moveWasteToColumn(column, source.wasteSelection) != -1) {
							break;
						}
					}
					column++;
				}
				if (dropped == 0) {
					heldCardBounds.set(touchX - wasteGrabX, touchY - wasteGrabY, 25.0f, 30.0f);
					for (; index < 4; index++) {
						Slot slot = board.regions[foundationIds[index]];
						slotBounds.set(slot.x, slot.y, slot.halfW, slot.halfH);
						if (OverlapTester.overlaps(slotBounds, heldCardBounds) && game.moveWasteTo(index) != -1) {
							return;
						}
					}
					return;
				}
				return;
			}
		}
	}

	/**
	 * Tiles the background across the screen. In portrait each tile spans 320 by 400 units scaled
	 * by 450 over the pixel width, and the count is the screen size over the tile size plus 2 for
	 * margin, centred on 0; a 1080-pixel-wide screen gets 5 columns. Landscape uses 400 by 320
	 * tiles rotated 90 degrees.
	 */
	private void drawBackground(Texture canvas, int backgroundIndex, float alpha) {
		int tileX;
		int tileY;
		int screenWidth = glGraphics.getWidth();
		int screenHeight = glGraphics.getHeight();
		if (portrait) {
			tileX = (screenWidth / 320) + 2;
			tileY = (screenHeight / 400) + 2;
			float scale = 450.0f / screenWidth;
			batch.bind(canvas);
			for (int i = 0; i < tileX; i++) {
				for (int j = 0; j < tileY; j++) {
					batch.appendScaled((i - (tileX * 0.5f) + 0.5f) * scale * 320.0f,
							(j - (tileY * 0.5f) + 0.5f) * scale * 400.0f, scale, scale, GameAssets.backgroundRegions[backgroundIndex]);
				}
			}
		} else {
			tileX = (screenWidth / 400) + 2;
			tileY = (screenHeight / 320) + 2;
			float scale = 800.0f / screenWidth;
			batch.bind(canvas);
			for (int i = 0; i < tileX; i++) {
				for (int j = 0; j < tileY; j++) {
					batch.drawRotated((i - (tileX * 0.5f) + 0.5f) * scale * 400.0f,
							(j - (tileY * 0.5f) + 0.5f) * scale * 320.0f, scale, scale, 90.0f,
							GameAssets.backgroundRegions[backgroundIndex]);
				}
			}
		}
		batch.flush();
	}

    /**
     * Draws slots, tableau, stock, waste, foundations, held cards and hint arrows in one
     * card-texture batch. Cards that are held or animating are left out of their piles and drawn
     * at the end, so they appear on top.
     */
    private void drawBoard() {
        drawBackground(GameAssets.backgroundTexture, 0, 0f);

        // The tableau anchor sits 150 units above the bottom edge in portrait and 60 in landscape;
        // every tableau card is placed relative to this Y, not to the slot's own Y.
        float bottomTableauY = portrait ? (-halfHeight + 150f) : (-halfHeight + 60f);
        // isAnimating switches between the full board and the empty-slot view in the last branch.
        if (!isAnimating) {
            batch.bind(GameAssets.cardTexture);

            for (int i = 0; i < 7; i++) {
                if (i < 4) {
                    Slot slot = board.regions[foundationIds[i]];
                    batch.appendScaled(slot.x, slot.y, 0.5f, 0.5f, GameAssets.emptySlot);
                    batch.appendScaled(slot.x, slot.y, 0.5f, 0.5f, GameAssets.slotMarks[0]);
                }

                Slot tabSlot = board.regions[tableauIds[i]];

                batch.appendScaled(tabSlot.x, bottomTableauY, 0.5f, 0.5f, GameAssets.emptySlot);
                for (int k = 0; k < 20; k++) {
                    Card card = game.tableau[i][k];
                    if (card == null) {
                        break;
                    }
                    // A held run is cut from its column at the selected row, and an animating run
                    // at dragPile's first card. Both are drawn later at their moving positions.
                    if (game.hasSelection) {
                        if (game.selColumn == i && game.selRow == k) {
                            break;
                        }
                    } else if (dragPile.active && !dragPile.finished && !dragPile.cards.isEmpty() && dragPile.cards.get(0) != null && card == dragPile.cards.get(0)) {
                        break;
                    }

                    // Each card sits at the column anchor plus its cardOffsets entry, the same
                    // spacing layoutTableau uses for the column's hit region.
                    float yy = bottomTableauY + cardOffsets[i][k];

                    // shakePile counts tableau columns from 7, so column i matches when shakePile
                    // equals i + 7; from shakeIndex down the cards are drawn shifted by
                    // shakeOffset.
                    if (shaking && i == shakePile - 7 && k >= shakeIndex) {
                        drawCard(card, tabSlot.x + shakeOffset, yy);
                    } else {
                        // Only the last visible card gets the large centre suit icon. A covered
                        // card drops it unless the next card is the first card of the held or
                        // moving run.
                        if (k != game.getColumnTop(i) - 1) {
                            if (dragPile.active) {
                                int next = k + 1;
                                if (next >= 20 || dragPile.cards.isEmpty()) {
                                    continue;
                                }
                                if (game.tableau[i][next] != dragPile.cards.get(0)) {
                                    drawCardAt(card, tabSlot.x, yy, false);
                                    continue;
                                }
                            } else if (!game.hasSelection || game.selColumn != i || game.selRow - 1 != k) {
                                drawCardAt(card, tabSlot.x, yy, false);
                                continue;
                            }
                        }
                        drawCardAt(card, tabSlot.x, yy, true);
                    }
                }
            }

            // stock
            Slot slot = board.regions[stockPile];
            int deck = game.wasteOffset;
            // The empty stock image is shown when wasteOffset is nonzero, except when wasteOffset is
            // 1 and a type 17 animation is running; in that case the card back stays visible
            // during the move.
            if (deck != 0 && (deck != 1 || dragPile.effect != 17)) {
                batch.appendScaled(slot.x, slot.y, 0.5f, 0.5f, GameAssets.cardBacks[1]);
            } else {
                batch.appendScaled(slot.x, slot.y, 0.5f, 0.5f, GameAssets.emptySlot);
                batch.appendScaled(slot.x, slot.y, 0.5f, 0.5f, GameAssets.slotMarks[1]);
            }

            // waste: at most the top three cards are fanned out
            Slot slotB = board.regions[wastePile];
            // Up to three waste cards are fanned from the first shown index. With 5 cards, visible
            // is 2 and k is 2; since the slot's x already includes k × 23, the cards land at base,
            // base + 23 and base + 46.
            int totalWaste = game.getWasteCount();
            int k = totalWaste - 1;
            int visible;
            if (totalWaste < 4) {
                visible = 0;
            } else {
                visible = totalWaste - 3;
            }

            if (k > 2) {
                k = 2;
            } else if (k < 0) {
                k = 0;
            }

            float wasteShift = 0;
            for (int wastePickedUp = 0; wastePickedUp < 3 && wastePickedUp < totalWaste; ++wastePickedUp) {
                float kk = slotB.x - k * 23f + wastePickedUp * 23;
                int index = wastePickedUp + visible;
                Card waste = game.stockAndWaste.get(index);

                // The held waste card is skipped. While dragPile runs, the fan stops at its card,
                // and effects 16, 17 and 217 slide the fan by wasteShift, which goes from 0 at
                // time 0 to -23 (effect 16) or +23 (17 and 217) at time 1.
                if (game.hasWasteSelection) {
                    if (index == game.wasteSelection) {
                        continue;
                    }
                } else {
                    if (dragPile.active) {
                        if (dragPile.cards.isEmpty()) {
                            continue;
                        }
                        if (dragPile.cards.get(0) != null && waste == dragPile.cards.get(0)) {
                            break;
                        }
                        if (totalWaste > 3 && dragPile.effect == 16) {
                            if (wastePickedUp == 0) {
                                int idx = visible - 1;
                                if (idx < 0) {
                                    idx = 0;
                                }
                                // During a slide with more than three waste cards, the card
                                // beneath the fan is drawn at the slot x - 46, so a card stays
                                // visible at the fan's edge.
                                drawCard(game.stockAndWaste.get(idx), slotB.x - 46f, slotB.y);
                            }
                            wasteShift = (1f - dragPile.time) * 23f - 23f;
                        } else if ((dragPile.effect == 17 || dragPile.effect == 217) && totalWaste > 2) {
                            if (wastePickedUp == 0) {
                                wasteShift = 0;
                            } else {
                                wasteShift = (1f - dragPile.time) * -23f + 23f;
                            }
                        }
                    }

                    if (animPile.active) {
                        if (totalWaste > 3 && animPile.effect == 16) {
                            if (wastePickedUp == 0) {
                                int idx = visible - 1;
                                if (idx < 0) {
                                    idx = 0;
                                }
                                drawCard(game.stockAndWaste.get(idx), slotB.x - 46f, slotB.y);
                            }
                            wasteShift = (1f - animPile.time) * 23f - 23f;
                        } else if ((animPile.effect == 17 || animPile.effect == 217) && totalWaste > 2) {
                            if (wastePickedUp == 0) {
                                wasteShift = 0;
                            } else {
                                wasteShift = (1f - animPile.time) * -23f + 23f;
                            }
                        }
                    }
                }
                drawCard(waste, (shaking && shakePile == 15) ? kk - wasteShift + shakeOffset : kk - wasteShift, slotB.y);
            }

            // foundations
            for (int m = 0; m < 4; ++m) {
                Slot foundation = board.regions[foundationIds[m]];
                int top = game.getFoundationCount(m) - 1;
                // The top foundation card is hidden while it is the held drag source or dragPile's
                // first card, so the card below it shows.
                if (game.hasDragSource) {
                    if (game.dragFoundation == m && game.dragIndex == top) {
                        --top;
                    }
                } else if (dragPile.active) {
                    if (top < 0 || dragPile.cards.isEmpty()) {
                        continue;
                    }
                    if (game.foundations[m][top] == dragPile.cards.get(0)) {
                        --top;
                    }
                }

                // Only the top card of each foundation is drawn, jittered by shakeOffset when that
                // foundation is the shaken pile.
                if (top >= 0) {
                    drawCard(game.foundations[m][top], (shaking && m == shakePile && top >= shakeIndex) ? foundation.x + shakeOffset : foundation.x, foundation.y);
                }
            }

            // cards being dragged follow the touch point
            if (game.hasSelection) {
                for (int i = game.selRow; i < 20; i++) {
                    Card card = game.tableau[game.selColumn][i];
                    if (card == null) {
                        break;
                    }
                    // Each lower card of a held run sits 27 units past the one above, the face-up
                    // spacing computeOffsets uses.
                    drawCard(card, touchX - tableauGrabX, touchY - tableauGrabY + (i - game.selRow) * 27f);
                }
            } else if (game.hasDragSource) {
                Card card = game.foundations[game.dragFoundation][game.dragIndex];
                drawCard(card, touchX - foundationGrabX, touchY - foundationGrabY);
            } else if (!game.hasWasteSelection) {
                // When nothing is held, both animations are drawn last, so moving cards pass over
                // every pile.
                drawPile(dragPile);
                drawPile(animPile);
            } else if (game.wasteSelection < game.stockAndWaste.size()) {
                Card card = game.stockAndWaste.get(game.wasteSelection);
                drawCard(card, touchX - wasteGrabX, touchY - wasteGrabY);
            }

            batch.flush();

            // blinking arrows over the stock once every hint step has been shown
            if (hintCount == hintIndex && !dragPile.active && hintShowing) {
                // The fractional part of hintTimer drives the blink: the arrows show while it is
                // above 0.3, about 70% of each second.
                if (hintTimer - (int) hintTimer > 0.3f) {
                    Slot stockSlot = board.regions[stockPile];

                    batch.bind(GameAssets.uiTexture);
                    batch.appendScaled(stockSlot.x, stockSlot.y - 37f, 0.5f, 0.5f, GameAssets.uiRegions[1]);
                    batch.appendScaled(stockSlot.x, stockSlot.y, 0.5f, 0.5f, GameAssets.uiRegions[2]);
                    batch.appendScaled(stockSlot.x, stockSlot.y + 35f, 0.5f, 0.5f, GameAssets.uiRegions[3]);
                    batch.flush();
                }
            }

            // The no-moves message is cleared once any animation starts.
            if (noMovesLeft) {
                if (!dragPile.active) {
                    textBatch.paint.setFakeBoldText(true);
                    textBatch.drawText(0f, halfHeight - 150f, activity.getString(R.string.NoMoreHint));
                    textBatch.paint.setFakeBoldText(false);
                } else {
                    noMovesLeft = false;
                }
            }

        } else {
            // only the empty slots while the cards are not laid out
            batch.bind(GameAssets.cardTexture);

            for (int i = 0; i < 7; i++) {
                if (i < 4) {
                    Slot slot = board.regions[foundationIds[i]];
                    batch.appendScaled(slot.x, slot.y, 0.5f, 0.5f, GameAssets.emptySlot);
                    batch.appendScaled(slot.x, slot.y, 0.5f, 0.5f, GameAssets.slotMarks[0]);
                }

                Slot tabSlot = board.regions[tableauIds[i]];

                batch.appendScaled(tabSlot.x, bottomTableauY, 0.5f, 0.5f, GameAssets.emptySlot);
            }

            Slot slot = board.regions[stockPile];
            batch.appendScaled(slot.x, slot.y, 0.5f, 0.5f, GameAssets.emptySlot);

            batch.appendScaled(slot.x, slot.y, 0.5f, 0.5f, GameAssets.slotMarks[1]);

            slot = board.regions[stockPile];
            batch.appendScaled(slot.x, slot.y, 0.5f, 0.5f, GameAssets.emptySlot);
            batch.appendScaled(slot.x, slot.y, 0.5f, 0.5f, GameAssets.slotMarks[1]);

            batch.flush();
        }
    }

    /**
     * Returns the tableau column whose region id matches, or -1 for any other region.
     */
    private int columnOfSlot(int slotId) {
        for (int i = 0; i < 7; ++i) {
            if (tableauIds[i] == slotId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Hands the game to auto-play when at most one stock or waste card is left, that card (if any)
     * is face up, and every card in every column is face up. It then sets autoCompleteReady and
     * autoCompleteDone, and autoMove takes over.
     */
    private void checkAutoComplete() {
        if (game.stockAndWaste.size() > 1) {
            return;
        }

        if (autoCompleteDone) {
            return;
        }

        if (!game.stockAndWaste.isEmpty() && !game.stockAndWaste.get(0).flipped) {
            return;
        }

        for (int j = 0; j < 7; ++j) {
            int maxK = game.getColumnTop(j);

            if (game.tableau[j][0] != null) {
                for (int k = 0; k < maxK; ++k) {
                    if (!game.tableau[j][k].flipped) {
                        autoCompleteDone = false;
                        return;
                    }
                }
            }
        }
        autoCompleteReady = true;
        autoCompleteDone = true;
    }

    /**
     * Later calls paint over earlier ones: board, then HUD or info panel, then match result, then
     * win overlay. The last two return at once unless a match is being played or the win state is
     * current.
     */
    private void drawFrame() {
        drawBoard();

        drawScene();

        drawMatchResult();

        drawWinOverlay();
    }

    /**
     * Clears hint progress and all 20 steps, but only when hints exist, so calling it with none
     * does no work.
     */
    private void resetHints() {
        if (hintCount == 0) {
            return;
        }
        hintTimer = 0f;
        hintShowing = false;
        hintCount = 0;
        hintIndex = 0;
        for (int i = 0; i < 20; ++i) {
            hintMoves[i].reset();
        }
    }

    /**
     * Draws the result overlay only in screenState 3. The items fade in as stateTime grows: the
     * backdrop alpha follows the timer up to 0.8, the score shows after 1 second, the move count
     * and buttons after 1.5, and the time after 2.
     */
    private void drawWinOverlay() {
        if (game.playingMatch) {
            return;
        }
        if (screenState != 3) {
            return;
        }

        GL10 gl = glGraphics.getGl();

        float y = bannerY;

        gl.glColor4f(1, 1, 1, stateTime > 0.8f ? 0.8f : stateTime);

        batch.bind(GameAssets.logoTexture);

        batch.appendScaled(0, 0, halfWidth + 1, halfHeight + 1, GameAssets.logoDotC);

        batch.flush();

        gl.glColor4f(1, 1, 1, 1);

        batch.bind(GameAssets.uiTexture);

        if (stateTime > 1) {
            if (portrait) {
                batch.appendScaled(-26f, y + 63f, 0.5f, 0.5f, GameAssets.uiRegions[14]);
                batch.appendScaled(14f, y + 65f, 0.5f, 0.5f, GameAssets.uiRegions[32]);
                numberBatch.drawDigits(24f, y + 65f, game.scoreText, 1, 0.5f);
            } else {
                batch.appendScaled(-26f, y + 43f, 0.5f, 0.5f, GameAssets.uiRegions[14]);
                batch.appendScaled(14f, y + 45f, 0.5f, 0.5f, GameAssets.uiRegions[32]);
                numberBatch.drawDigits(24f, y + 45f, game.scoreText, 1, 0.5f);
            }
        }

        if (stateTime > 1.5f) {
            if (portrait) {
                batch.appendScaled(-26f, y + 100f, 0.5f, 0.5f, GameAssets.uiRegions[31]);
                batch.appendScaled(14f, y + 102f, 0.5f, 0.5f, GameAssets.uiRegions[32]);
                numberBatch.drawDigits(24f, y + 102f, game.movesText, 1, 0.5f);
            } else {
                batch.appendScaled(-26f, y + 80f, 0.5f, 0.5f, GameAssets.uiRegions[31]);
                batch.appendScaled(14f, y + 82f, 0.5f, 0.5f, GameAssets.uiRegions[32]);
                numberBatch.drawDigits(24f, y + 82f, game.movesText, 1, 0.5f);
            }
        }

        if (stateTime > 2) {
            int totalSeconds = (int) game.currentStats.timeBank;
            if (totalSeconds < 0) {
                totalSeconds = 0;
            }

            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;
            // Minutes above 59 first become 60 and then 0, so a time of an hour or more shows 00
            // minutes. For example, 3700 s gives 61 minutes and is shown as 00:40.
            if (minutes > 59) {
                minutes = 60;
            }

            if (minutes > 59) {
                minutes = 0;
            }

            if (portrait) {
                batch.appendScaled(-50f, y + 138f, 0.5f, 0.5f, GameAssets.uiRegions[15]);
                batch.appendScaled(-6f, y + 140f, 0.5f, 0.5f, GameAssets.uiRegions[32]);
                numberBatch.drawDigits(20f, y + 140f, digits[minutes], 0, 0.5f);
                batch.appendQuad(40f, y + 140f, 0.5f, 0.5f, 0, GameAssets.uiRegions[32]);
                numberBatch.drawDigits(60f, y + 140f, digits[seconds], 0, 0.5f);
            } else {
                batch.appendScaled(-50f, y + 118f, 0.5f, 0.5f, GameAssets.uiRegions[15]);
                batch.appendScaled(-6f, y + 120f, 0.5f, 0.5f, GameAssets.uiRegions[32]);
                numberBatch.drawDigits(20f, y + 120f, digits[minutes], 0, 0.5f);
                batch.appendQuad(40f, y + 120f, 0.5f, 0.5f, 0, GameAssets.uiRegions[32]);
                numberBatch.drawDigits(60f, y + 120f, digits[seconds], 0, 0.5f);
            }
        }
        batch.flush();

        batch.bind(GameAssets.animationTexture);
        Particle particle;
        // Each side's particles are drawn only while its burst count is below 5, the same limit
        // updateFireworks uses for updating them.
        for (int index = 0; index < 2; index++) {
            if (burstCounts[index] < 5) {
                for (int j = 0; j < 300; j++) {
                    particle = particles[index][j];
                    if (particle.active) {
                        batch.drawRotated(particle.position.x, particle.position.y, particle.scale, particle.scale, particle.angle, GameAssets.animationFrames[particle.frameIndex]);
                    }
                }
            }
        }
        batch.flush();

        int gameButtonY = portrait ? -20 : -45;
        batch.bind(GameAssets.uiTexture);
        batch.appendScaled(0, y + gameButtonY, 1.2f, 1.2f, GameAssets.uiRegions[17]);

        if (stateTime > 1.5f) {
            // left slot
            Slot leftSlot = board.regions[leftButton];
            if (leftSlot.active) {
                batch.appendAt(leftSlot.x, leftSlot.y, GameAssets.uiRegions[leftSlot.pressed ? 34 : 33]);
            }
            // right slot
            Slot rightSlot = board.regions[rightButton];
            if (rightSlot.active) {
                batch.appendAt(rightSlot.x + 8f, rightSlot.y, GameAssets.uiRegions[rightSlot.pressed ? 36 : 35]);
            }
        }
        batch.flush();
    }

    /**
     * Copies the live piles into backupState so a hint trial starts from the real board.
     * System.arraycopy and addAll copy references, so both models hold the same Card objects, and
     * a trial that changes a card's flipped flag changes it in game too.
     */
    private void saveSnapshot() {
        for (int i = 0; i < 4; ++i) {
            System.arraycopy(game.foundations[i], 0, backupState.foundations[i], 0, 13);
            backupState.foundationNext[i] = game.foundationNext[i];
        }
        for (int i = 0; i < 7; ++i) {
            System.arraycopy(game.tableau[i], 0, backupState.tableau[i], 0, 20);
            backupState.tableauNext[i] = game.tableauNext[i];
        }
        backupState.stockAndWaste.clear();
        backupState.stockAndWaste.addAll(game.stockAndWaste);
        backupState.wasteOffset = game.wasteOffset;
    }


	/**
	 * Draws the board, a dimmed logo overlay, three sliding rows of more-apps tiles, and the exit
	 * dialog once stateTime passes 2. moreApps must hold at least nine entries: indices 0 to 8 are
	 * read.
	 */
	private void drawExitDialog()
	{

		drawBoard();

		float distText = (stateTime - 1.0f);
		// The overlay alpha follows stateTime - 1 but never exceeds 0.8, so the board below stays
		// faintly visible.
		float dimAlpha = (distText > 0.8f) ? 0.8f:distText;

		GL10 gl = glGraphics.getGl();
		gl.glColor4f(1, 1, 1, dimAlpha);

		batch.bind(GameAssets.logoTexture);

    final float fbLogoLoc = 0.0f;

		batch.appendScaled(fbLogoLoc, fbLogoLoc, halfWidth + 1.0f, halfHeight + 1.0f, GameAssets.logoDotC);

		batch.flush();

		gl.glColor4f(1, 1, 1, 1);

		if (distText > 1.0f)
		{
			//draw yes/no buttons
			batch.bind(GameAssets.uiTexture);

			float distOffset;
			Slot slot;

			slot = board.regions[exitYesButton];
			distOffset = slot.pressed ? 3.0f:0.0f;
			// Both buttons use sprites 38 and 39. Only the Yes and No text drawn later tells them
			// apart.
			batch.appendAt(slot.x + distOffset, slot.y+distOffset, GameAssets.uiRegions[slot.pressed ? 39:38]);


			slot = board.regions[exitNoButton];
			distOffset = slot.pressed ? 3.0f:0.0f;

            batch.appendAt(slot.x + distOffset, slot.y + distOffset,  GameAssets.uiRegions[slot.pressed ?39:38]);

			batch.flush();
		}



		//slide in the more-apps rows
		final float topBottomBase = -600.0f;
		final float topBottomLimit = 600.0f;

		// Each step moves the value a fraction (frameDelta * 8) of its distance toward 600, plus
		// 0.01. For example, at 0 with frameDelta 0.01 it becomes 48. The clamp stops it from
		// going past 600.
		animValues[0] -= (topBottomBase + animValues[0]) * frameDelta * 8 + 0.01f;

		if (animValues[0] > topBottomLimit)
			animValues[0] = topBottomLimit;

		// The rows cascade: row 1 starts moving once row 0 passes 500, and row 2 once row 1 does.
		if (animValues[0] > 500.0f)
		{
			animValues[1] -= (topBottomBase + animValues[1]) * frameDelta * 8 + 0.01f;

			if (animValues[1] > topBottomLimit)
				animValues[1] = topBottomLimit;
		}

		if (animValues[1] > 500.0f)
		{
			animValues[2] -= (topBottomBase + animValues[2]) * frameDelta * 8 + 0.01f;

			if (animValues[2] > topBottomLimit)
				animValues[2] = topBottomLimit;
		}
			
		//find the highlighted app tile (index 0~8)
		int highlighted = -1;
		int highlightC, highlightLt;
		int iter;

		// A highlight is computed only while the grid is pressed. Otherwise highlighted stays -1
		// and no tile shifts.
		if (board.regions[moreAppsGrid].pressed)
		{
			// The touch is shifted by 225 and divided into 150-unit cells. For example, offsetX -75
			// gives 150 / 150 = 1, so column 1.
			float selectedX = board.regions[moreAppsGrid].offsetX + 225f;
			float selectedY = board.regions[moreAppsGrid].offsetY + 225f;
			
			selectedX /= 150f;
			selectedY /= 150f;
			
			highlightC = (int) selectedX;
			// The column and row are clamped to 0..2 before they are combined as column + 3 * row.
			highlightC = (highlightC < 0) ? 0:highlightC;
		 	highlightC = (highlightC > 2) ? 2:highlightC;

		 	highlightLt = (int) selectedY;
			highlightLt = (highlightLt < 0) ? 0:highlightLt;
			highlightLt = (highlightLt > 2) ? 2:highlightLt;

		 	highlighted = highlightC + 3 * highlightLt;
		}

		

		//draw app icons
		batch.bind(GameAssets.logoTexture);

		for (iter = 0; iter < 3; iter++)
		{
			float logoOffset = (highlighted == iter) ? 3f:0f;
			
			// Icons come from the first nine entries of the shuffled moreApps list. Row r holds
			// entries 3r to 3r + 2, at x -140, 0 and 140, each moved by its row's animation value.
			int letterIndex = moreApps.get(iter).first;
			// The letter index is clamped to 1..length-1, so entry 0 of logoLetters is never drawn
			// and an out-of-range moreApps value cannot overflow the array.
			letterIndex = (letterIndex < 1) ? 1:letterIndex;
			letterIndex = (letterIndex >= GameAssets.logoLetters.length) ? (GameAssets.logoLetters.length-1):letterIndex;
			
			if (portrait)
			{
				// In portrait, row 0 ends at 400 - 600 = -200 once its value reaches 600. The
				// pressed tile shifts 3 units on both axes.
				batch.appendAt(-140 + iter*140  + logoOffset,
						(100 + 300) - animValues[0] + logoOffset, GameAssets.logoLetters[letterIndex]);
			}
			else
			{
				batch.appendScaled(-140 + iter*140 + logoOffset,
						(70 + 360) - animValues[0] + logoOffset, 0.8f, 0.8f, GameAssets.logoLetters[letterIndex]);
			}

			logoOffset = (highlighted == iter+3) ? 3f:0f;
			
			letterIndex = moreApps.get(iter+3).first;
			letterIndex = (letterIndex < 1) ? 1:letterIndex;
			letterIndex = (letterIndex >= GameAssets.logoLetters.length) ? (GameAssets.logoLetters.length-1):letterIndex;

			if (portrait)
			{
				batch.appendAt(-140 + iter*140 + logoOffset,
						(250 + 300) - animValues[1] + logoOffset, GameAssets.logoLetters[letterIndex]);
			}
			else
			{
				batch.appendScaled(-140 + iter*140 + logoOffset,
						(110 + 430) - animValues[1] + logoOffset, 0.8f, 0.8f, GameAssets.logoLetters[letterIndex]);
			}

			logoOffset = (highlighted == iter+6) ? 3f:0f;
			
			letterIndex = moreApps.get(iter+6).first;

			letterIndex = (letterIndex < 1) ? 1:letterIndex;
			letterIndex = (letterIndex >= GameAssets.logoLetters.length) ? (GameAssets.logoLetters.length-1):letterIndex;

			if (portrait)
			{
			
				batch.appendAt(-140 + iter*140 + logoOffset,
						(400 + 300) - animValues[2] + logoOffset, GameAssets.logoLetters[letterIndex]);
			}
			else
			{
				batch.appendScaled(-140 + iter*140 + logoOffset,
						(180 + 470) - animValues[2] + logoOffset, 0.8f, 0.8f, GameAssets.logoLetters[letterIndex]);
			}
				
		}
		
		batch.flush();

		// The heading moves with row 0, since it subtracts the same animation value.
		textBatch.drawText(0, 312 - animValues[0], "More Apps");
		
		for (iter = 0; iter < 3; iter++)
		{
			float textOffset = (highlighted == iter) ? 3f:0f;

			String deckIter = moreApps.get(iter).second;

			if (portrait)
			{
				// The labels sit 50 units above their icons in portrait and 40 in landscape. Each
				// uses the same row animation value as its icon.
				textBatch.drawTextAligned(-140 + iter*140 + textOffset,
						(100+300+50) -
								animValues[0]
								+ textOffset, deckIter, 0, 18);
			}
			else
			{
				textBatch.drawTextScaled(-140 + iter*140 + textOffset,
						(430 + 40) -
								animValues[0]
								+ textOffset, deckIter, 0, 18, 0.8f, 0.8f);
			}

		
			textOffset = (highlighted == iter+3) ? 3f:0f;

			deckIter = moreApps.get(iter+3).second;

			if (portrait)
			{
				textBatch.drawTextAligned(-140 + iter*140 + textOffset,
						(250 + 300 + 50) -
								animValues[1]
								+ textOffset, deckIter, 0, 18);
			}
			else
			{
				textBatch.drawTextScaled(-140 + iter*140 + textOffset,
						(540 + 40) -
								animValues[1]
								+ textOffset, deckIter, 0, 18, 0.8f, 0.8f);
			}

		
			textOffset = (highlighted == iter+6) ? 3f:0f;

			deckIter = moreApps.get(iter+6).second;

			if (portrait)
			{
				textBatch.drawTextAligned(-140 + iter*140 + textOffset,
						(400 + 300 + 50) -
								animValues[2]
								+ textOffset, deckIter, 0, 18);
			}
			else
			{	textBatch.drawTextScaled(-140 + iter*140 + textOffset,
						(650 + 40) -
								animValues[2]
								+ textOffset, deckIter, 0, 18, 0.8f, 0.8f);
			}
		
		}
		

		//exit dialog text
		if (distText > 1.0f)
		{
			float distOffset;
			
			// are you sure to exit
			
			if (portrait)
			{
				textBatch.drawText(0, 215, activity.getString(R.string.AreYouSureToExit));
			}
			else
			{
				textBatch.drawText(0, 130, activity.getString(R.string.AreYouSureToExit));
			}
			
			gl.glColor4f(0.96862745f, 0.95686275f, 0.93333334f, 1);

			distOffset = board.regions[exitYesButton].pressed ? 3.0f:0.0f;
			textBatch.drawText(board.regions[exitYesButton].x
					+ distOffset, board.regions[exitYesButton].y
					+ distOffset,
					"Yes");

			distOffset = board.regions[exitNoButton].pressed ? 3.0f:0.0f;
			textBatch.drawText(board.regions[exitNoButton].x + distOffset, board.regions[exitNoButton].y
					+ distOffset,
					"No");


			gl.glColor4f(1, 1, 1, 1);
		}
		
	}

	private void drawOptions() {
		// optionsSlide scales a whole-screen vertical offset that slides the panel. At optionsSlide =
		// 0.5 on a 800-high screen, everything moves down 400.
		float upShift = optionsSlide*screenHeight;
		GL10 gl = glGraphics.getGl();
		Resources r=activity.getResources();
		// The scroll is clamped to the range from optionsScrollMin to 0, so optionsScrollMin must be at most 0. The
		// slide offset is added only after the clamp, so sliding never changes the scroll limits.
		float shift = scrollY;
		if(shift<optionsScrollMin) shift = optionsScrollMin;
		else if(shift>0f) shift = 0f;
		shift += upShift;

		// y anchors the profile block at -halfHeight + 230 plus the clamped scroll and the slide.
		// Rows tied to buttons read the button regions, whose y already includes the scroll, and
		// add only upShift.
		float y=-halfHeight+230f+shift;
		float x=-halfWidth+50f;
		float x2=-halfWidth+60f;
		drawBackground(GameAssets.optionTexture, 1, upShift);

		// separator lines
		batch.appendScaled(x, -halfHeight +120f +shift, 0.7f, 0.7f, GameAssets.uiIcons[10]);
		batch.appendScaled(0.f, -halfHeight +160f +shift, 20f, 1f, GameAssets.uiIcons[3]);
		batch.appendScaled(x, y+105f, 2f, 25f, GameAssets.uiIcons[1]);
		batch.appendScaled(x, y+175f, 2f, 25f, GameAssets.uiIcons[1]);
		batch.appendScaled(x, y, 2f, 42f, GameAssets.uiIcons[1]);

		// These appends come right after drawBackground bound optionTexture and flushed, with no
		// new bind in between.
		Slot soundButton= board.regions[musicButton];
		batch.appendScaled(x, soundButton.y -80f +upShift, 0.7f, 0.7f, GameAssets.uiIcons[2]);
		batch.appendScaled(0.f, soundButton.y -40f +upShift, 20f, 1f, GameAssets.uiIcons[3]);
		batch.appendScaled(x, soundButton.y +upShift, 2f, 15f, GameAssets.uiIcons[1]);

		soundButton= board.regions[soundEffectsButton];
		batch.appendScaled(x, soundButton.y +upShift, 2f, 15f, GameAssets.uiIcons[1]);

		soundButton= board.regions[drawOneButton];
		batch.appendScaled(x, soundButton.y -80f +upShift, 0.7f, 0.7f, GameAssets.uiIcons[7]);
		batch.appendScaled(0.f, soundButton.y -40f +upShift, 20f, 1f, GameAssets.uiIcons[3]);

		soundButton= board.regions[drawOneButton];
		batch.appendScaled(x, soundButton.y +upShift, 2f, 15f, GameAssets.uiIcons[1]);

		soundButton= board.regions[drawThreeButton];
		batch.appendScaled(x, soundButton.y +upShift, 2f, 15f, GameAssets.uiIcons[1]);

		if(!tvMode) {
			soundButton = board.regions[orientationAutoButton];
			batch.appendScaled(x, soundButton.y -80f +upShift, 0.7f, 0.7f, GameAssets.uiIcons[14]);
			batch.appendScaled(0.f, soundButton.y -40f +upShift, 20f, 1f, GameAssets.uiIcons[3]);

			soundButton = board.regions[orientationAutoButton];
			batch.appendScaled(x, soundButton.y +upShift, 2f, 15f, GameAssets.uiIcons[1]);
			soundButton = board.regions[orientationPortraitButton];
			batch.appendScaled(x, soundButton.y +upShift, 2f, 15f, GameAssets.uiIcons[1]);
			soundButton = board.regions[orientationLandscapeButton];
			batch.appendScaled(x, soundButton.y +upShift, 2f, 15f, GameAssets.uiIcons[1]);
		}

		// Icons of the profile buttons
		Slot levelSlot= board.regions[signInButton];
		if(levelSlot.active) {
			float s= levelSlot.pressed?3f:0f;
			batch.appendScaled(levelSlot.x +s, levelSlot.y +upShift +s,
					0.5f, 0.5f, GameAssets.uiIcons[12]);
		}
		levelSlot= board.regions[signOutButton];
		if(levelSlot.active) {
			float s= levelSlot.pressed?3f:0f;
			batch.appendScaled(levelSlot.x +s, levelSlot.y +upShift +s,
					0.5f, 0.5f, GameAssets.uiIcons[12]);
		}
		levelSlot= board.regions[resetStatsButton];
		if(levelSlot.active) {
			float s= levelSlot.pressed?3f:0f;
			batch.appendScaled(levelSlot.x +s, levelSlot.y +upShift +s,
					0.5f, 0.5f, GameAssets.uiIcons[11]);
		}
		levelSlot= board.regions[moreAppsButton];
		if(levelSlot.active) {
			float s= levelSlot.pressed?3f:0f;
			batch.appendScaled(levelSlot.x +s, levelSlot.y +upShift +s,
					0.5f, 0.5f, GameAssets.uiIcons[13]);
		}

		batch.flush();

		// Icon beside the level name
		batch.bind(GameAssets.worldTexture);
		batch.appendQuad(-halfWidth + 60f, y-30f, 0.6f, 0.6f, 1,
				GameAssets.flagRegions[game.currentStats.flag]);
		batch.flush();

		gl.glColor4f(0.91764706f, 0.91764706f, 0.91764706f, 1f);
		// The level name comes from the account rating through getLevel, the same mapping the
		// match HUD uses.
		int rate=GameActivity.gameState.getRating();
		textBatch.drawTextAligned(-halfWidth + 95f, y-30f, levelNames[getLevel(rate)],
				1, 22);

		logBuffer.setLength(0);
		// The rating is shown divided by 10, so 12345 appears as 1234.
		logBuffer.append(r.getString(R.string.Rating)).append(" ").append(rate/10);
		textBatch.drawTextAligned(-halfWidth + 60f, y + 2f, logBuffer.toString(),
				1, 22);
		textBatch.drawTextAligned(-halfWidth + 60f, y + 32f, game.currentStats.name,
				1, 22);
		gl.glColor4f(0.84705883f, 0.6627451f, 0.33333334f, 1f);
		textBatch.paint.setFakeBoldText(true);
		textBatch.drawTextAligned(-halfWidth + 60f, y + 90f, r.getString(R.string.LatestStats),
				1, 22);
		textBatch.drawTextAligned(-halfWidth + 60f, y + 160f, r.getString(R.string.OverallStats),
				1, 22);
		textBatch.paint.setFakeBoldText(false);
		gl.glColor4f(1f, 1f, 1f, 1f);
		textBatch.drawTextAligned(-halfWidth + 60f, y + 120f, game.currentStats.recordText,
				1, game.currentStats.textSize);
		textBatch.drawTextAligned(-halfWidth + 60f, y + 190f, game.currentStats.totalText,
				1, game.currentStats.textSize);

		levelSlot= board.regions[signInButton];
		if(levelSlot.active)
			textBatch.drawTextAligned(levelSlot.x + (levelSlot.pressed?3f:0f),
					levelSlot.y +upShift + (levelSlot.pressed?3f:0f) +45f,
					r.getString(R.string.SignIn),
					0, 18);
		levelSlot= board.regions[signOutButton];
		if(levelSlot.active)
			textBatch.drawTextAligned(levelSlot.x + (levelSlot.pressed?3f:0f),
					levelSlot.y +upShift + (levelSlot.pressed?3f:0f) +45f,
					r.getString(R.string.SignOut),
					0, 18);
		levelSlot= board.regions[resetStatsButton];
		if(levelSlot.active)
			textBatch.drawTextAligned(levelSlot.x + (levelSlot.pressed?3f:0f),
					levelSlot.y +upShift + (levelSlot.pressed?3f:0f) +45f,
					r.getString(R.string.ResetStats),
					0, 18);
		levelSlot= board.regions[moreAppsButton];
		if(levelSlot.active)
			textBatch.drawTextAligned(levelSlot.x + (levelSlot.pressed?3f:0f),
					levelSlot.y +upShift + (levelSlot.pressed?3f:0f) +45f,
					r.getString(R.string.MoreApps),
					0, 18);

		gl.glColor4f(0.91764706f, 0.91764706f, 0.91764706f, 1f);
		textBatch.paint.setFakeBoldText(true);
		textBatch.drawTextAligned(-halfWidth + 80f, -halfHeight + 120f + shift, "Profile",
				1, 27);
		soundButton= board.regions[musicButton];
		textBatch.drawTextAligned(-halfWidth + 80f, soundButton.y -80f +upShift, "Sound",
				1, 27);
		soundButton= board.regions[drawOneButton];
		textBatch.drawTextAligned(-halfWidth + 80f, soundButton.y -80f +upShift, "Draw",
				1, 27);
		if(!tvMode) {
			soundButton = board.regions[orientationAutoButton];
			textBatch.drawTextAligned(-halfWidth + 80f, soundButton.y - 80f + upShift, "Orientation",
					1, 27);
		}
		textBatch.paint.setFakeBoldText(false);
		soundButton= board.regions[musicButton];
		textBatch.drawTextAligned(x2, soundButton.y +upShift, "Music",
				1, 27);
		soundButton= board.regions[soundEffectsButton];
		textBatch.drawTextAligned(x2, soundButton.y +upShift, "Effect",
				1, 27);
		soundButton= board.regions[drawOneButton];
		textBatch.drawTextAligned(-halfWidth + 60f, soundButton.y +upShift, "1 Card",
				1, 27);
		soundButton= board.regions[drawThreeButton];
		textBatch.drawTextAligned(-halfWidth + 60f, soundButton.y +upShift, "3 Card",
				1, 27);
		if(!tvMode) {
			soundButton = board.regions[orientationAutoButton];
			textBatch.drawTextAligned(x2, soundButton.y + upShift, "Auto",
					1, 27);
			soundButton = board.regions[orientationPortraitButton];
			textBatch.drawTextAligned(x2, soundButton.y + upShift, "Portrait",
					1, 27);
			soundButton = board.regions[orientationLandscapeButton];
			textBatch.drawTextAligned(x2, soundButton.y + upShift, "Landscape",
					1, 27);
		}
		gl.glColor4f(1f, 1f, 1f, 1f);

		batch.bind(GameAssets.optionTexture);
		soundButton= board.regions[soundEffectsButton];
		// Switch backgrounds for the music and effects rows; the ON and OFF labels are drawn over
		// them next, followed by the sliding knobs.
		batch.appendScaled(halfWidth - 60f, soundButton.y +upShift, 0.7f, 0.7f, GameAssets.uiIcons[4]);
		soundButton= board.regions[musicButton];
		batch.appendScaled(halfWidth - 60f, soundButton.y +upShift, 0.7f, 0.7f, GameAssets.uiIcons[4]);
		batch.flush();

		textBatch.paint.setFakeBoldText(true);
		gl.glColor4f(0.84705883f, 0.6627451f, 0.33333334f, 1f);
		soundButton= board.regions[musicButton];
		textBatch.drawTextAligned(halfWidth - 78f, soundButton.y +upShift, "ON", 0, 14);
		soundButton= board.regions[soundEffectsButton];
		textBatch.drawTextAligned(halfWidth - 78f, soundButton.y +upShift, "ON", 0, 14);

		gl.glColor4f(0.23529412f, 0.25490198f, 0.30980393f, 1f);
		soundButton= board.regions[musicButton];
		textBatch.drawTextAligned(halfWidth - 42f, soundButton.y +upShift, "OFF", 0, 14);
		soundButton= board.regions[soundEffectsButton];
		textBatch.drawTextAligned(halfWidth - 42f, soundButton.y +upShift, "OFF", 0, 14);
		gl.glColor4f(1f, 1f, 1f, 1f);
		textBatch.paint.setFakeBoldText(false);

		batch.bind(GameAssets.optionTexture);
		soundButton= board.regions[musicButton];
		// musicKnob and soundKnob slide the toggle knobs between the ON and OFF labels. A value
		// of 0 sits at -82, and 1 sits at -38.
		batch.appendScaled(halfWidth - 82f +musicKnob*44f, soundButton.y +upShift,
				0.7f, 0.7f,
				GameAssets.uiIcons[!GameActivity.gameState.musicDisabled?5:6]);
		soundButton= board.regions[soundEffectsButton];
		batch.appendScaled(halfWidth - 82f +soundKnob*44f, soundButton.y +upShift,
				0.7f, 0.7f,
				GameAssets.uiIcons[!GameActivity.gameState.soundDisabled?5:6]);
		// These two icons use fixed heights 800 and 860 plus shift rather than the region y;
		// layoutOptionButtons puts the draw buttons at the same heights.
		batch.appendScaled(halfWidth - 70f, -halfHeight+ 800f+shift,
				0.7f, 0.7f,
				GameAssets.uiIcons[GameActivity.gameState.card3Draw?8:9]);
		// Both haptic rows read card3Draw with opposite icons, so exactly one of them always shows
		// as selected.
		batch.appendScaled(halfWidth - 70f, -halfHeight+ 860f+shift,
				0.7f, 0.7f,
				GameAssets.uiIcons[GameActivity.gameState.card3Draw?9:8]);
		if(!tvMode) {
			soundButton = board.regions[orientationAutoButton];
			batch.appendScaled(halfWidth - 70f, soundButton.y + upShift,
					0.7f, 0.7f,
					GameAssets.uiIcons[GameActivity.gameState.orientation == 0 ? 9 : 8]);
			soundButton = board.regions[orientationPortraitButton];
			batch.appendScaled(halfWidth - 70f, soundButton.y + upShift,
					0.7f, 0.7f,
					GameAssets.uiIcons[GameActivity.gameState.orientation == 1 ? 9 : 8]);
			soundButton = board.regions[orientationLandscapeButton];
			batch.appendScaled(halfWidth - 70f, soundButton.y + upShift,
					0.7f, 0.7f,
					GameAssets.uiIcons[GameActivity.gameState.orientation == 2 ? 9 : 8]);
		}
		// Title bar
		batch.appendScaled(0, -halfHeight + 30f + upShift, halfWidth+1f, 35f, GameAssets.uiIcons[1]);
		batch.appendScaled(-halfWidth + 40f, -halfHeight + 32f + upShift, 0.7f, 0.7f, GameAssets.uiIcons[0]);
		batch.flush();

		batch.bind(GameAssets.uiTexture);
		batch.appendScaled(halfWidth - 50f, -halfHeight + 32f + upShift, 0.7f, 0.7f, GameAssets.uiRegions[9]);
		batch.flush();

		gl.glColor4f(0.91764706f, 0.91764706f, 0.91764706f, 1f);
		textBatch.paint.setFakeBoldText(true);
		textBatch.drawTextAligned(-halfWidth + 70f, -halfHeight + 32f + upShift, "Option",
				1, 34);
		textBatch.paint.setFakeBoldText(false);
		gl.glColor4f(1f, 1f, 1f, 1f);
	}

	/**
	 * Target y for a card animated onto tableau column i at index j. Index 0 lands at the region's
	 * y. Otherwise, a column with two or more cards gives one spacing past its last card (27, or
	 * 8.1 when compressed), and a one-card column gives the region y plus that spacing.
	 */
	private float getCardY(Slot column, boolean compressed,
						   int i, int j){
		float y=column.y;
		if(j-1>=0){
			int nDisp=game.getColumnTop(i)-1;
			float advance=compressed?8.1f:27f;
			if(nDisp-1>=0)
				y = column.y +column.halfH -40f +advance;
			else if(nDisp==0)
				y = column.y +advance;
		}
		return y;
	}

	/**
	 * Target y for a card landing at row n. It is the last-card position, y + halfH - 40, plus 27
	 * when the card above the landing row is face up or 8.1 when it is face down. For row 0 it is
	 * the last-card position itself.
	 */
	private float getStackCardY(Slot column,
								int col, int n){
		float y;
		if(n-1<0)
			y = column.y +column.halfH -40f;
		else {
			float advance=game.tableau[col][n-1].flipped?
					27f:8.1f;
			y = column.y +column.halfH -40f + advance;
		}
		return y;
	}

	/**
	 * Rebuilds the board from the first stepCount log entries by restarting the deal and replaying
	 * every move without animation. The first packed field names the pile a card is taken from,
	 * and the second the pile it goes to.
	 */
	void replayMoves(int stepCount) {
		game.restart();
		MoveLog log=game.moveLog;
		for(int i=0; i<stepCount; ++i){
			int packed=log.entries[i];
			int from=-1, to=-1, from0=-1;

			// each entry packs two pile codes and a card index into one int
			to=packed/10000000 -1;
			from=packed%10000000/100000;
			from0=packed%100000/1000 -1;

			if(to<15){
				if (to>=7) {
					game.selectTableau(to-7, from0);
					if(from<=3) game.moveSelectedToFoundation(from, false);
					else game.moveSelectedToColumn(from-7, false);
					game.clearSelection();
				} else {
					if(from>=7) {
						int column=from-7;
						// The drag source is foundation "to" and its card from0. Only "from" at 7
						// or above is replayed, and entries whose "from" names another foundation
						// are skipped.
						game.setDragSource(to, from0);
						game.moveFoundationToTableau(to, column, false);
						game.clearDragSource();
					}
				}
			} else if(to==16){
				game.drawCard(false);
			} else {
				game.selectWaste(from0);
				if(from<=3) game.moveWasteCardTo(from, false);
				else game.moveWasteToColumnAt(from - 7, game.wasteSelection, false);
				game.clearWasteSelection();
			}
		}
		// The log size is set after replay so the entries stay in place. A negative count runs no
		// moves and leaves an empty log.
		game.moveLog.size=stepCount;
		if(stepCount<0) game.moveLog.size=0;
	}

	/**
	 * Writes the move log, clock, move count and deal into GameActivity.gameState.notation, where
	 * loadSavedGame reads them back. All 700 entries are copied whatever the size, and the deal is
	 * the shuffle buffer's card values joined with trailing commas, such as 12,3,40,.
	 */
	public void saveGameState(){
		System.arraycopy(game.moveLog.entries, 0,
				GameActivity.gameState.notation.entries, 0,
				700);
		GameActivity.gameState.notation.size=game.moveLog.size;
		GameActivity.gameState.notation.time= (int) game.currentStats.timeBank;
		GameActivity.gameState.notation.moveCount=game.moves;
		int bufSize=game.shuffleBuffer.size();
		GameActivity.gameState.notation.deal="";
		for (int i = 0; i < bufSize; ++i) {
			GameActivity.gameState.notation.deal+= game.shuffleBuffer.get(i).value+",";
		}
	}

	public void reportMatchProgress(boolean win){
		// Nothing happens unless a match is being played.
		if(!game.playingMatch) return;
		if(!win){
			// On a loss, the cards now on the four foundations are compared with the stored count.
			// When the count is equal, the method returns before progressPending is set.
			int foundation=0;
			for(int i=0; i<4; ++i)
				foundation+=game.getFoundationCount(i);
			int gp=game.currentStats.foundationCards;
			if(gp<foundation){
				game.currentStats.foundationCards=foundation;

				ownCounterAnimating=true;
				ownCountRose=true;
				ownFoundationCount=foundation;
				ownCounterTime=0f;
			} else if(gp>foundation){
				// The count shrank, so the old value is kept in ownPrevCount, the board stays
				// unlocked, and the stored count is lowered.
				ownPrevCount=gp;
				game.currentStats.foundationCards=foundation;

				ownCounterAnimating = true;
				ownCountRose = false;
				ownFoundationCount = foundation;
				ownCounterTime = 0f;
			} else return;
		} else{
			// A win sets the counter target to 52 without changing foundationCards, which
			// updateFrame raises one per frame during auto-complete.
			ownFoundationCount=52;
			ownCounterTime = 0f;
		}
		// Any change in the count, or a win, leaves progressPending at 1.
		progressPending=1;
	}

	
	/**
	 * Fills 237 labels, each at a fixed index written out by its own assignment, so an entry's
	 * position does not depend on the ones around it.
	 */
	void loadCountryNames() {
		Resources r = activity.getResources();
		labels = new String[237];
		// Country names by flag index; several slots reuse the United Nations name.
		labels[0] = r.getString(R.string.UnitedNations);
		labels[1] = r.getString(R.string.UnitedNations);
		labels[2] = r.getString(R.string.Albania);
		labels[3] = r.getString(R.string.Algeria);
		labels[4] = r.getString(R.string.AmericanSamoa);
		labels[5] = r.getString(R.string.Andorra);
		labels[6] = r.getString(R.string.Angola);
		labels[7] = r.getString(R.string.Anguilla);
		labels[8] = r.getString(R.string.Antarctica);
		labels[9] = r.getString(R.string.AntiguaAndBarbuda);
		labels[10] = r.getString(R.string.UnitedNations);
		labels[11] = r.getString(R.string.Argentina);
		labels[12] = r.getString(R.string.Armenia);
		labels[13] = r.getString(R.string.Aruba);
		labels[14] = r.getString(R.string.UnitedNations);
		labels[15] = r.getString(R.string.Australia);
		labels[16] = r.getString(R.string.Austria);
		labels[17] = r.getString(R.string.Azerbaijan);
		labels[18] = r.getString(R.string.Bahamas);
		labels[19] = r.getString(R.string.Bahrain);
		labels[20] = r.getString(R.string.Bangladesh);
		labels[21] = r.getString(R.string.Barbados);
		labels[22] = r.getString(R.string.Belarus);
		labels[23] = r.getString(R.string.Belgium);
		labels[24] = r.getString(R.string.Belize);
		labels[25] = r.getString(R.string.Benin);
		labels[26] = r.getString(R.string.Bermuda);
		labels[27] = r.getString(R.string.Bhutan);
		labels[28] = r.getString(R.string.Bolivia);
		labels[29] = r.getString(R.string.BosniaAndHerzegovina);
		labels[30] = r.getString(R.string.Botswana);
		labels[31] = r.getString(R.string.Brazil);
		labels[32] = r.getString(R.string.Brunei);
		labels[33] = r.getString(R.string.Bulgaria);
		labels[34] = r.getString(R.string.BurkinaFaso);
		labels[35] = r.getString(R.string.Burundi);
		labels[36] = r.getString(R.string.Cambodia);
		labels[37] = r.getString(R.string.Cameroon);
		labels[38] = r.getString(R.string.Canada);
		labels[39] = r.getString(R.string.CapeVerde);
		labels[40] = r.getString(R.string.UnitedNations);
		labels[41] = r.getString(R.string.CaymanIslands);
		labels[42] = r.getString(R.string.CentralAfricanRepublic);
		labels[43] = r.getString(R.string.Chad);
		labels[44] = r.getString(R.string.Chile);
		labels[45] = r.getString(R.string.China);
		labels[46] = r.getString(R.string.UnitedNations);
		labels[47] = r.getString(R.string.Colombia);
		labels[48] = r.getString(R.string.UnitedNations);
		labels[49] = r.getString(R.string.Comoros);
		labels[50] = r.getString(R.string.Congo);
		labels[51] = r.getString(R.string.DRCongo);
		labels[52] = r.getString(R.string.CookIslands);
		labels[53] = r.getString(R.string.CostaRica);
		labels[54] = r.getString(R.string.CoteDlvoire);
		labels[55] = r.getString(R.string.Croatia);
		labels[56] = r.getString(R.string.Cuba);
		labels[57] = r.getString(R.string.Cyprus);
		labels[58] = r.getString(R.string.CzechRepublic);
		labels[59] = r.getString(R.string.Denmark);
		labels[60] = r.getString(R.string.Djibouti);
		labels[61] = r.getString(R.string.Dominica);
		labels[62] = r.getString(R.string.DominicanRepublic);
		labels[63] = r.getString(R.string.UnitedNations);
		labels[64] = r.getString(R.string.Ecuador);
		labels[65] = r.getString(R.string.Egypt);
		labels[66] = r.getString(R.string.ElSalvador);
		labels[67] = r.getString(R.string.UnitedNations);
		labels[68] = r.getString(R.string.EquatorialGuinea);
		labels[69] = r.getString(R.string.Eritrea);
		labels[70] = r.getString(R.string.Estonia);
		labels[71] = r.getString(R.string.Ethiopia);
		labels[72] = r.getString(R.string.EuropeanUnion);
		labels[73] = r.getString(R.string.FaroeIslands);
		labels[74] = r.getString(R.string.Fiji);
		labels[75] = r.getString(R.string.Finland);
		labels[76] = r.getString(R.string.France);
		labels[77] = r.getString(R.string.Gabon);
		labels[78] = r.getString(R.string.Gambia);
		labels[79] = r.getString(R.string.Georgia);
		labels[80] = r.getString(R.string.Germany);
		labels[81] = r.getString(R.string.Ghana);
		labels[82] = r.getString(R.string.Gibraltar);
		labels[83] = r.getString(R.string.Greece);
		labels[84] = r.getString(R.string.Grenada);
		labels[85] = r.getString(R.string.Guam);
		labels[86] = r.getString(R.string.Guatemala);
		labels[87] = r.getString(R.string.Guinea);
		labels[88] = r.getString(R.string.GuineaBissau);
		labels[89] = r.getString(R.string.Guyana);
		labels[90] = r.getString(R.string.Haiti);
		labels[91] = r.getString(R.string.Honduras);
		labels[92] = r.getString(R.string.HongKong);
		labels[93] = r.getString(R.string.Hungary);
		labels[94] = r.getString(R.string.Iceland);
		labels[95] = r.getString(R.string.India);
		labels[96] = r.getString(R.string.Indonesia);
		labels[97] = r.getString(R.string.Iran);
		labels[98] = r.getString(R.string.Iraq);
		labels[99] = r.getString(R.string.Ireland);
		labels[100] = r.getString(R.string.UnitedNations);
		labels[101] = r.getString(R.string.Israel);
		labels[102] = r.getString(R.string.Italy);
		labels[103] = r.getString(R.string.Jamaica);
		labels[104] = r.getString(R.string.Japan);
		labels[105] = r.getString(R.string.Jersey);
		labels[106] = r.getString(R.string.Jordan);
		labels[107] = r.getString(R.string.Kazakhstan);
		labels[108] = r.getString(R.string.Kenya);
		labels[109] = r.getString(R.string.Kiribati);
		labels[110] = r.getString(R.string.Kuwait);
		labels[111] = r.getString(R.string.Kyrgyzstan);
		labels[112] = r.getString(R.string.Laos);
		labels[113] = r.getString(R.string.Latvia);
		labels[114] = r.getString(R.string.Lebanon);
		labels[115] = r.getString(R.string.Lesotho);
		labels[116] = r.getString(R.string.Liberia);
		labels[117] = r.getString(R.string.Libya);
		labels[118] = r.getString(R.string.Liechtenstein);
		labels[119] = r.getString(R.string.Lithuania);
		labels[120] = r.getString(R.string.Luxembourg);
		labels[121] = r.getString(R.string.Macau);
		labels[122] = r.getString(R.string.Macedonia);
		labels[123] = r.getString(R.string.Madagascar);
		labels[124] = r.getString(R.string.Malawi);
		labels[125] = r.getString(R.string.Malaysia);
		labels[126] = r.getString(R.string.Maldives);
		labels[127] = r.getString(R.string.Mali);
		labels[128] = r.getString(R.string.Malta);
		labels[129] = r.getString(R.string.MarshallIslands);
		labels[130] = r.getString(R.string.Mauritania);
		labels[131] = r.getString(R.string.Mauritius);
		labels[132] = r.getString(R.string.Mexico);
		labels[133] = r.getString(R.string.Micronesia);
		labels[134] = r.getString(R.string.Moldova);
		labels[135] = r.getString(R.string.Monaco);
		labels[136] = r.getString(R.string.Mongolia);
		labels[137] = r.getString(R.string.Montenegro);
		labels[138] = r.getString(R.string.Montserrat);
		labels[139] = r.getString(R.string.Morocco);
		labels[140] = r.getString(R.string.Mozambique);
		labels[141] = r.getString(R.string.Myanmar);
		labels[142] = r.getString(R.string.Namibia);
		labels[143] = r.getString(R.string.UnitedNations);
		labels[144] = r.getString(R.string.Nauru);
		labels[145] = r.getString(R.string.Nepal);
		labels[146] = r.getString(R.string.UnitedNations);
		labels[147] = r.getString(R.string.Netherlands);
		labels[148] = r.getString(R.string.NewZealand);
		labels[149] = r.getString(R.string.Nicaragua);
		labels[150] = r.getString(R.string.Niger);
		labels[151] = r.getString(R.string.Nigeria);
		labels[152] = r.getString(R.string.NorthKorea);
		labels[153] = r.getString(R.string.UnitedNations);
		labels[154] = r.getString(R.string.UnitedNations);
		labels[155] = r.getString(R.string.Norway);
		labels[156] = r.getString(R.string.UnitedNations);
		labels[157] = r.getString(R.string.Oman);
		labels[158] = r.getString(R.string.UnitedNations);
		labels[159] = r.getString(R.string.Pakistan);
		labels[160] = r.getString(R.string.Palau);
		labels[161] = r.getString(R.string.Palestine);
		labels[162] = r.getString(R.string.Panama);
		labels[163] = r.getString(R.string.PapuaNewGuinea);
		labels[164] = r.getString(R.string.Paraguay);
		labels[165] = r.getString(R.string.Peru);
		labels[166] = r.getString(R.string.Philippines);
		labels[167] = r.getString(R.string.Poland);
		labels[168] = r.getString(R.string.Portugal);
		labels[169] = r.getString(R.string.PuertoRico);
		labels[170] = r.getString(R.string.Qatar);
		labels[171] = r.getString(R.string.UnitedNations);
		labels[172] = r.getString(R.string.Romania);
		labels[173] = r.getString(R.string.Russia);
		labels[174] = r.getString(R.string.Rwanda);
		labels[175] = r.getString(R.string.SaintLucia);
		labels[176] = r.getString(R.string.Samoa);
		labels[177] = r.getString(R.string.SanMarino);
		labels[178] = r.getString(R.string.SaoTomeAndPrincipe);
		labels[179] = r.getString(R.string.SaudiArabia);
		labels[180] = r.getString(R.string.UnitedNations);
		labels[181] = r.getString(R.string.Senegal);
		labels[182] = r.getString(R.string.Serbia);
		labels[183] = r.getString(R.string.Seychelles);
		labels[184] = r.getString(R.string.SierraLeone);
		labels[185] = r.getString(R.string.Singapore);
		labels[186] = r.getString(R.string.Slovakia);
		labels[187] = r.getString(R.string.Slovenia);
		labels[188] = r.getString(R.string.SolomonIslands);
		labels[189] = r.getString(R.string.UnitedNations);
		labels[190] = r.getString(R.string.Somalia);
		labels[191] = r.getString(R.string.SouthAfrica);
		labels[192] = r.getString(R.string.Korea);
		labels[193] = r.getString(R.string.Spain);
		labels[194] = r.getString(R.string.SriLanka);
		labels[195] = r.getString(R.string.SaintKittsAndNevis);
		labels[196] = r.getString(R.string.SaintVincentAndTheGrenadines);
		labels[197] = r.getString(R.string.Sudan);
		labels[198] = r.getString(R.string.Suriname);
		labels[199] = r.getString(R.string.Swaziland);
		labels[200] = r.getString(R.string.Sweden);
		labels[201] = r.getString(R.string.Switzerland);
		labels[202] = r.getString(R.string.Syria);
		labels[203] = r.getString(R.string.FrenchPolynesia);
		labels[204] = r.getString(R.string.Taiwan);
		labels[205] = r.getString(R.string.Tajikistan);
		labels[206] = r.getString(R.string.Tanzania);
		labels[207] = r.getString(R.string.Thailand);
		labels[208] = r.getString(R.string.TimorLeste);
		labels[209] = r.getString(R.string.Togo);
		labels[210] = r.getString(R.string.Tonga);
		labels[211] = r.getString(R.string.TrinidadAndTobago);
		labels[212] = r.getString(R.string.Tunisia);
		labels[213] = r.getString(R.string.Turkey);
		labels[214] = r.getString(R.string.Turkmenistan);
		labels[215] = r.getString(R.string.TurksAndCaicosIslands);
		labels[216] = r.getString(R.string.Tuvalu);
		labels[217] = r.getString(R.string.Uganda);
		labels[218] = r.getString(R.string.Ukraine);
		labels[219] = r.getString(R.string.UnitedArabEmirates);
		labels[220] = r.getString(R.string.UnitedKingdom);
		labels[221] = r.getString(R.string.UnitedNations);
		labels[222] = r.getString(R.string.UnitedStates);
		labels[223] = r.getString(R.string.Uruguay);
		labels[224] = r.getString(R.string.Uzbekistan);
		labels[225] = r.getString(R.string.Vanuatu);
		labels[226] = r.getString(R.string.VaticanCityState);
		labels[227] = r.getString(R.string.Venezuela);
		labels[228] = r.getString(R.string.VietNam);
		labels[229] = r.getString(R.string.VirginIslands);
		labels[230] = r.getString(R.string.VirginIslandsUS);
		labels[231] = r.getString(R.string.Greenland);
		labels[232] = r.getString(R.string.WesternSahara);
		labels[233] = r.getString(R.string.Yemen);
		labels[234] = r.getString(R.string.Zambia);
		labels[235] = r.getString(R.string.Zimbabwe);
		labels[236] = r.getString(R.string.Afghanistan);
	}

   /**
    * Creates the models, pools and region ids on the fourth intro frame, after assets have loaded.
    * Every pile and toolbar region starts parked at -1000, and setLayout places them when
    * setState(1) first runs.
    */
   void initialize() {
      introDone = false;
      stateTime = 0.0f;
      accelY = 0.0f;
      matchStartPending = 0;
      timedFlag = new TimedFlag();
      logBuffer = new StringBuffer("");
      Resources resources = activity.getResources();
      game = new SolitaireGame();
      // backupState is the hint scratch model. Its constructor gets true, unlike game's.
      backupState = new SolitaireGame(true);
      hintMoves = new HintStep[20];
      optionsSlide = 1.2f;
      slotBounds = new Rectangle();
      heldCardBounds = new Rectangle();
      burstCounts = new int[2];
      burstTimers = new float[2];
      particles = new Particle[2][300];

      int i;
      for(i = 0; i < 2; ++i) {
         for(int k = 0; k < 300; ++k) {
            particles[i][k] = new Particle();
         }
      }

      for(i = 0; i < 20; ++i) {
         hintMoves[i] = new HintStep();
      }

      dragPile = new MoveAnimation();
      animPile = new MoveAnimation();
      foundationIds = new int[4];
      tableauIds = new int[7];
      // Seven columns of 20 rows, the same bound every tableau loop in this class uses.
      cardOffsets = new float[7][20];
      loadCountryNames();
      animValues = new float[3];
      // Twenty-three entries are added; drawExitDialog reads the first nine after each shuffle.
      moreApps = new ArrayList<>();
      moreApps.add(new Pair<>(1, resources.getString(R.string.DrPipe)));
      moreApps.add(new Pair<>(2, resources.getString(R.string.DrDriving)));
      moreApps.add(new Pair<>(3, resources.getString(R.string.DrJanggi)));
      moreApps.add(new Pair<>(4, resources.getString(R.string.DrReversi)));
      moreApps.add(new Pair<>(5, resources.getString(R.string.DrGomoku)));
      moreApps.add(new Pair<>(6, resources.getString(R.string.DrChess)));
      moreApps.add(new Pair<>(7, resources.getString(R.string.DrComputer)));
      moreApps.add(new Pair<>(8, resources.getString(R.string.DrCheckers)));
      moreApps.add(new Pair<>(9, resources.getString(R.string.DrShogi)));
      moreApps.add(new Pair<>(10, resources.getString(R.string.DrRocket)));
      moreApps.add(new Pair<>(11, resources.getString(R.string.DrPair)));
      moreApps.add(new Pair<>(12, resources.getString(R.string.DrXiangqi)));
      moreApps.add(new Pair<>(13, resources.getString(R.string.DrParking4)));
      moreApps.add(new Pair<>(14, resources.getString(R.string.DrSudoku)));
      moreApps.add(new Pair<>(15, resources.getString(R.string.Dr1010)));
      moreApps.add(new Pair<>(16, resources.getString(R.string.DrUnblock)));
      moreApps.add(new Pair<>(17, resources.getString(R.string.DrLink)));
      moreApps.add(new Pair<>(18, resources.getString(R.string.DrBlock)));
      moreApps.add(new Pair<>(20, resources.getString(R.string.DrFreeCell)));
      moreApps.add(new Pair<>(21, resources.getString(R.string.DrSpider)));
      moreApps.add(new Pair<>(22, resources.getString(R.string.Dr2048)));
      moreApps.add(new Pair<>(23, resources.getString(R.string.DrDominoes)));
      moreApps.add(new Pair<>(24, resources.getString(R.string.DrDriving2)));
      // The name set here is replaced by updatePlayerStats below, which copies
      // GameActivity.playerName.
      game.currentStats.name = TextCodec.encode(playerName);
      hintText = resources.getString(R.string.G);
      hint = resources.getString(R.string.W);
      fontName = resources.getString(R.string.L);
      message2 = resources.getString(R.string.D);
      // Thirteen names, one for each of getLevel's results 0 to 12.
      levelNames = new String[]{"Class J", "Class I", "Class H", "Class G", "Class F", "Class E", "Class D", "Class C", "Class B", "Class A", "Expert", "National Master", "Senior Master"};
      numberLabels = new String[61];
      digits = new String[61];

      // digits pads to two places for the clocks, so 7 becomes 07, while numberLabels holds plain
      // numbers. Both cover 0 to 60.
      for(i = 0; i < 61; ++i) {
         if (i < 10) {
            digits[i] = "0" + i;
         } else {
            digits[i] = Integer.toString(i);
         }

         this.numberLabels[i] = Integer.toString(i);
      }

      updatePlayerStats();
      // The pool hands out region ids in call order. The result and dialog buttons get real
      // positions here; the rest stay at -1000 until setLayout.
      this.leftButton = this.board.acquire(1, -1, -85.0F, 160.0F, 85.0F, 40.0F);
      this.rightButton = this.board.acquire(1, -1, 85.0F, 160.0F, 85.0F, 40.0F);
      this.menuButtonId = this.board.acquire(1, -1, 178.0F, 239.0F, 50.0F, 50.0F);
      this.closeButton = this.board.acquire(1, -1, this.halfWidth - 20.0F, -264.0F, 20.0F, 20.0F);
      this.exitYesButton = this.board.acquire(1, -1, -100.0F, 300.0F, 70.0F, 46.0F);
      this.exitNoButton = this.board.acquire(1, -1, 100.0F, 300.0F, 70.0F, 46.0F);
      this.moreAppsGrid = this.board.acquire(1, -1, 0.0F, -50.0F, 225.0F, 225.0F);

      for(i = 0; i < 4; ++i) {
         this.foundationIds[i] = this.board.acquire(1, -1, -1000.0F, -1000.0F, 30.0F, 40.0F);
      }

      for(i = 0; i < 7; ++i) {
         this.tableauIds[i] = this.board.acquire(1, -1, -1000.0F, -1000.0F, 30.0F, 40.0F);
      }

      this.toolbarGameButton = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.toolbarNewGameButton = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.toolbarUndoButton = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.toolbarHintButton = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.toolbarHandle = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.toolbarOptionButton = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.onlineMatchSlot = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.channelMatchSlot = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.randomDealSlot = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.winningDealSlot = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.panelCloseButton = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.achievementSlot = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.leaderboardSlot = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.drawOneButton = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.drawThreeButton = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.optionsCloseButton = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.musicButton = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.soundEffectsButton = this.board.acquire(1, -1, -1000.0F, -1000.0F, 50.0F, 20.0F);
      this.resetStatsButton = this.board.acquire(1, -1, -1000.0F, -1000.0F, 30.0F, 30.0F);
      this.signOutButton = this.board.acquire(1, -1, -1000.0F, -1000.0F, 30.0F, 30.0F);
      this.signInButton = this.board.acquire(1, -1, -1000.0F, -1000.0F, 30.0F, 30.0F);
      this.moreAppsButton = this.board.acquire(1, -1, -1000.0F, -1000.0F, 30.0F, 30.0F);
      this.stockPile = this.board.acquire(1, -1, -1000.0F, -1000.0F, 34.0F, 51.0F);
      this.wastePile = this.board.acquire(1, -1, -1000.0F, -1000.0F, 34.0F, 51.0F);
      this.orientationAutoButton = this.board.acquire(1, -1, -1000.0F, -1000.0F, 34.0F, 51.0F);
      this.orientationPortraitButton = this.board.acquire(1, -1, -1000.0F, -1000.0F, 34.0F, 51.0F);
      this.orientationLandscapeButton = this.board.acquire(1, -1, -1000.0F, -1000.0F, 34.0F, 51.0F);
      this.optionsScrollArea = this.board.acquire(1, -1, -1000.0F, -1000.0F, 34.0F, 51.0F);
      this.textBatch.drawTextAligned(0.0F, -500.0F, resources.getString(R.string.WaitingForPlayer), 0, 30);
      this.particleAngles = new int[300];
      // A fixed seed gives the same 300 firework launch angles on every run. updateFireworks adds
      // 90 degrees per burst already fired.
      Random random = new Random(3084L);

      for(int z = 0; z < 300; ++z) {
         this.particleAngles[z] = random.nextInt(360);
      }

   }

   /**
    * Delegates to moveCursor at the centre of the given board region, passing -1 as the extra
    * argument. It does nothing until a game exists.
    */
   public void moveCursorToRegion(int slotIndex) {
      if (this.game == null) {
         return;
      }

      Slot slot = this.board.regions[slotIndex];
      this.moveCursor(slot.x, slot.y, slotIndex, -1);
   }

   /**
    * Same as moveCursorToRegion(int) but forwards a caller-supplied extra value to moveCursor.
    */
   public void moveCursorToRegion(int slotIndex, int extra) {
      if (this.game == null) {
         return;
      }

      Slot slot = this.board.regions[slotIndex];
      this.moveCursor(slot.x, slot.y, slotIndex, extra);
   }

   /**
    * Animates the undo of log entry moveIndex: the card travels from the pile in the second packed
    * field back to the pile in the first, the reverse of what replayMoves applies. The board must
    * still be in its pre-undo state, since the moving card and the positions are read from it.
    */
   public void buildMoveAnimation(int moveIndex) {
      SolitaireGame currentGame = this.game;
      int move = currentGame.moveLog.entries[moveIndex];
      if (move == 0) {
         return;
      }

      // Packed move: target pile, source pile, target position, card index and a flag digit
      int target = move / 10000000 - 1;
      int source = move % 10000000 / 100000;
      int targetIndex = move % 100000 / 1000 - 1;
      int cardIndex = move % 1000 / 10;
      int flag = move % 10;
      int wasteOffset = 0;
      boolean isFlagged;
      // A flag digit of 1 makes getCardY use the 8.1 spacing for the landing spot.
      if (flag == 1) {
         isFlagged = true;
      } else {
         isFlagged = false;
      }

      if (target < 15) {
         float fromX;
         float fromY;
         float toX;
         float toY;
         MoveAnimation animation;
         int animType;
         if (target >= 7) {
            // Foundation card back to a column: the card at cardIndex in that foundation flies to
            // the column's landing spot with effect 47.
            if (source <= 3) {
               target -= 7;
               Slot[] regions = this.board.regions;
               Slot fromSlot = regions[this.foundationIds[source]];
               float startX = fromSlot.x;
               float startY = fromSlot.y;
               Slot toSlot = regions[this.tableauIds[target]];
               float endX = toSlot.x;
               float endY = this.getCardY(toSlot, isFlagged, target, targetIndex);
               this.dragPile.reset();
               this.dragPile.cards.add(this.game.foundations[source][cardIndex]);
               this.dragPile.start(startX, startY, endX, endY, 47);
               return;
            }

            // Column to column: the whole run from cardIndex onward leaves the second field's
            // column for the first field's, with effect 77.
            source -= 7;
            target -= 7;
            Slot[] regions = this.board.regions;
            int[] ids = this.tableauIds;
            Slot fromSlot = regions[ids[source]];
            fromX = fromSlot.x;
            fromY = fromSlot.y - fromSlot.halfH + this.cardOffsets[source][cardIndex] + 40.0F;
            Slot toSlot = regions[ids[target]];
            toX = toSlot.x;
            toY = this.getCardY(toSlot, isFlagged, target, targetIndex);
            this.dragPile.reset();

            for(; cardIndex < 20; ++cardIndex) {
               Card[][] tableau = this.game.tableau;
               if (tableau[source][cardIndex] == null) {
                  break;
               }

               this.dragPile.cards.add(tableau[source][cardIndex]);
            }

            animation = this.dragPile;
            animType = 77;
         } else {
            // A first field below 7 with a foundation in the second is not a move replayMoves
            // applies, so nothing is animated.
            if (source <= 3) {
               return;
            }

            Slot[] regions = this.board.regions;
            int[] ids = this.tableauIds;
            int column = source - 7;
            Slot fromSlot = regions[ids[column]];
            fromX = fromSlot.x;
            fromY = fromSlot.y - fromSlot.halfH + this.cardOffsets[column][cardIndex] + 40.0F;
            Slot toSlot = regions[this.foundationIds[target]];
            toX = toSlot.x;
            toY = toSlot.y;
            this.dragPile.reset();
            this.dragPile.cards.add(this.game.tableau[column][cardIndex]);
            animation = this.dragPile;
            animType = 47;
         }

         animation.start(fromX, fromY, toX, toY, animType);
      } else if (target == 16) {
         Slot[] regions = this.board.regions;
         Slot fromSlot = regions[this.wastePile];
         float startX = fromSlot.x;
         float startY = fromSlot.y;
         Slot toSlot = regions[this.stockPile];
         float endX = toSlot.x;
         float endY = toSlot.y;
         int wasteCount = currentGame.getWasteCount();
         this.dragPile.reset();
         ArrayList<Card> cards = this.dragPile.cards;
         ArrayList<Card> stock = this.game.stockAndWaste;
         int last = wasteCount - 1;
         cards.add(stock.get(last >= 0 ? last : wasteOffset));
         this.dragPile.start(startX, startY, endX, endY, this.game.getWasteCount() == 0 ? 217 : 17);
      } else {
         float fromX;
         float fromY;
         float toX;
         float toY;
         MoveAnimation animation;
         int animType;
         if (source <= 3) {
            Slot[] regions = this.board.regions;
            Slot fromSlot = regions[this.foundationIds[source]];
            fromX = fromSlot.x;
            fromY = fromSlot.y;
            int wasteCount = currentGame.getWasteCount();
            if (wasteCount > 2) {
               wasteOffset = 2;
            } else if (wasteCount >= 0) {
               wasteOffset = wasteCount;
            }

            Slot wasteSlot = this.board.regions[this.wastePile];
            // Each fanned waste card sits 23 units right of the previous one. The portrait base x
            // is fixed, while the landscape base tracks halfWidth.
            toX = this.portrait ? wasteOffset * 23 + 71.42856F : this.halfWidth - 116.0F + wasteOffset * 23.0F;
            toY = wasteSlot.y;
            this.animPile.reset();
            this.dragPile.reset();
            this.dragPile.cards.add(this.game.foundations[source][cardIndex]);
            animation = this.dragPile;
            animType = 42;
         } else {
            source -= 7;
            Slot fromSlot = this.board.regions[this.tableauIds[source]];
            fromX = fromSlot.x;
            fromY = fromSlot.y - fromSlot.halfH + this.cardOffsets[source][cardIndex] + 40.0F;
            int wasteCount = currentGame.getWasteCount();
            if (wasteCount > 2) {
               wasteOffset = 2;
            } else if (wasteCount >= 0) {
               wasteOffset = wasteCount;
            }

            Slot wasteSlot = this.board.regions[this.wastePile];
            toX = this.portrait ? wasteOffset * 23 + 71.42856F : this.halfWidth - 116.0F + wasteOffset * 23.0F;
            toY = wasteSlot.y;
            this.animPile.reset();
            this.dragPile.reset();
            this.dragPile.cards.add(this.game.tableau[source][cardIndex]);
            animation = this.dragPile;
            animType = 72;
         }

         animation.start(fromX, fromY, toX, toY, animType);
         // animPile starts off screen with effect 16 and no cards. drawPile therefore draws
         // nothing for it, but drawBoard's waste fan still slides with its time.
         this.animPile.start(-1000.0F, -1000.0F, -1000.0F, -1000.0F, 16);
      }
   }

   /**
    * Only sets matchStartPending to 1; the rest of the game-over handling is driven by that flag
    * elsewhere.
    */
   public void requestMatchStart() {
      this.matchStartPending = 1;
   }

    /**
     * Recomputes the world size for the orientation and places every region. Pile and toolbar
     * regions are placed only once a game exists; popup, options and result regions are set every
     * time.
     */
    public void setLayout(boolean isPortrait) {
        if (isPortrait) {
            // Portrait layout
            if (tvMode) {
                // tvMode always lays out in landscape.
                setLayout(false);
                return;
            }
            portrait = true;
            camera.setOrtho225();
            int screenW = glGraphics.getWidth();
            int screenH = glGraphics.getHeight();
            baseWidth = 450.0f;
            halfWidth = baseWidth / 2.0f;
            // The world height keeps the aspect ratio at width 450: a 1080 × 1920 screen gives
            // 800, so halfHeight is 400.
            float scale = screenH * 450 / screenW;
            screenHeight = scale;
            halfHeight = scale / 2.0f;
            yOffset = -580.0f - (800.0f - scale);
            heightScale = screenHeight / 800.0f;

            if (game != null) {
                layoutTableau();

                // Foundations take the first four of the seven column positions, 64.29 apart, on
                // the row at -halfHeight + 60. The stock takes the seventh position, 385.71 from
                // the first.
                for (int i = 0; i < 4; i++) {
                    board.setRegion(foundationIds[i], 1, -1,
                            -halfWidth + 32.2f + (i * 64.28571f), -halfHeight + 60.0f, 30.0f, 40.0f);
                }

                board.setRegion(stockPile, 1, -1,
                        -halfWidth + 32.2f + 385.7143f, -halfHeight + 60.0f, 30.0f, 40.0f);
                layoutWastePile();

                // The handle sits 58 units further in while the toolbar is shown, at the same two
                // places toggleToolbar uses.
                if (toolbarShown)
                    board.setRegion(toolbarHandle, 1, -1, 0.0f, halfHeight - 78.0f, 50.0f, 20.0f);
                else
                    board.setRegion(toolbarHandle, 1, -1, 0.0f, halfHeight - 20.0f, 50.0f, 20.0f);

                board.configureRegion(toolbarOptionButton, 1, -1, -halfWidth + 45.0f + 0.0f, halfHeight - 29.0f, 30.0f, 20.0f, toolbarShown);
                board.configureRegion(toolbarGameButton, 1, -1, -halfWidth + 45.0f + 90.0f, halfHeight - 29.0f, 30.0f, 20.0f, toolbarShown);
                board.configureRegion(toolbarNewGameButton, 1, -1, -halfWidth + 45.0f + 180.0f, halfHeight - 29.0f, 30.0f, 20.0f, toolbarShown);
                board.configureRegion(toolbarHintButton, 1, -1, -halfWidth + 45.0f + 270.0f, halfHeight - 29.0f, 30.0f, 20.0f, toolbarShown);
                board.configureRegion(toolbarUndoButton, 1, -1, -halfWidth + 45.0f + 360.0f, halfHeight - 29.0f, 30.0f, 20.0f, toolbarShown);
                board.configureRegion(moreAppsGrid, 1, -1, 0.0f, -50.0f, 225.0f, 225.0f, false);

                // Taller portrait screens put the exit buttons at 300, shorter ones at 260.
                if (halfHeight > 350.0f) {
                    board.configureRegion(exitYesButton, 1, -1, -100.0f, 300.0f, 70.0f, 46.0f, false);
                    board.configureRegion(exitNoButton, 1, -1, 100.0f, 300.0f, 70.0f, 46.0f, false);
                } else {
                    board.configureRegion(exitYesButton, 1, -1, -100.0f, 260.0f, 70.0f, 46.0f, false);
                    board.configureRegion(exitNoButton, 1, -1, 100.0f, 260.0f, 70.0f, 46.0f, false);
                }
            }

            board.configureRegion(leftButton, 1, -1, -85.0f, 190.0f, 85.0f, 40.0f, false);
            board.configureRegion(rightButton, 1, -1, 85.0f, 190.0f, 85.0f, 40.0f, false);
        } else {
            // Landscape layout
            portrait = false;
            camera.setOrtho400();
            int screenW = glGraphics.getWidth();
            int screenH = glGraphics.getHeight();
            baseWidth = 800.0f;
            halfWidth = baseWidth / 2.0f;
            // The landscape world is 800 wide, so a 1920 × 1080 screen gives 450, and heightScale
            // is measured against 450 instead of 800.
            float scale = (baseWidth * screenH) / screenW;
            screenHeight = scale;
            halfHeight = scale / 2.0f;
            yOffset = -580.0f - (800.0f - scale);
            heightScale = screenHeight / 450.0f;

            if (game != null) {
                layoutTableau();

                // On short landscape screens the foundations spread over quarters of the height,
                // at -0.75, -0.25, 0.25 and 0.75 of halfHeight. Otherwise they sit at -150, -50,
                // 50 and 150.
                if (screenHeight < 450.0f) {
                    for (int i = 0; i < 4; i++) {
                        board.setRegion(foundationIds[i], 1, -1,
                                -halfWidth + 57.0f, -halfHeight + halfHeight * ((i * 0.5f) + 0.25f), 30.0f, 40.0f);
                    }
                } else {
                    for (int i = 0; i < 4; i++) {
                        board.setRegion(foundationIds[i], 1, -1,
                                -halfWidth + 40.0f, -150 + (i * 100), 30.0f, 40.0f);
                    }
                }

                board.setRegion(stockPile, 1, -1,
                        halfWidth - 70.0f, -halfHeight + 190.0f, 40.0f, 50.0f);
                layoutWastePile();

                if (toolbarShown)
                    board.setRegion(toolbarHandle, 1, -1, 0.0f, halfHeight - 78.0f, 50.0f, 20.0f);
                else
                    board.setRegion(toolbarHandle, 1, -1, 0.0f, halfHeight - 20.0f, 50.0f, 20.0f);

                board.configureRegion(toolbarOptionButton, 1, -1, -halfWidth + 80.0f + 0.0f, halfHeight - 29.0f, 50.0f, 20.0f, toolbarShown);
                board.configureRegion(toolbarGameButton, 1, -1, -halfWidth + 80.0f + 160.0f, halfHeight - 29.0f, 50.0f, 20.0f, toolbarShown);
                board.configureRegion(toolbarNewGameButton, 1, -1, -halfWidth + 80.0f + 320.0f, halfHeight - 29.0f, 50.0f, 20.0f, toolbarShown);
                board.configureRegion(toolbarHintButton, 1, -1, -halfWidth + 80.0f + 480.0f, halfHeight - 29.0f, 50.0f, 20.0f, toolbarShown);
                board.configureRegion(toolbarUndoButton, 1, -1, -halfWidth + 80.0f + 640.0f, halfHeight - 29.0f, 50.0f, 20.0f, toolbarShown);
                board.configureRegion(moreAppsGrid, 1, -1, 0.0f, -50.0f, 200.0f, 175.0f, false);
                board.configureRegion(exitYesButton, 1, -1, -100.0f, 180.0f, 70.0f, 46.0f, false);
                board.configureRegion(exitNoButton, 1, -1, 100.0f, 180.0f, 70.0f, 46.0f, false);

                // Landscape also moves the d-pad cursor to column 0; that call does nothing
                // outside tvMode.
                moveCursorToRegion(tableauIds[0]);
            }

            board.configureRegion(leftButton, 1, -1, -85.0f, halfHeight * 0.4f + 66.0f, 85.0f, 40.0f, false);
            board.configureRegion(rightButton, 1, -1, 85.0f, halfHeight * 0.4f + 66.0f, 85.0f, 40.0f, false);
        }

        // The panel close button and the settings and channel/leaderboard/achievement slots share
        // the same three rows. Only one of these groups is active at a time, chosen by togglePopup.
        board.configureRegion(panelCloseButton, 1, -1, 120.0f, halfHeight - 255.0f, 30.0f, 30.0f, false);
        board.configureRegion(randomDealSlot, 1, -1, 0.0f, halfHeight - 199.0f, 225.0f, 20.0f, false);
        board.configureRegion(winningDealSlot, 1, -1, 0.0f, halfHeight - 144.0f, 225.0f, 20.0f, false);
        board.configureRegion(onlineMatchSlot, 1, -1, 0.0f, halfHeight - 89.0f, 225.0f, 20.0f, false);
        board.configureRegion(channelMatchSlot, 1, -1, 0.0f, halfHeight - 199.0f, 225.0f, 20.0f, false);
        board.configureRegion(leaderboardSlot, 1, -1, 0.0f, halfHeight - 144.0f, 225.0f, 20.0f, false);
        board.configureRegion(achievementSlot, 1, -1, 0.0f, halfHeight - 89.0f, 225.0f, 20.0f, false);
        board.configureRegion(optionsCloseButton, 1, -1, halfWidth - 50.0f, 32.0f + -halfHeight, 50.0f, 20.0f, false);
        board.configureRegion(closeButton, 1, -1, -halfWidth + 25.0f, -halfHeight + 30.0f, 20.0f, 20.0f, false);
        board.configureRegion(optionsScrollArea, 1, -1, 0.0f, 0.0f, halfWidth, halfHeight, true);

        // layoutOptionButtons runs last so that it sees the final halfWidth and halfHeight for the
        // current orientation.
        layoutOptionButtons();
    }

    /**
     * Opens the panel for a new mode, or toggles it when the same mode or -1 comes in. -1 while
     * closed opens a panel with only its close button active.
     */
    public void togglePopup(int mode) {
        if (popupKind != mode && mode != -1)
            menuShown = true;
        else
            menuShown = !menuShown;
        popupKind = mode;

        // While a panel is open, every pile region and the toolbar handle are deactivated, so
        // touches reach only the panel. Closing restores them.
        if (menuShown) {
            board.deactivate(toolbarHandle);
            board.deactivate(achievementSlot);
            board.deactivate(leaderboardSlot);
            board.deactivate(onlineMatchSlot);
            board.deactivate(channelMatchSlot);
            board.deactivate(randomDealSlot);
            board.deactivate(winningDealSlot);

            for (int i = 0; i < 7; i++) {
                board.deactivate(tableauIds[i]);
            }
            for (int i = 0; i < 4; i++) {
                board.deactivate(foundationIds[i]);
            }

            board.deactivate(stockPile);
            board.deactivate(wastePile);
            // popupSlide goes to 1 while a panel is open and back to 0 when it closes.
            board.activate(panelCloseButton);
            popupSlide = 1.0f;

            switch (popupKind) {
                case 1:
                    board.activate(channelMatchSlot);
                    board.activate(achievementSlot);
                    board.activate(leaderboardSlot);
                    break;
                case 2:
                    board.activate(randomDealSlot);
                    board.activate(winningDealSlot);
                    board.activate(onlineMatchSlot);
                    break;
                default:
                    break;
            }
        } else {
            popupSlide = 0.0f;
            board.deactivate(achievementSlot);
            board.deactivate(leaderboardSlot);
            board.deactivate(onlineMatchSlot);
            board.deactivate(channelMatchSlot);
            board.deactivate(randomDealSlot);
            board.deactivate(winningDealSlot);
            board.deactivate(panelCloseButton);
            board.activate(toolbarHandle);

            for (int i = 0; i < 7; i++) {
                board.activate(tableauIds[i]);
            }
            for (int i = 0; i < 4; i++) {
                board.activate(foundationIds[i]);
            }

            board.activate(stockPile);
            board.activate(wastePile);
        }
    }

    /**
     * Lets the d-pad cursor act as a finger. It presses the pool at the cursor and records that
     * spot as the touch point, so updateFrame's grab logic works as it does for a real touch.
     */
    public void onPointerDown() {
        if (game == null) {
            return;
        }
        board.onTouchDown(cursorX, cursorY);
        touchX = cursorX;
        touchY = cursorY;
        dragging = false;
        cursorPressed = true;
    }

    /**
     * Flips the toolbar and restarts toolbarAnimTime for the HUD slide. Buttons are activated only
     * in the table and match states, but deactivated in any state.
     */
    public void toggleToolbar() {
        toolbarShown = !toolbarShown;
        toolbarAnimTime = 0.0f;
        if (toolbarShown) {
            board.configureRegion(toolbarHandle, 1, -1, 0.0f, halfHeight - 78.0f, 50.0f, 20.0f, true);
            if (screenState == 2 || screenState == 1) {
                board.activate(toolbarNewGameButton);
                board.activate(toolbarUndoButton);
                board.activate(toolbarHintButton);
                board.activate(toolbarOptionButton);
                board.activate(toolbarGameButton);
            }
        } else {
            board.configureRegion(toolbarHandle, 1, -1, 0.0f, halfHeight - 20.0f, 50.0f, 20.0f, true);
            board.deactivate(toolbarNewGameButton);
            board.deactivate(toolbarUndoButton);
            board.deactivate(toolbarHintButton);
            board.deactivate(toolbarGameButton);
            board.deactivate(toolbarOptionButton);
        }

        if (tvMode) {
            moveCursorToRegion(toolbarHandle);
        }
    }

    /**
     * Releases at the cursor and sets dragging, which makes updateFrame drop any held cards on the
     * next frame.
     */
    public void onPointerUp() {
        if (game == null) {
            return;
        }
        board.onTouchUp(cursorX, cursorY);
        touchX = cursorX;
        touchY = cursorY;
        dragging = true;
        cursorPressed = false;
    }

    /**
     * Only queues the move; applyDpadMove performs it during the next render in tvMode.
     */
    public void onDpadRight() {
        if (game == null) {
            return;
        }
        if (!undoRequested)
            undoRequested = true;
    }

    /**
     * With two face-down cards and then face-up ones, rows 1, 2 and 3 get 8.1, 16.2 and 43.2. Row
     * 0 is never written and keeps its initial 0.
     */
    public void computeOffsets(int column) {
        int end = game.getColumnTop(column);
        float y = 0.0f;
        for (int row = 1; row < end; row++) {
            y += game.tableau[column][row - 1].flipped ? 27.0f : 8.1f;
            cardOffsets[column][row] = y;
        }
    }

    /**
     * Records a deck tap only in play states, when no tap is pending and the board is idle. It
     * also marks the touch as released.
     */
    public void onDeckTap() {
        if ((screenState == 1 || screenState == 2) && !deckDoubleTap && !deckTapped && isBoardIdle())
            deckTapped = true;
        dragging = true;
        cursorPressed = false;
    }

    public void onDpadLeft() {
        if (game == null) {
            return;
        }
        if (!hintRequested)
            hintRequested = true;
    }

    public void onDpadUp() {
        if (game == null) {
            return;
        }
        if (!dpadUpPending)
            dpadUpPending = true;
    }

    public void onDeckDoubleTap() {
        if ((screenState == 1 || screenState == 2) && !deckDoubleTap && !deckTapped && isBoardIdle())
            deckDoubleTap = true;
        dragging = true;
        cursorPressed = false;
    }

    public void onDpadDown() {
        if (game == null) {
            return;
        }
        if (!dpadDownPending)
            dpadDownPending = true;
    }

    /**
     * Ends a match only while in state 2. It scores the result, updates rating, streak and counts,
     * and then enters state 4.
     */
    public void finishGame(int result) {
        if (screenState != 2) {
            return;
        }

        boolean draw = false;
        boolean playerWon = false;

        // The player's foundation count is refreshed from the board first, so result 7 and the
        // combined count use the final value.
        game.currentStats.foundationCards = game.getFoundationCards();
        deckIndex = 0;

        // Result 1 is a draw and results 2 and 5 are wins. Result 6 sets both matchResult to 3 and
        // falls into neither branch, so it scores as a loss. Result 7 decides the outcome by
        // comparing foundationCards.
        switch (result) {
            case 1:
                draw = true;
                break;
            case 2:
            case 5:
                playerWon = true;
                break;
            case 6:
                game.currentStats.matchResult = 3;
                game.otherStats.matchResult = 3;
                break;
            case 7:
                int myGames = game.currentStats.foundationCards;
                int oppGames = game.otherStats.foundationCards;
                if (myGames == oppGames) {
                    draw = true;
                } else if (myGames > oppGames) {
                    playerWon = true;
                }
                break;
            default:
                break;
        }

        int totalGames = game.currentStats.foundationCards + game.otherStats.foundationCards;
        GameActivity.gameState.minusRating = 0;

        // A negative combined game count skips rating and stats altogether, and both sides are
        // given matchResult 3.
        if (totalGames < 0) {
            game.currentStats.matchResult = 3;
            game.otherStats.matchResult = 3;
        } else {
            int rating = GameActivity.gameState.getRating();
            float ratingFactor = RatingMath.expectedScore(game.otherStats.rating, rating);
            float base = RatingMath.kFactor(rating);

            if (draw) {
                if (!unrankedGame)
                    GameActivity.gameState.draws++;
                GameActivity.gameState.recordResult(1);
                game.currentStats.matchResult = 2;
                game.otherStats.matchResult = 2;
            } else {
                // stockCount counts decided ranked results in which fewer than two cards in total
                // reached the foundations. updateMatchOver stops offering a rematch once it
                // reaches 2.
                if (!unrankedGame && !GameActivity.debugLog && totalGames < 2)
                    stockCount++;

                if (playerWon) {
                    // Player wins
                    if (!unrankedGame)
                        GameActivity.gameState.wins++;
                    GameActivity.gameState.recordResult(2);

                    game.currentStats.matchResult = 0;
                    game.otherStats.matchResult = 1;

                    // A win earns base × (1 - ratingFactor), clamped to 1..500; with base 320 and
                    // a factor of 0.75 that is 80. Unranked games earn 0.
                    int XP = (int) (base * (1.0f - ratingFactor));
                    if (XP > 500)
                        XP = 500;
                    if (XP < 1)
                        XP = 1;

                    PlayerStats p1 = game.currentStats;
                    if (unrankedGame) XP = 0;
                    p1.setRatingChange(XP);
                    GameActivity.gameState.rating += XP;

                    // The streak counts wins as positive and losses as negative. A change of
                    // direction restarts it at 1 or -1.
                    if (GameActivity.gameState.streak < 0)
                        GameActivity.gameState.streak = 1;
                    else
                        GameActivity.gameState.streak++;
                } else {
                    // Player loses
                    if (!unrankedGame)
                        GameActivity.gameState.losses++;
                    GameActivity.gameState.recordResult(3);

                    game.currentStats.matchResult = 1;
                    game.otherStats.matchResult = 0;

                    // A loss costs base × ratingFactor, but only 1 below a rating of 6000 and 0
                    // below 1000.
                    int XP = (int) (base * ratingFactor);
                    if (rating < 6000)
                        XP = 1;
                    if (XP < 1)
                        XP = 1;
                    if (rating < 1000)
                        XP = 0;

                    PlayerStats p1 = game.currentStats;
                    if (unrankedGame) XP = 0;
                    p1.setRatingChange(-XP);
                    GameActivity.gameState.rating -= XP;

                    if (GameActivity.gameState.streak > 0)
                        GameActivity.gameState.streak = -1;
                    else
                        GameActivity.gameState.streak--;
                }
            }

            updatePlayerStats();
            ratingSubmitPending = true;
            matchEnded = true;
            movesText = Integer.toString(game.currentStats.flag);
            // newRating holds the rating after this result has been applied and is shown on the
            // end screen.
            newRating = GameActivity.gameState.getRating();
        }

        saveStateRequested = true;
        setState(4);
    }

    public void setOpponentCardCount(byte card) {
        // A held card of 52 locks the value, so no further card is recorded. While the game is
        // paused, the incoming value goes into the opponent's foundationCards instead.
        if (opponentCardCount == 52)
            return;

        if (GameActivity.paused)
            game.otherStats.foundationCards = card;
        else
            opponentCardCount = card;
    }

    /**
     * Eases bannerY toward -20 on the first pass and then settles it at -40, and fires and updates
     * the particle bursts.
     */
    void updateFireworks() {
        if (particlesFresh) {
            // Each frame the banner moves 9 × frameDelta of the remaining distance plus 1.5. From
            // -520 with frameDelta 0.016, that is 72 + 1.5 = 73.5.
            bannerY += (-20.0f - bannerY) * frameDelta * 9.0f + 1.5f;
            if (bannerY > -20.0f) {
                bannerY = -20.0f;
                particlesFresh = false;
            }
        } else {
            bannerY += (-40.0f - bannerY) * frameDelta * 9.0f - 0.5f;
            if (bannerY < -40.0f) {
                bannerY = -40.0f;
            }
        }

        // Once the game is over, fireworks only run when matchResult is 0, which is the winning
        // result.
        if (screenState == 4 && game.currentStats.matchResult != 0) {
            return;
        }

        // Launch position, interval and spread carry over between the two sides
        // when a side has no pattern left for its burst count
        float interval = 1.0f;
        float spread = 1.0f;
        int x = 0;
        int y = 0;
        for (int side = 0; side < 2; side++) {
            if (side == 0) {
                switch (burstCounts[0]) {
                    case 0:
                        interval = 1.0f;
                        spread = 0.4f;
                        x = -100;
                        y = -200;
                        break;
                    case 1:
                        interval = 1.5f;
                        spread = 0.2f;
                        x = 100;
                        y = 200;
                        break;
                    case 2:
                        interval = 1.0f;
                        spread = 0.4f;
                        x = 100;
                        y = -200;
                        break;
                    case 3:
                        interval = 0.8f;
                        spread = 0.2f;
                        x = -100;
                        y = 200;
                        break;
                    default:
                        break;
                }
            } else {
                switch (burstCounts[1]) {
                    case 0:
                        x = 100;
                        interval = 1.2f;
                        spread = 0.2f;
                        y = 200;
                        break;
                    case 1:
                        interval = 1.8f;
                        x = -100;
                        spread = 0.4f;
                        y = -200;
                        break;
                    case 2:
                        interval = 0.6f;
                        x = -100;
                        spread = 0.2f;
                        y = 200;
                        break;
                    case 3:
                        x = 100;
                        interval = 1.2f;
                        spread = 0.4f;
                        y = -200;
                        break;
                    default:
                        break;
                }
            }

            // Each side launches at most 4 bursts. When its timer passes the pattern's interval,
            // all 300 particles restart from the pattern's x and y, each with its base angle plus
            // 90 degrees per burst already fired.
            if (burstCounts[side] < 4) {
                burstTimers[side] += clampedDelta;
                if (burstTimers[side] > interval) {
                    burstTimers[side] = 0.0f;
                    for (int k = 0; k < 300; k++) {
                        particles[side][k].launch(x, y, true, (short) GameActivity.random.nextInt(5), k, spread,
                                particleAngles[k] + burstCounts[side] * 90);
                    }
                    burstCounts[side]++;
                    GameAssets.playSound(11);
                }
            }

            // Particles move only after 0.5 s in the state.
            if (burstCounts[side] < 5 && stateTime > 0.5f) {
                for (int k = 0; k < 300; k++) {
                    if (particles[side][k].active) {
                        particles[side][k].update(frameDelta);
                    }
                }
            }
        }
    }

    @Override
    public void onSurfaceCreated() {
    }

    @Override
    public void onPause() {
        // Drops the text cache and clears the batch's texture field, so nothing bound before the
        // pause is relied on afterwards. onResume does the same after restoring projection and
        // blending.
        if (textBatch != null)
            textBatch.clearCache();
        if (batch != null) {
            batch.texture = null;
        }
    }

    @Override
    public void render(float delta) {
        // One frame: pick the time steps, advance the clocks, run the state's update and then its
        // draw, draw the cursor and search overlays, and finally handle the close button and any
        // pending match start.
        int fps = frameCounter.fps;
        // At 55 fps or more the step is 1 / fps, such as 1/60 = 0.0167, which smooths uneven frame
        // times. Slower frames use the raw delta.
        if (fps < 55)
            frameDelta = delta;
        else
            frameDelta = 1.0f / fps;

        clampedDelta = delta;
        if (delta > 0.1f)
            clampedDelta = 0.1f;

        elapsedTime += delta;
        stateTime += delta;
        toolbarAnimTime += frameDelta;
        // The options panel slides away again on the table, as updateOptions() slides it in.
        if ((screenState == 1 || screenState == 2) && optionsSlide < 1.0f)
            optionsSlide = Math.min(1.0f, optionsSlide + frameDelta * (1.0f - optionsSlide) * 10 + 0.01f);

        GL10 gl = glGraphics.getGl();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        // Keyboard moves are applied before the state update, so this frame's clicks and checks
        // see the new cursor.
        if (tvMode) {
            applyDpadMove();
        }

        // Each state's update runs before its draw, so drawing sees this frame's changes. States 1
        // and 2 draw the options panel on top while it is still sliding out.
        switch (screenState) {
            case 0:
                updateIntro();
                drawTitle();
                break;
            case 1:
                updateTable();
                drawFrame();
                if (optionsSlide < 1.0f)
                    drawOptions();
                break;
            case 2:
                updateMatch();
                drawMatch();
                if (optionsSlide < 1.0f)
                    drawOptions();
                break;
            case 3:
                updateWinScreen();
                drawFrame();
                break;
            case 4:
                updateMatchOver();
                drawMessage();
                break;
            case 5:
                updateOptions();
                if (optionsSlide > 0.0f)
                    drawBoard();
                drawOptions();
                break;
            case 10:
                updateExitDialog();
                drawExitDialog();
                break;
        }

        if (tvMode) {
            drawCursor();
        }

        if (searchingForMatch) {
            searchOverlayTime += clampedDelta;
            drawMatchSearch();
        }

        // A click on the close button is acted on only once the intro has set frameCount to 100;
        // it cancels a running match search.
        if (board != null && frameCount >= 100 && board.regions[closeButton].clicked) {
            board.regions[closeButton].clicked = false;
            if (searchingForMatch) {
                searchingForMatch = false;
                searchCancelled = true;
            }
        }

        if (matchStartPending > 0) {
            // Any number of pending requests results in a single startMatch call this frame.
            matchStartPending = 0;
            startMatch();
        }

        frameCounter.tick();
    }

    @Override
    public void onResume() {
        // Restores the projection for the current orientation and repeats the constructor's
        // texture and blend setup.
        if (portrait)
            camera.setOrtho225();
        else
            camera.setOrtho400();
        glGraphics.getGl().glEnable(GL10.GL_TEXTURE_2D);
        glGraphics.getGl().glEnable(GL10.GL_BLEND);
        glGraphics.getGl().glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        if (textBatch != null)
            textBatch.clearCache();
        if (batch != null) {
            batch.texture = null;
        }
    }

    @Override
    public void onUpdate(float delta) {
    }

    /**
     * Does nothing if the screen is already in state 2; otherwise it saves the state unless
     * already in a match, resets the board and ends in state 2. The text is drawn at y -500, likely
     * off-screen, and width 0.
     */
    void startMatch() {
        // saveGameState runs before resetBoard, so the solo game can be restored by loadSavedGame
        // when the player leaves the match.
        if (screenState == 2) return;
        if (!game.playingMatch) saveGameState();
        String player1 = game.currentStats.name;
        String player2 = game.otherStats.name;
        // getLevel must return a value within the bounds of levelNames for both players' best times.
        String level1 = levelNames[getLevel(game.currentStats.rating)];
        String level2 = levelNames[getLevel(game.otherStats.rating)];
        textBatch.drawTextAligned(0, -500, player1, 0, 20);
        textBatch.drawTextAligned(0, -500, player2, 0, 20);
        textBatch.drawTextAligned(0, -500, level1, 0, 20);
        textBatch.drawTextAligned(0, -500, level2, 0, 20);
        allowEmptyDrop = false;
        // The reset clears the counters and deals with the match deal label and the full flag.
        resetBoard(true, true, true);
        saveStateRequested = true;
        setState(2);
    }

    /**
     * Registers this screen as the view's touch listener. onTouch creates the gesture detector on
     * its first call.
     */
    public void bindTouch(View v) {
        v.setOnTouchListener(this);
    }

    /**
     * Plays auto-complete moves while no animation runs: first the lone waste card, then the first
     * column whose top card fits a foundation. When every column is empty it ends auto-complete
     * and checks for the win.
     */
    public void autoMove() {
        if (!autoCompleteDone) return;
        if (dragPile.active) return;
        boolean notEmpty = false;
        for (int i = 0; i < 7; ++i)
            if (game.tableau[i][0] != null) {
                notEmpty = true;
                break;
            }
        if (!notEmpty) {
            autoCompleteDone = false;
            if (checkGameWon()) return;
        }
        if (notEmpty) {
            Slot from, to;
            if (game.getWasteCount() == 1) {
                int id;
                game.selectWaste(game.getWasteCount() - 1);
                id = game.autoMoveWaste();
                game.clearWasteSelection();
                if (id != -1) {
                    // the hundreds of the result give the target foundation
                    id /= 100;
                    from = board.regions[wastePile];
                    to = board.regions[foundationIds[id]];
                    dragPile.reset();
                    dragPile.cards.add(game.foundations[id][game.getFoundationCount(id) - 1]);
                    dragPile.start(from.x, from.y, to.x, to.y, -100);
                }
            }

            for (int i = 0; i < 7; ++i)
                if (game.tableau[i][0] != null) {
                    int row = game.getColumnTop(i) - 1;
                    int moveId;
                    if (row >= 0) {
                        game.selectTableau(i, row);
                        moveId = game.autoMoveSelected();
                        game.clearSelection();
                        if (moveId != -1) {
                            moveId /= 100;
                            from = board.regions[tableauIds[i]];
                            to = board.regions[foundationIds[moveId]];
                            dragPile.reset();
                            dragPile.cards.add(game.foundations[moveId][game.getFoundationCount(moveId) - 1]);
                            dragPile.start(from.x, from.y + from.halfH - 40, to.x, to.y, -100);
                            layoutTableau();
                            return;
                        }
                    }
                }
        }
    }

    /**
     * Places each column's hit region so it covers all its cards. The centre is the anchor plus
     * half the last card's offset, and the half-height is 40 plus that half; with a last offset of
     * 54, the region spans from anchor - 40 to anchor + 94.
     */
    public void layoutTableau() {
        float yOffset;
        if (portrait)
            for (int i = 0; i < 7; ++i) {
                computeOffsets(i);
                int row = game.getColumnTop(i) - 1;
                if (row < 0) row = 0;
                yOffset = cardOffsets[i][row] * 0.5f;
                // In portrait the seven columns are spaced 64.28571 apart, which is 450 divided
                // by 7. Column 3 sits at -halfWidth + 225.06.
                board.setRegion(tableauIds[i], 1, -1, -halfWidth + 32.2f + i * 64.28571f,
                        -halfHeight + 150 + yOffset, 30, 40 + yOffset);
            }
        else
            for (int i = 0; i < 7; ++i) {
                computeOffsets(i);
                int row = game.getColumnTop(i) - 1;
                if (row < 0) row = 0;
                yOffset = cardOffsets[i][row] * 0.5f;
                // Landscape columns start 160 in from -halfWidth, are 75 apart, and use an anchor
                // at -halfHeight + 60.
                board.setRegion(tableauIds[i], 1, -1, -halfWidth + 160 + i * 75,
                        -halfHeight + 60 + yOffset, 30, 40 + yOffset);
            }
    }

    /**
     * The previous state is kept in previousState before switching. States 0, 3, 4, 5 and 10 return
     * early and skip setLayout; only states 1 and 2 re-run the layout.
     */
    public void setState(int state) {
        // Switches state, remembers the old one and resets stateTime. Only the table and match
        // states fall through to setLayout, which places the pile regions again.
        previousState = screenState;
        screenState = state;
        stateTime = 0;
        switch (state) {
            case 0:
                // index 18 is DrSolitaire itself, so another title is shown instead
                if ((titleAppIndex = GameActivity.random.nextInt(24)) == 18) titleAppIndex = 23;
                if (titleAppIndex < 0) titleAppIndex = 0;
                if (titleAppIndex > 23) titleAppIndex = 23;
                switch (titleAppIndex) {
                    case 0:
                        advertisedAppName = activity.getResources().getString(R.string.DrPipe);
                        break;
                    case 1:
                        advertisedAppName = activity.getResources().getString(R.string.DrDriving);
                        break;
                    case 2:
                        advertisedAppName = activity.getResources().getString(R.string.DrJanggi);
                        break;
                    case 3:
                        advertisedAppName = activity.getResources().getString(R.string.DrReversi);
                        break;
                    case 4:
                        advertisedAppName = activity.getResources().getString(R.string.DrGomoku);
                        break;
                    case 5:
                        advertisedAppName = activity.getResources().getString(R.string.DrChess);
                        break;
                    case 6:
                        advertisedAppName = activity.getResources().getString(R.string.DrComputer);
                        break;
                    case 7:
                        advertisedAppName = activity.getResources().getString(R.string.DrCheckers);
                        break;
                    case 8:
                        advertisedAppName = activity.getResources().getString(R.string.DrShogi);
                        break;
                    case 9:
                        advertisedAppName = activity.getResources().getString(R.string.DrRocket);
                        break;
                    case 10:
                        advertisedAppName = activity.getResources().getString(R.string.DrPair);
                        break;
                    case 11:
                        advertisedAppName = activity.getResources().getString(R.string.DrXiangqi);
                        break;
                    case 12:
                        advertisedAppName = activity.getResources().getString(R.string.DrParking4);
                        break;
                    case 13:
                        advertisedAppName = activity.getResources().getString(R.string.DrSudoku);
                        break;
                    case 14:
                        advertisedAppName = activity.getResources().getString(R.string.Dr1010);
                        break;
                    case 15:
                        advertisedAppName = activity.getResources().getString(R.string.DrUnblock);
                        break;
                    case 16:
                        advertisedAppName = activity.getResources().getString(R.string.DrLink);
                        break;
                    case 17:
                        advertisedAppName = activity.getResources().getString(R.string.DrBlock);
                        break;
                    case 18:
                        advertisedAppName = activity.getResources().getString(R.string.DrSolitaire);
                        break;
                    case 19:
                        advertisedAppName = activity.getResources().getString(R.string.DrFreeCell);
                        break;
                    case 20:
                        advertisedAppName = activity.getResources().getString(R.string.DrSpider);
                        break;
                    case 21:
                        advertisedAppName = activity.getResources().getString(R.string.Dr2048);
                        break;
                    case 22:
                        advertisedAppName = activity.getResources().getString(R.string.DrDominoes);
                        break;
                    case 23:
                        advertisedAppName = activity.getResources().getString(R.string.DrDriving2);
                        break;
                    default:
                        advertisedAppName = activity.getResources().getString(R.string.DrPipe);
                        break;
                }
                return;
            case 1:
                scrollY = 0f;
                // Table: every region is deactivated, match mode ends, any open popup closes, and
                // only the close button is activated here before setLayout runs.
                board.deactivateAll();
                game.playingMatch = false;
                if (menuShown) togglePopup(-1);
                allowEmptyDrop = false;
                board.activate(closeButton);
                break;
            case 2:
                scrollY = 0f;
                board.deactivateAll();
                // The sound is skipped when coming from state 4, and it must be checked after
                // previousState has been updated above.
                if (previousState != 4) GameAssets.playSoundAtVolume(1, 0.6f);
                searchingForMatch = false;
                if (menuShown) togglePopup(-1);
                // Entering a ranked match sets the reward to the base reward for the rating times
                // a multiplier from the two ratings, with at least 2 coins.
                if (!unrankedGame && game.playingMatch) {
                    int rating = GameActivity.gameState.getRating();
                    float ratio = Rewards.getMultiplier(game.otherStats.rating, rating);
                    int coins = (int) (Rewards.getBaseReward(rating) * ratio);
                    if (coins < 2) coins = 2;
                    GameActivity.gameState.rewardCoins = coins;
                    rewardPending = true;
                }
                break;
            case 3:
                board.deactivateAll();
                allowEmptyDrop = false;
                if (menuShown) togglePopup(-1);
                board.activate(leftButton);
                board.activate(rightButton);
                // Result screens put the d-pad cursor on the left button and restart the
                // fireworks.
                moveCursorToRegion(leftButton);
                resetParticles();
                return;
            case 4:
                board.deactivateAll();
                allowEmptyDrop = false;
                if (menuShown) togglePopup(-1);
                moveCursorToRegion(leftButton);
                resetParticles();
                return;
            case 5:
                scrollY = 0.0f;
                // Options open fully shown, at the top of the list, with no scroll speed. The
                // reset stats button activated here is switched per sign-in state by updateOptions
                // on the next frame.
                optionsSlide = 1.0f;
                optionsScrollSpeed = 0;
                optionsScrollDistance = 0;
                optionsDragAnchor = 0;
                board.activate(musicButton);
                board.activate(soundEffectsButton);
                board.activate(drawOneButton);
                board.activate(drawThreeButton);
                if (!tvMode) {
                    board.activate(orientationAutoButton);
                    board.activate(orientationPortraitButton);
                    board.activate(orientationLandscapeButton);
                }
                board.activate(optionsCloseButton);
                board.activate(resetStatsButton);
                board.activate(moreAppsButton);
                board.activate(closeButton);
                return;
            case 10:
                selectExitNoButton();
                // stateTime starts at 1, so drawExitDialog's timers, which use stateTime - 1,
                // begin at 0 and the buttons appear a second later.
                stateTime = 1.0f;
                // The moreApps is shuffled every time state 10 is entered. The three animation values
                // restart from zero.
                Collections.shuffle(moreApps);
                animValues[2] = 0.0f;
                animValues[1] = 0.0f;
                animValues[0] = 0.0f;
                board.deactivateAll();
                board.activate(moreAppsGrid);
                board.activate(exitYesButton);
                board.activate(exitNoButton);
                return;
            default:
                return;
        }
        setLayout(portrait);
    }

    /**
     * Draws the compact status bar shown while the toolbar is closed: the clock, then score and
     * moves in solo play, or both players' counters, flags, level names and names in a match.
     */
    void drawInfoPanel(float deltaTime) {
        float textY = halfHeight - 37;
        int timeBank = (int) game.currentStats.timeBank;
        if (timeBank < 0) timeBank = 0;
        int mins = timeBank / 60;
        int secs = timeBank % 60;

        // Minutes above 59 are capped at 59, so a time bank of an hour or more shows 59 minutes.
        // For example, 3700 seconds gives mins 61, displayed as 59, with secs 40.
        if (mins > 59) mins = 59;
        Slot slot = board.regions[toolbarHandle];

        // The handle sprite shifts 3 units while pressed.
        float y = slot.pressed ? 3 : 0;
        batch.bind(GameAssets.uiTexture);
        batch.appendScaled(slot.x, halfHeight - 15 + y, 0.6f, 0.6f, GameAssets.uiRegions[21]);
        numberBatch.drawDigits(-16, textY, digits[mins], 0, 0.4f);
        batch.appendQuad(0, textY, 0.4f, 0.4f, 0, GameAssets.uiRegions[32]);
        numberBatch.drawDigits(16, textY, digits[secs], 0, 0.4f);
        batch.flush();

        if (!game.playingMatch) {
            batch.bind(GameAssets.uiTexture);
            batch.appendQuad(35, halfHeight - 2, 0.4f, 0.4f, 9, GameAssets.uiRegions[31]);
            batch.appendQuad(95, halfHeight, 0.4f, 0.4f, 8, GameAssets.uiRegions[32]);
            numberBatch.drawDigits(102, halfHeight + 3, game.movesText, 9, 0.4f);

            // drawDigits returns the drawn width, so the separator and score icon are placed
            // beside the score however many digits it has.
            float extent = numberBatch.drawDigits(-35, halfHeight + 3, game.scoreText, 10, 0.4f);
            batch.appendQuad(-42 - extent, halfHeight, 0.4f, 0.4f, 8, GameAssets.uiRegions[32]);
            batch.appendQuad(-49 - extent, halfHeight - 2, 0.4f, 0.4f, 10, GameAssets.uiRegions[14]);
            batch.flush();
        } else {
            Vector2 v;

            batch.bind(GameAssets.animationTexture);
            batch.appendQuad(-55, halfHeight, 0.4f, 0.4f, 8, GameAssets.slotRegions[0]);
            batch.appendQuad(55, halfHeight, 0.4f, 0.4f, 8, GameAssets.slotRegions[0]);
            batch.flush();

            drawCardCounters(halfHeight);
            batch.bind(GameAssets.worldTexture);
            // flag is used directly as an index into flagRegions, so it must stay within that
            // array's bounds.
            batch.appendScaled(-90, halfHeight - 33, 0.5f, 0.5f, GameAssets.flagRegions[game.currentStats.flag]);
            batch.appendScaled(90, halfHeight - 33, 0.5f, 0.5f, GameAssets.flagRegions[game.otherStats.flag]);
            batch.flush();
            textBatch.drawTextAligned(-105, halfHeight - 19, levelNames[getLevel(game.currentStats.rating)], 10, 18);
            textBatch.drawTextAligned(105, halfHeight - 19, levelNames[getLevel(game.otherStats.rating)], 9, 18);

            // names wider than this scroll instead of being drawn whole
            float twidth;
            // Names longer than the available width scroll. The scroll scale is the visible
            // fraction; a 468-wide name in portrait gets 0.5. The speed comes from frameDelta.
            if (portrait) twidth = 234f;
            else twidth = 500f;
            float length = textBatch.measureText(game.currentStats.name, 18);
            if (length > twidth) {
                (v = game.currentStats.nameScroll).x = twidth / length;
                v.y = frameDelta * 0.1f;
                textBatch.drawTextUv(-79, halfHeight, game.currentStats.name, 18, 10, v);
            } else
                textBatch.drawTextAligned(-79, halfHeight, game.currentStats.name, 10, 18);
            float otherLength = textBatch.measureText(game.otherStats.name, 18);
            if (otherLength > twidth) {
                (v = game.otherStats.nameScroll).x = twidth / otherLength;
                v.y = frameDelta * 0.1f;
                textBatch.drawTextUv(79, halfHeight, game.otherStats.name, 18, 9, v);
            } else
                textBatch.drawTextAligned(79, halfHeight, game.otherStats.name, 9, 18);
        }
    }

    /**
     * Moves the waste hit region onto the top fanned card. count is the waste size minus one,
     * clamped to 0..2, so three or more cards put it at 71.43 + 46 in portrait.
     */
    public void layoutWastePile() {
        int count = game.getWasteCount() - 1;
        if (count > 2) count = 2;
        else if (count < 0) count = 0;
        // Both branches make the same call, and the portrait ternaries inside them choose the x
        // base, the y of 60 or 70, and the width of 30 or 40.
        if (portrait) board.setRegion(wastePile, 1, -1, (portrait ? 71.42856f : -116 + halfWidth) + (portrait ? 23 : 23) * count, -halfHeight + (portrait ? 60 : 70), portrait ? 30 : 40, 40);
        else
            board.setRegion(wastePile, 1, -1, (portrait ? 71.42856f : -116 + halfWidth) + (portrait ? 23 : 23) * count, -halfHeight + (portrait ? 60 : 70), portrait ? 30 : 40, 40);
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        flingDistanceX = 0;
        flingDistanceY = 0;
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // In options, a scroll distance in pixels is converted to world units (800 over the pixel
        // height) and subtracted from scrollY.
        if (screenState == 5) {
            float delta = 800.0f / glGraphics.getHeight();
            scrollY -= distanceY * delta;
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        flingDistanceX = 0;
        flingDistanceY = 0;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Adds the fling velocities to the sums handleFling tests, but resets them while a card is
        // held, so dragging a card is never read as a gesture. accelX takes the vertical velocity,
        // and updateFrame eases it back toward 1.2.
        accelX = velocityY;
        if (game != null) {
            if (game.hasSelection || game.hasDragSource
                    || game.hasWasteSelection) {
                flingDistanceX = 0;
                flingDistanceY = 0;
            } else {
                flingDistanceX += velocityX;
                flingDistanceY += velocityY;
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Feeds every event to the gesture detector, then converts it to world units and passes
        // presses, drags and releases to the pool.
        if (null == gestureDetector) {
            gestureDetector = new GestureDetector(activity
                    .getApplicationContext(), this);
        }

        gestureDetector.onTouchEvent(event);

        // getX() and getY() coordinate system: 0,0 at top left
        int screenWidth = glGraphics.getWidth();
        int screenHeight = glGraphics.getHeight();

        int action = event.getAction();
        float slop = touchSlopScale * 7.0f;

        // During the intro any release only raises storeRequested, and nothing reaches the pool.
        if (screenState == 0) {
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_POINTER_UP
                    || action == MotionEvent.ACTION_OUTSIDE
                    || action == MotionEvent.ACTION_CANCEL)
                storeRequested = true;
            return true;
        } else if (board == null)
            return false;

        switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN: {
            float screenX;
            float screenY;
            if (portrait) {
                // Portrait maps pixels so the screen centre is 0 and the width spans 450, using
                // the same scale for y. On a 1080 × 1920 screen, pixel (540, 0) becomes (0, -400).
                screenX = event.getX() * 450.0f / screenWidth - 225.0f;
                screenY = event.getY() * 450.0f / screenWidth
                        - screenHeight * 225.0f / screenWidth;
            } else {
                screenX = event.getX() * 800.0f / screenWidth - 400.0f;
                screenY = event.getY() * 800.0f / screenWidth
                        - screenHeight * 400 / screenWidth;
            }
            touchX = screenX;
            touchY = screenY;
            board.onTouchDown(screenX, screenY);
            hasMoved = false;
        }
            break;

        case MotionEvent.ACTION_MOVE: {
            float screenX;
            float screenY;
            if (portrait) {
                screenX = event.getX() * 450.0f / screenWidth - 225.0f;
                screenY = event.getY() * 450.0f / screenWidth
                        - screenHeight * 225.0f / screenWidth;
            } else {
                screenX = event.getX() * 800.0f / screenWidth - 400.0f;
                screenY = event.getY() * 800.0f / screenWidth
                        - screenHeight * 400 / screenWidth;
            }
            // Until the finger moves more than the slop from the press point, touchX and touchY
            // keep the press point; after that they follow the finger.
            if (!hasMoved) {
                float dx = touchX - screenX;
                float dy = touchY - screenY;
                if ((dx) > slop || dx < -slop || dy > slop || dy < -slop)
                    hasMoved = true;
            } else {
                touchX = screenX;
                touchY = screenY;
            }
            board.onTouchDrag(screenX, screenY);
        }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
        case MotionEvent.ACTION_POINTER_UP: {
            float screenX;
            float screenY;
            if (portrait) {
                screenX = event.getX() * 450.0f / screenWidth - 225.0f;
                screenY = event.getY() * 450.0f / screenWidth
                        - screenHeight * 225.0f / screenWidth;
            } else {
                screenX = event.getX() * 800.0f / screenWidth - 400.0f;
                screenY = event.getY() * 800.0f / screenWidth
                        - screenHeight * 400 / screenWidth;
            }

            // A release sets dragging and returns before the common end, which clears dragging for
            // presses and moves.
            board.onTouchUp(screenX, screenY);
            dragging = true;
            return true;
        }
        default:
            return true;
        }

        dragging = false;
        return true;
    }

    /**
     * Copies the account's name, rating, streak and totals into the player's stats, and counts the
     * last ten results by the codes finishGame records: 1 is a draw, 2 a win and 3 a loss.
     */
    public void updatePlayerStats() {
        if (game == null) {
            return;
        }
        PlayerStats s = game.currentStats;
        if (s == null)
            return;
        if (GameActivity.gameState == null)
            return;
        s.name = GameActivity.playerName;
        s.rating = GameActivity.gameState.getRating();
        game.currentStats.streak = GameActivity.gameState.streak;
        game.currentStats.totalWins = GameActivity.gameState.wins;
        game.currentStats.totalLosses = GameActivity.gameState.losses;
        game.currentStats.totalDraws = GameActivity.gameState.draws;
        int draws = 0, wins = 0, losses = 0;
        for (int i = 0; i < 10; i++) {
            int val = GameActivity.gameState.recentResults[i];
            switch (val) {
            case 1:
                draws++;
                break;
            case 2:
                wins++;
                break;
            case 3:
                losses++;
                break;
            }
        }
        game.currentStats.draws = draws;
        game.currentStats.wins = wins;
        game.currentStats.losses = losses;
        game.currentStats
                .updateTexts(activity.getResources());

    }

    /**
     * Draws the top HUD, offset vertically by offY, then draws the sliding menu while popupSlide is
     * below 1. The five bottom buttons are drawn last.
     */
    void drawHud(float offY) {
        GL10 gl = glGraphics.getGl();
        float y = halfHeight - 58 + offY;
        int sec = (int) game.currentStats.timeBank; // seconds
        if (sec < 0)
            sec = 0;
        int minute = sec / 60;
        sec -= minute * 60;
        // Minutes of 60 or more show as 00: 3700 s gives 61, which becomes 60 and then index 0,
        // shown with 40 seconds.
        if (minute > 59)
            minute = 60;
        int minuteIdx = (minute > 59) ? 0 : minute;
        Slot bMenu = board.regions[toolbarHandle];

        float perY2 = bMenu.pressed ? 3 : 0;
        batch.bind(GameAssets.uiTexture);
        // The same handle sprite as in drawInfoPanel, here rotated 180 degrees and shifted 3 while
        // pressed.
        batch.drawRotated(bMenu.x, halfHeight - 73 +
                perY2 + offY, 0.6f, 0.6f, 180f,
                (GameAssets.uiRegions[21]));
        numberBatch.drawDigits(-16, y - 37, (digits[minuteIdx]), 0,
                0.4f);
        batch.appendQuad(0, y - 37, 0.4f, 0.4f, 0,
                (GameAssets.uiRegions[32]));
        numberBatch.drawDigits(16, y - 37, digits[sec], 0, 0.4f);
        batch.flush();

        if (!game.playingMatch) {
            // The score and moves row is drawn only while the menu is almost fully slid away, with
            // popupSlide above 0.1.
            if (popupSlide > 0.1) {
                batch.bind(GameAssets.uiTexture);
                batch.appendQuad(35, y - 2, 0.4f, 0.4f, 9,
                        (GameAssets.uiRegions[31]));
                batch.appendQuad(95, y, 0.4f, 0.4f, 8,
                        (GameAssets.uiRegions[32]));
                numberBatch.drawDigits(102, y + 3, game.movesText, 9,
                        0.4f);
                // The score's drawn width places the separator and score icon beside it.
                float scoreLen = numberBatch.drawDigits(-35, y + 3, game.scoreText,
                        10, 0.4f);
                batch.appendQuad(-35 - 7 - scoreLen, y, 0.4f, 0.4f, 8,
                        (GameAssets.uiRegions[32]));
                batch.appendQuad(-35 - 7 - 7 - scoreLen, y - 2, 0.4f, 0.4f, 10,
                        (GameAssets.uiRegions[14]));
                batch.flush();
            }
        } else {
            batch.bind(GameAssets.animationTexture);
            batch.appendQuad(-55, y, 0.4f, 0.4f, 8,
                    (GameAssets.slotRegions[0]));
            batch.appendQuad(55, y, 0.4f, 0.4f, 8,
                    (GameAssets.slotRegions[0]));
            batch.flush();
            drawCardCounters(y);

            batch.bind(GameAssets.worldTexture);
            batch.appendScaled(-90, y - 33, 0.5f, 0.5f,
                    GameAssets.flagRegions[game.currentStats.flag]);
            batch.appendScaled(90, y - 33, 0.5f, 0.5f,
                    GameAssets.flagRegions[game.otherStats.flag]);
            batch.flush();

            textBatch.drawTextAligned(-105, y - 19,
                    levelNames[getLevel(game.currentStats.rating)],
                    10, 18);
            textBatch.drawTextAligned(105, y - 19,
                    levelNames[getLevel(game.otherStats.rating)], 9, 18);

            // names wider than this scroll instead of being drawn whole
            float limit = portrait ? 234 : 500;
            float stringWidth = textBatch
                    .measureText(game.currentStats.name, 18);

            if (stringWidth > limit) {
                game.currentStats.nameScroll.x = limit / stringWidth;
                game.currentStats.nameScroll.y = frameDelta * 0.1f;
                textBatch.drawTextUv(-79, y, game.currentStats.name,
                        18, 10,
                        game.currentStats.nameScroll);
            } else {
                textBatch.drawTextAligned(-79, y, game.currentStats.name,
                        10, 18);
            }
            stringWidth = textBatch.measureText(game.otherStats.name,
                    18);
            if (stringWidth > limit) {
                game.otherStats.nameScroll.x = limit / stringWidth;
                game.otherStats.nameScroll.y = frameDelta * 0.1f;
                textBatch.drawTextUv(79, y, game.otherStats.name,
                        18, 9,
                        game.otherStats.nameScroll);
            } else {
                textBatch.drawTextAligned(79, y, game.otherStats.name,
                        9, 18);
            }
        }

        if (popupSlide < 1f) {
            // Draw the sliding menu
            batch.bind(GameAssets.uiTexture);
            // popupSlide 0 shows the menu in place, and popupSlide 1 pushes it 360 units off screen.
            float addPerY = popupSlide * 360;
            // menu title bar
            batch.appendScaled(0, halfHeight - 255 + addPerY, 150, 25,
                    (GameAssets.uiRegions[13]));
            // background
            batch.appendScaled(0, halfHeight - 145 + addPerY, 150, 88,
                    (GameAssets.uiRegions[12]));

            // The panel's close button shifts 3 while pressed; the title icon and the title text
            // drawn later both follow popupKind.
            Slot bSetting = board.regions[panelCloseButton];
            perY2 = bSetting.pressed ? 3 : 0;
            batch.appendScaled(bSetting.x + perY2, bSetting.y + perY2 + addPerY, 0.5f, 0.5f,
                    (GameAssets.uiRegions[9]));
            // icon of the menu title
            switch (popupKind) {
            case 0:
                batch.appendScaled(-120, halfHeight - 255 + addPerY,
                        0.4f, 0.4f,
                        GameAssets.toolbarButtons[1]);
                break;
            case 1:
                batch.appendScaled(-120, halfHeight - 255 + addPerY,
                        0.55f, 0.55f,
                        (GameAssets.uiRegions[45]));
                break;
            case 2:
                batch.appendScaled(-120, halfHeight - 255 + addPerY,
                        0.5f, 0.5f,
                        (GameAssets.uiRegions[8]));
                break;
            }

            // Online Match button
            Slot bQuit = board.regions[onlineMatchSlot];
            if (bQuit.active) {
                batch.appendScaled(
                        bQuit.x, bQuit.y
                                + addPerY,
                        125, 21,
                        (GameAssets.uiRegions[bQuit.pressed ? 10
                                : 11]));
                batch.appendScaled(bQuit.x - 90, bQuit.y
                        + addPerY, 0.4f,
                        0.4f, (GameAssets.uiRegions[27]));
            }

            // Winning Deal button
            Slot bNew = board.regions[winningDealSlot];
            if (bNew.active) {
                batch.appendScaled(
                        bNew.x, bNew.y
                                + addPerY,
                        125, 21,
                        (GameAssets.uiRegions[bNew.pressed ? 10
                                : 11]));
                batch.appendScaled(bNew.x - 90, bNew.y
                        + addPerY, 0.4f,
                        0.4f, (GameAssets.uiRegions[26]));
            }

            // Random Deal button
            Slot bEasy = board.regions[randomDealSlot];
            if (bEasy.active) {
                batch.appendScaled(
                        bEasy.x, bEasy.y
                                + addPerY,
                        125, 21,
                        (GameAssets.uiRegions[bEasy.pressed ? 10
                                : 11]));
                batch.appendScaled(bEasy.x - 90, bEasy.y
                        + addPerY, 0.4f,
                        0.4f, (GameAssets.uiRegions[25]));
            }

            // Channel Match button
            Slot bChannels = board.regions[channelMatchSlot];
            if (bChannels.active) {
                batch.appendScaled(
                        bChannels.x, bChannels.y
                                + addPerY,
                        125, 21,
                        (GameAssets.uiRegions[bChannels.pressed ? 10
                                : 11]));
                batch.appendScaled(bChannels.x - 90, bChannels.y
                        + addPerY, 0.4f,
                        0.4f,
                        (GameAssets.uiRegions[28]));
            }

            Slot bAchievements = board.regions[achievementSlot];
            if (bAchievements.active) {
                batch.appendScaled(
                        bAchievements.x, bAchievements.y
                                + addPerY, 125,
                        21, (GameAssets.uiRegions[bAchievements.pressed ? 10 : 11]));
                batch.appendScaled(bAchievements.x - 90,
                        bAchievements.y + addPerY, 0.4f, 0.4f,
                        (GameAssets.uiRegions[29]));
            }

            Slot bLeaderboard = board.regions[leaderboardSlot];
            if (bLeaderboard.active) {
                batch.appendScaled(
                        bLeaderboard.x, bLeaderboard.y
                                + addPerY,
                        125, 21,
                        (GameAssets.uiRegions[bLeaderboard.pressed ? 10
                                : 11]));
                batch.appendScaled(bLeaderboard.x - 90, bLeaderboard.y
                        + addPerY, 0.4f,
                        0.4f, (GameAssets.uiRegions[30]));
            }

            batch.flush();
            gl.glColor4f(0.91764706f, 0.91764706f, 0.91764706f, 1);
            float perYExit;

            if (bQuit.active) {
                perYExit = bQuit.pressed ? 3 : 0;
                textBatch.drawTextAligned(-60,
                        bQuit.y + perYExit + addPerY, "Online Match", 1, 20);
            }
            if (bNew.active) {
                perYExit = bNew.pressed ? 3 : 0;
                textBatch.drawTextAligned(-60,
                        bNew.y + perYExit + addPerY, "Winning Deal", 1, 20);
            }
            if (bEasy.active) {
                perYExit = bEasy.pressed ? 3 : 0;
                textBatch.drawTextAligned(-60,
                        bEasy.y + perYExit + addPerY, "Random Deal", 1, 20);
            }

            if (bChannels.active) {
                perYExit = bChannels.pressed ? 3 : 0;
                textBatch.drawTextAligned(-60,
                        bChannels.y + perYExit + addPerY, "Channel Match", 1, 20);
            }
            if (bAchievements.active) {
                perYExit = bAchievements.pressed ? 3 : 0;
                textBatch.drawTextAligned(-60,
                        bAchievements.y + perYExit
                                + addPerY, "Achievement", 1, 20);
            }
            if (bLeaderboard.active) {
                perYExit = bLeaderboard.pressed ? 3 : 0;
                textBatch.drawTextAligned(-60,
                        bLeaderboard.y
                                + perYExit + addPerY, "Leaderboard", 1, 20);
            }

            textBatch.paint.setFakeBoldText(true);
            switch (popupKind) {
            case 0:
                textBatch.drawTextAligned(-95, halfHeight - 255 + addPerY, "Option", 1, 27);
                break;
            case 1:
                textBatch.drawTextAligned(-95, halfHeight - 255 + addPerY, "Game", 1, 27);
                break;
            case 2:
                textBatch.drawTextAligned(-95, halfHeight - 255 + addPerY, "New Game", 1, 27);
                break;
            }
            textBatch.paint.setFakeBoldText(false);
        }
        // Draw the 5 main buttons
        gl.glColor4f(1, 1, 1, 1);
        batch.bind(GameAssets.uiTexture);
        batch.appendScaled(0, halfHeight - 28 + offY, halfWidth + 1,
                1, (GameAssets.uiRegions[0]));

        // option button
        Slot bOpt = board.regions[toolbarOptionButton];
        batch.appendScaled(
                bOpt.x,
                bOpt.y + offY
                        + 7,
                0.4f,
                0.4f,
                (GameAssets.toolbarButtons[bOpt.pressed ? 1
                        : 0]));

        // hint button
        Slot bHint = board.regions[toolbarHintButton];
        batch.appendScaled(
                bHint.x,
                bHint.y + offY
                        + 7,
                0.4f,
                0.4f,
                (GameAssets.toolbarButtons[bHint.pressed ? 3
                        : 2]));

        // game (new) button
        Slot bGame = board.regions[toolbarNewGameButton];
        batch.appendScaled(
                bGame.x,
                bGame.y + offY
                        + 7,
                0.4f,
                0.4f,
                (GameAssets.toolbarButtons[bGame.pressed ? 9
                        : 8]));

        // undo button
        Slot bUndo = board.regions[toolbarUndoButton];
        batch.appendScaled(
                bUndo.x,
                bUndo.y + offY
                        + 7,
                0.4f,
                0.4f,
                (GameAssets.toolbarButtons[bUndo.pressed ? 5
                        : 4]));

        // resign / game button
        Slot bResign = board.regions[toolbarGameButton];
        // In a match, this button uses sprites 10 and 11, and otherwise sprites 6 and 7. The
        // labels below follow the same match switch.
        if (game.playingMatch) {
            batch.appendScaled(
                    bResign.x,
                    9 + (bResign.y + offY),
                    0.45f,
                    0.45f,
                    (GameAssets.toolbarButtons[bResign.pressed ? 11
                            : 10]));
        } else {
            batch.appendScaled(
                    bResign.x,
                    bResign.y + offY
                            + 9, 0.45f, 0.45f,
                    (GameAssets.toolbarButtons[bResign.pressed ? 7
                            : 6]));
        }
        batch.flush();

        // Each label is drawn darker while its button is pressed.
        if (bOpt.pressed)
            gl.glColor4f(0.3137254901960784f, 0.3254901960784314f,
                    0.36078431372549014f, 1);
        else
            gl.glColor4f(0.5647058823529412f, 0.5803921568627451f,
                    0.6352941176470588f, 1);
        textBatch.drawTextAligned(bOpt.x, bOpt.y - 29 + offY + 10, "Option",
                0, 14);

        if (bHint.pressed)
            gl.glColor4f(0.3137254901960784f, 0.3254901960784314f,
                    0.36078431372549014f, 1);
        else
            gl.glColor4f(0.5647058823529412f, 0.5803921568627451f,
                    0.6352941176470588f, 1);
        textBatch.drawTextAligned(bHint.x, bHint.y - 29 + offY + 10, "Hint", 0, 14);

        if (game.playingMatch) {
            if (bGame.pressed)
                gl.glColor4f(0.3137254901960784f, 0.3254901960784314f,
                        0.36078431372549014f, 1);
            else
                gl.glColor4f(0.5647058823529412f, 0.5803921568627451f,
                        0.6352941176470588f, 1);
            textBatch.drawTextAligned(bGame.x, bGame.y - 29 + offY + 10,
                    "Reset Game", 0, 14);
        } else {
            if (bGame.pressed)
                gl.glColor4f(0.3137254901960784f, 0.3254901960784314f,
                        0.36078431372549014f, 1);
            else
                gl.glColor4f(0.5647058823529412f, 0.5803921568627451f,
                        0.6352941176470588f, 1);
            textBatch.drawTextAligned(bGame.x, bGame.y - 29 + offY + 10,
                    "New Game", 0, 14);
        }

        if (bUndo.pressed)
            gl.glColor4f(0.3137254901960784f, 0.3254901960784314f,
                    0.36078431372549014f, 1);
        else
            gl.glColor4f(0.5647058823529412f, 0.5803921568627451f,
                    0.6352941176470588f, 1);
        textBatch.drawTextAligned(bUndo.x, bUndo.y - 29 + offY + 10, "Undo",
                0, 14);

        if (game.playingMatch) {
            if (bResign.pressed)
                gl.glColor4f(0.3137254901960784f, 0.3254901960784314f,
                        0.36078431372549014f, 1);
            else
                gl.glColor4f(0.5647058823529412f, 0.5803921568627451f,
                        0.6352941176470588f, 1);
            textBatch.drawTextAligned(bResign.x, bResign.y - 29 + offY + 10,
                    "resign", 0, 14);
        } else {
            if (bResign.pressed)
                gl.glColor4f(0.3137254901960784f, 0.3254901960784314f,
                        0.36078431372549014f, 1);
            else
                gl.glColor4f(0.5647058823529412f, 0.5803921568627451f,
                        0.6352941176470588f, 1);
            textBatch.drawTextAligned(bResign.x, bResign.y - 29 + offY + 10,
                    "Game", 0, 14);
        }

        gl.glColor4f(1, 1, 1, 1);

    }

    void drawScene() {
        // The slide distance depends on heightScale and lastX. Below a stateTime of 0.5 the offset
        // runs linearly from +slide at 0 to -slide at 0.5. Example: slide 100 and stateTime 0.25
        // give 100 - 0.25 * 200 = 50.
        float slide = heightScale * 320f - lastX + 5.0f;
        float offset = 0;
        if (stateTime < 0.5f) {
            float moved = slide - stateTime * (2.0f * slide);
            if (screenState != 3 && screenState != 4)
                offset = moved;
        } else if (toolbarShown) {
            // HUD slides in during the first 0.058 of the timer
            drawHud(toolbarAnimTime < 0.058f ? 58.0f - toolbarAnimTime * 1000 : offset);
            return;
        } else {
            // Without toolbarShown, a timer under 0.058 draws the HUD moving away from 0 toward 58. At
            // or past 0.058 control falls through to the info panel instead.
            if (toolbarAnimTime < 0.058f) {
                drawHud(toolbarAnimTime * 1000);
                return;
            }
        }
        drawInfoPanel(offset);
    }

    /**
     * Drawn only in a match. stateTime acts as an animation clock: the dim layer fades in to
     * at most 0.8 alpha, the rating appears once it passes 1 and the left and right buttons once
     * it passes 1.5.
     */
    void drawMatchResult() // Draw the status line over the dimmed background.
    {
        if (!game.playingMatch) return;
        float sy = bannerY;

        GL10 gl = glGraphics.getGl();

        gl.glColor4f(1, 1, 1, (stateTime > 0.8f) ? 0.8f : stateTime);
        batch.bind(GameAssets.logoTexture);
        batch.appendScaled(0, 0, halfWidth + 1, halfHeight + 1, GameAssets.logoDotC);
        batch.flush();
        gl.glColor4f(1, 1, 1, 1);

        if (stateTime > 1) {
            float adjustLeft = 0;
            // The shown rating counts toward the new one as updateMatchOver drains
            // shownRatingChange. With rating 12050 and 50 still to drain, it shows 1200, the
            // rating divided by 10.
            int delta = game.currentStats.rating - game.currentStats.shownRatingChange;
            // Below 10000 the number has one digit fewer, so the change marker moves 13 units
            // left.
            if (delta < 10000) adjustLeft = -13;

            batch.bind(GameAssets.uiTexture);
            batch.appendScaled(-56, sy + 63, 0.5f, 0.5f,
                    GameAssets.uiRegions[22]);
            batch.appendScaled(-13, sy + 65, 0.5f, 0.5f,
                    GameAssets.uiRegions[32]);
            numberBatch.drawDigits(-8, sy + 65, Integer.toString(delta / 10), 1, 0.45f);
            batch.flush();

            // These sprites are drawn after the previous batch has ended and without a new
            // bind, so they rely on the batcher still holding uiTexture. Do not insert a
            // batch on another texture between here and the flush below.
            if (game.currentStats.ratingChange > 0) {
                gl.glColor4f(0.13725491f, 0.25490198f, 0.5921569f, 1.0f);

                batch.appendScaled(adjustLeft + 65, sy + 65, 0.45f, 0.45f, GameAssets.uiRegions[48]);
            } else if (game.currentStats.ratingChange < 0) {
                gl.glColor4f(0.8392157f, 0.2f, 0.23137255f, 1.0f);

                batch.appendScaled(adjustLeft + 67, sy + 65, 0.45f, 0.45f, GameAssets.uiRegions[49]);
            }

            if (game.currentStats.ratingChange != 0) {
                batch.appendScaled(adjustLeft + 55, sy + 65, 0.45f, 0.45f, GameAssets.uiRegions[46]);
                numberBatch.drawDigits(adjustLeft + 85, sy + 65, game.currentStats.ratingChangeText, 0, 0.45f);
                batch.appendScaled(adjustLeft + 105, sy + 65, 0.45f, 0.45f, GameAssets.uiRegions[47]);
            }
            batch.flush();
            gl.glColor4f(1, 1, 1, 1);
        }

        batch.bind(GameAssets.animationTexture);

        // Each of the two particle arrays is drawn only while its burstCounts entry is below 5.
        // The loop assumes every row of particles holds at least 300 particles.
        for (int i = 0; i < 2; i++) {
            if (burstCounts[i] < 5) {
                int max = 300;
                for (int j = 0; j < max; j++) {
                    Particle part = particles[i][j];
                    if (part.active)
                        batch.drawRotated(part.position.x, part.position.y, part.scale, part.scale,
                                part.angle, GameAssets.animationFrames[part.frameIndex]);
                }
            }
        }
        batch.flush();

        int alignY = -20;
        if (!portrait)
            alignY = -45;

        batch.bind(GameAssets.uiTexture);
        // The banner sprite is 18 plus matchResult, which finishGame sets to a value from 0 to 3.
        batch.appendScaled(0, sy + alignY, 1.2f, 1.2f, GameAssets.uiRegions[18 + game.currentStats.matchResult]);

        if (stateTime > 1.5f) {
            Slot slot = board.regions[leftButton];
            if (slot.active)
                batch.appendAt(slot.x, slot.y,
                        GameAssets.uiRegions[slot.pressed ? 34 : 33]);
            slot = board.regions[rightButton];
            if (slot.active)
                batch.appendAt(slot.x + 8, slot.y,
                        GameAssets.uiRegions[slot.pressed ? 36 : 35]);
        }
        batch.flush();
    }

    /**
     * Draws a card with its centre suit icon. A face-down card draws its back.
     */
    public void drawCard(Card x, float left, float baseY) {
        drawCardAt(x, left, baseY, true);
    }

    /**
     * Title screen: the logo, the app icon at logoLetters[titleAppIndex + 1], and the name
     * setState(0) chose.
     */
    void drawTitle() {
        batch.bind(GameAssets.logoTexture);
        batch.appendScaled(0, 0, halfWidth + 1, halfHeight + 1, GameAssets.logoDotB);
        batch.appendScaled(0, 0, 0.625f, 0.625f, GameAssets.logoRegion);
        batch.appendAt(-halfWidth + 148, halfHeight - 36, GameAssets.logoLetters[0]);
        batch.appendScaled(-halfWidth + 36, halfHeight - 36, 0.75f, 0.75f,
                GameAssets.logoLetters[titleAppIndex + 1]);
        batch.flush();

        glGraphics.getGl().glColor4f(0, 0, 0, 1);
        textBatch.drawTextAligned(-halfWidth + 68, halfHeight - 52, "Example Studio", 1, 18);
        textBatch.drawTextAligned(-halfWidth + 68, halfHeight - 24, advertisedAppName, 1, 22);
        glGraphics.getGl().glColor4f(1, 1, 1, 1);
    }

    /**
     * Draws a face-up card at any scale, whether or not the card is face up. The suit icon keeps a
     * fixed 10-unit offset instead of a scaled one. Suits 0 and 3 take row 1 of rankGlyphs and the
     * other suits take row 0.
     */
    public void drawCardScaled(Card x, float left, float baseY, float scale)
    {
        if (x == null)
            return;

        float quarter = 0.4f * scale;
        float half = 0.5f * scale;
        float threeQuarter = 0.6f * scale;

        batch.appendScaled(left, baseY, half, half, GameAssets.cardFace);
        batch.appendScaled(left + 17.5f * scale, baseY - 27 * scale,
                threeQuarter, threeQuarter, GameAssets.smallSuitIcons[x.suit]);
        batch.appendScaled(left, baseY + 10, quarter, quarter, GameAssets.suitIcons[x.suit]);

        if (x.suit == 3 || x.suit == 0)
            batch.appendScaled(left - 18 * scale, baseY - 27 * scale,
                    threeQuarter, threeQuarter, GameAssets.rankGlyphs[1][x.rank]);
        else
            batch.appendScaled(left - 18 * scale, baseY - 27 * scale,
                    threeQuarter, threeQuarter, GameAssets.rankGlyphs[0][x.rank]);
    }

    /**
     * Draws an animating pile. Effect 217 draws nothing and 516 draws a card back; other effects
     * draw every card 27 apart at the pile's scale. Special effects add a three-part frame.
     */
    public void drawPile(MoveAnimation pile)
    {
        if (!pile.active) return;

        int max = pile.cards.size();
        int base = max;

        if (pile.effect == 217 || pile.effect == 516) {
            if (pile.effect == 516) {
                batch.appendScaled(pile.x, pile.y, 0.5f, 0.5f,
                        GameAssets.cardBacks[1]);
                batch.flush();
            }
        } else {
            for (int i = 0; i < max; i++) {
                Card x = pile.cards.get(i);
                if (x == null)
                    break;

                drawCardScaled(x, pile.x, pile.y + (i * 27), pile.scale);

            }
            batch.flush();
        }

        if (pile.isSpecialEffect()) { // Frame around the highlighted pile.
            // The frame's middle stretches with the pile: base is (cards - 1) × 27, so three cards
            // give 54 and a scale of (54 + 47) / 47 × 0.5 ≈ 1.07.
            base--;
            if (base < 0) base = 0;
            base *= 27;
            float shadowScale = (base + 47.0f) / 47.0f * 0.5f;

            batch.bind(GameAssets.uiTexture);
            batch.appendScaled(pile.x, pile.y - 37, 0.5f, 0.5f,
                    GameAssets.uiRegions[1]);
            batch.appendScaled(pile.x, pile.y + 0.5f * base - 1, 0.5f, shadowScale,
                    GameAssets.uiRegions[2]);
            batch.appendScaled(pile.x, pile.y + 35 + base, 0.5f, 0.5f,
                    GameAssets.uiRegions[3]);
            batch.flush();
        }
    }

    /**
     * Draws one card. Face up gives the face, the small suit icon, the rank glyph and, when
     * drawSuit is set, the centre suit icon; face down gives the back.
     */
    public void drawCardAt(Card x, float left, float baseY, boolean drawSuit) {
        if (x == null) return;

        if (x.flipped) {
            batch.appendScaled(left, baseY, 0.5f, 0.5f,
                    GameAssets.cardFace);
            batch.appendScaled(left + 17.5f, baseY - 27, 0.6f, 0.6f,
                    GameAssets.smallSuitIcons[x.suit]);
            if (drawSuit) {
                batch.appendScaled(left, baseY + 10, 0.4f, 0.4f,
                        GameAssets.suitIcons[x.suit]);
            }

            if (x.suit == 3 || x.suit == 0)
                batch.appendScaled(left - 18, baseY - 27, 0.6f, 0.6f,
                        GameAssets.rankGlyphs[1][x.rank]);
            else batch.appendScaled(left - 18, baseY - 27, 0.6f, 0.6f,
                    GameAssets.rankGlyphs[0][x.rank]);
        } else {
            batch.appendScaled(left, baseY, 0.5f, 0.5f, GameAssets.cardBacks[1]);
        }
    }

    /**
     * Draws the match result message over the board after 1.5 s; the text depends on gameMode.
     */
    void drawMessage() {
        GL10 gl = glGraphics.getGl();
        drawFrame();
        if (!(stateTime > 1.5f)) return;

        float sy = 108;
        if (!portrait)
            sy = 75;

        if (gameMode == 0 || gameMode == 7 || gameMode == 8
                || gameMode == 9) { // Darken the strip behind the message.
            gl.glColor4f(0.1f, 0.1f, 0.1f, 0.4f);

            batch.bind(GameAssets.logoTexture);
            batch.appendScaled(0, sy, halfWidth, 20, GameAssets.logoDotA);
            batch.flush();
            gl.glColor4f(1, 1, 1, 1);				// Reset color.
        }
        // Blinks the text: it shows only during the first 70% of each whole unit of stateTime.
        if (!(stateTime - (int) stateTime < 0.7f)) return;

        Resources r = activity.getResources();
        if (gameMode == 9) {
            textBatch.drawTextAligned(0, sy, r.getString(R.string.YouAreDisconnected),
                    0, 18);
        } else if (gameMode == 7) {
            textBatch.drawTextAligned(0, sy, r.getString(R.string.RequestingForRematch),
                    0, 18);
        } else if (gameMode == 8) {
            textBatch.drawTextAligned(0, sy, r.getString(R.string.OpponentWantsRematch),
                    0, 18);
        } else if (gameMode == 0 && screenState == 4 && !leaveMatchRequested) {
            // The opponent-left text is held back for the first 2 s after a loss, which is
            // matchResult 1.
            if (game.currentStats.matchResult != 1 || stateTime > 2) {
                textBatch.drawTextAligned(0, sy, r.getString(R.string.OpponentHasLeftTheGame),
                        0, 18);
            }
        }
    }

    /**
     * Scans until the first null entry or until getColumnTop is reached. Returns 0 when no card is
     * face up, which cannot be told apart from a column whose first card is face up.
     */
    public int findFaceUpIndex(int y) { // Return the index of the first face-up item in the pile column.
        int limit = game.getColumnTop(y);
        int x = 0;
        while (x < limit) {
            if (game.tableau[y][x] == null) break;

            if (game.tableau[y][x].flipped) return x;
            x++;
        }
        return 0; // no face-up card in this column
    }

    /**
     * Match board with an intro: for 2 s, two bars carrying flags and names slide in from the
     * sides, rest, and then slide out.
     */
    void drawMatch() {
        drawBoard();
        // Two bars slide in from the sides, then out again.
        if (stateTime < 2) {
            GL10 gl = glGraphics.getGl();

            gl.glColor4f(1, 1, 1, 0.7f);

            float offset;
            float coeff = stateTime;
            // Entry eases with (1 - t) squared: halfWidth 225 at t = 0.5 gives 56.25. Exit starts
            // at 1.9 and reaches one halfWidth at 2.
            if (coeff < 1.0f)
                offset = halfWidth * (1.0f - coeff) * (1.0f - coeff);
            else if (coeff < 1.9f)
                offset = 0;
            else
                offset = 10 * halfWidth * (coeff - 1.9f);

            batch.bind(GameAssets.logoTexture);
            batch.appendScaled(-offset - halfWidth / 2, 0, halfWidth / 2, 24, GameAssets.logoDotC);
            batch.appendScaled(halfWidth / 2 + offset, 0, halfWidth / 2, 24, GameAssets.logoDotA);
            batch.flush();

            // Player icons and names.
            gl.glColor4f(1, 1, 1, 1);
            batch.bind(GameAssets.worldTexture);
            batch.appendScaled(offset + 30, 0, 0.75f, 0.75f,
                    GameAssets.flagRegions[game.otherStats.flag]);
            batch.appendScaled(-30 - offset, 0, 0.75f, 0.75f,
                    GameAssets.flagRegions[game.currentStats.flag]);
            batch.flush();
            textBatch.drawTextAligned(-offset - 54, 0, game.currentStats.name, 2, 20);
            gl.glColor4f(0, 0, 0, 1);
            textBatch.drawTextAligned(offset + 54, 0, game.otherStats.name, 1, 20);
            gl.glColor4f(1, 1, 1, 1);
        }

        drawScene();
    }

    void drawMatchSearch() {
        float sy = 0, cx = 0, scale = 0.5f;
        // Nothing draws for the first 0.7 units of searchOverlayTime. From there to 5.5 the icon grows and
        // the dimming rises, capped at 1 and 0.7. From 5.5 to 6.0 it shrinks while moving toward
        // the close button. After 6.0 it rests on the close button.
        if (searchOverlayTime < 0.7f) return;

        // The spinner turns 180 degrees per unit of searchOverlayTime.
        float rot = 180 * searchOverlayTime;
        batch.bind(GameAssets.logoTexture);
        if (searchOverlayTime < 5.5f) {
            float alpha = 0.5f * (searchOverlayTime - 0.7f);
            if (alpha > 1) alpha = 1;
            scale = alpha;

            float bgAlpha = alpha;
            if (alpha > 0.7f) bgAlpha = 0.7f;

            glGraphics.getGl().glColor4f(1, 1, 1, bgAlpha);			// Draw darkened background.
            batch.appendScaled(0, 0, halfWidth + 1, halfHeight + 1, GameAssets.logoDotC);
            batch.flush();
            glGraphics.getGl().glColor4f(1, 1, 1, 1);
        } else if (searchOverlayTime < 6.0f) {
            float t = searchOverlayTime - 5.5f;
            // sy serves as the icon's x and cx as its y. During the last half second both grow
            // linearly from 0, and cx reaches the close button's y at t = 0.5.
            sy = (-baseWidth + 60) * t;
            cx = t * 2 * board.regions[closeButton].y;
            scale = 1 - t;

            float alpha = 1 - t * 2;
            if (alpha > 0.7f) alpha = 0.7f;

            glGraphics.getGl().glColor4f(1, 1, 1, alpha);			// Draw darkened background.
            batch.appendScaled(0, 0, halfWidth + 1, halfHeight + 1, GameAssets.logoDotC);
            batch.flush();
            glGraphics.getGl().glColor4f(1, 1, 1, 1);
        } else {
            sy = board.regions[closeButton].x;
            cx = board.regions[closeButton].y;
        }
        batch.bind(GameAssets.uiTexture);
        batch.appendScaled(sy, cx, scale, scale, GameAssets.uiRegions[42]);
        batch.appendRotatedAligned(sy, cx, scale, scale, 0, rot, GameAssets.uiRegions[43]);
        if (searchOverlayTime > 6.0f && board.regions[closeButton].active) {
            batch.appendScaled(sy + 20, cx - 20, 0.6f, 0.6f, GameAssets.uiRegions[44]);
        }
        batch.flush();

        if (searchOverlayTime > 1.5f && searchOverlayTime < 5.5f) {
            Resources r = activity.getResources();
            textBatch.drawTextAligned(0, 70, r.getString(R.string.WaitingForPlayer), 0, 30);
        }
    }

    /**
     * Draws the two foundation counters. When a count changes, five frames of a flip animation
     * cover the digit while a squashed copy of a value is drawn beneath it.
     */
    void drawCardCounters(float sy) { // Draw the player and opponent counters.
        if (!ownCounterAnimating) {
            textBatch.drawTextAligned(-55, sy, digits[game.currentStats.foundationCards], 8, 24);
        } else {
            // The player's flip runs at 8 frames per second, so 5 frames take 0.625 s; during
            // auto-complete it runs at 65 per second.
            if (!autoCompleteDone) ownCounterTime += frameDelta * 8;
            else ownCounterTime += frameDelta * 65;

            if (ownCountRose) {
                textBatch.drawTextAligned(-55, sy, digits[game.currentStats.foundationCards], 8, 24);
                // Rising count: the frame is the whole part of the time plus 1. Frames 1 and 2
                // show the previous value squashed to 0.85 and 0.4 of its height, and the
                // animation ends after frame 5.
                int i = (int) (ownCounterTime) + 1;
                if (i > 5) {
                    ownCounterAnimating = false;
                    ownCounterTime = 0;
                } else {
                    batch.bind(GameAssets.animationTexture);
                    batch.appendQuad(-55, sy, 0.4f, 0.4f, 8, GameAssets.slotRegions[i]);
                    batch.flush();
                    int value = game.currentStats.foundationCards - 1;
                    if (value < 0) value = 0;

                    if (i == 1)
                        textBatch.drawTextScaled(-55, sy - 8.5f, digits[value],
                                8, 24, 1, 0.85f);
                    else if (i == 2)
                        textBatch.drawTextScaled(-55, sy - 23,
                                digits[value], 8, 24, 1, 0.4f);
                }
            } else {
                // Falling count: frames run down from 5. The old value stays on screen until they
                // end, and then ownPrevCount takes the new value.
                int i1 = 5 - (int) ownCounterTime;
                if (i1 <= 0) {
                    ownCounterAnimating = false;
                    ownCounterTime = 0;
                    ownPrevCount = game.currentStats.foundationCards;
                }
                textBatch.drawTextAligned(-55, sy, digits[ownPrevCount], 8, 24);
                if (i1 > 0) {
                    batch.bind(GameAssets.animationTexture);
                    batch.appendQuad(-55, sy, 0.4f, 0.4f, 8, GameAssets.slotRegions[i1]);
                    batch.flush();
                    int value1 = game.currentStats.foundationCards;
                    if (value1 < 0) value1 = 0;

                    if (i1 == 1)
                        textBatch.drawTextScaled(-55, sy - 8.5f, digits[value1],
                                8, 24, 1, 0.85f);
                    else if (i1 == 2)
                        textBatch.drawTextScaled(-55, sy - 23, digits[value1],
                                8, 24, 1, 0.4f);
                }
            }
        }

        if (!opponentCounterAnimating)
            textBatch.drawTextAligned(55, sy, digits[game.otherStats.foundationCards], 8, 24);
        else {
            // The opponent's animation speeds up when opponentCardCount is 52.
            if (opponentCardCount == 52) opponentCounterTime += frameDelta * 65;
            else opponentCounterTime += frameDelta * 15;
            if (scoreIncreasing) {
                textBatch.drawTextAligned(55, sy, digits[game.otherStats.foundationCards], 8, 24);
                int i3 = (int) opponentCounterTime + 1;
                if (i3 > 5) {
                    opponentCounterAnimating = false;
                    opponentCounterTime = 0;
                } else {
                    batch.bind(GameAssets.animationTexture);
                    batch.appendQuad(55, sy, 0.4f, 0.4f, 8, GameAssets.slotRegions[i3]);
                    batch.flush();

                    int value2 = game.otherStats.foundationCards - 1;
                    if (value2 < 0) value2 = 0;

                    if (i3 == 1)
                        textBatch.drawTextScaled(55, halfHeight - 8.5f,
                                digits[value2], 8, 24, 1, 0.85f);
                    else if (i3 == 2)
                        textBatch.drawTextScaled(55, halfHeight - 23,
                                digits[value2], 8, 24, 1, 0.4f);
                }
            } else {
                int i2 = 5 - (int) opponentCounterTime;
                if (i2 <= 0) {
                    opponentCounterAnimating = false;
                    opponentCounterTime = 0;
                    opponentPrevCount = game.otherStats.foundationCards;
                }
                textBatch.drawTextAligned(55, sy, digits[opponentPrevCount], 8, 24);
                if (i2 > 0) {
                    batch.bind(GameAssets.animationTexture);
                    batch.appendQuad(55, sy, 0.4f, 0.4f, 8, GameAssets.slotRegions[i2]);
                    batch.flush();
                    int value3 = game.otherStats.foundationCards;
                    if (value3 < 0) value3 = 0;

                    if (i2 == 1)
                        textBatch.drawTextScaled(55, halfHeight - 8.5f,
                                digits[value3], 8, 24, 1, 0.85f);
                    else if (i2 == 2)
                        textBatch.drawTextScaled(55, halfHeight - 23,
                                digits[value3], 8, 24, 1, 0.4f);
                }
            }
        }
    }

	/**
	 * Shared per-frame update for the table and the match. It eases the popup and the counters;
	 * then, while boardActive is set, it turns pile presses and releases into selections and
	 * moves, drops released cards, and runs auto-complete, undo, hints, shake and animations.
	 */
	private void updateFrame() {
		// Fade in or out
		if (menuShown) {
			float slide = this.popupSlide;
			// The 0.001 added to the eased step makes the fade reach its bound in finite time.
			// With slide 0.5 and frameDelta 0.016, the step is 0.5 - (0.16 + 0.001) = 0.339.
			if ((this.popupSlide = slide - (20.0F * slide * frameDelta + 0.001F)) < 0.0F) {
				this.popupSlide = 0.0F;
			}
		} else {
			float slide = this.popupSlide;
			if ((this.popupSlide = slide + ((1.0F - slide) * 20.0F * frameDelta + 0.001F)) > 1.0F) {
				this.popupSlide = 1.0F;
			}
		}

		// Step the shown score towards its target
		if (!opponentCounterAnimating) {
			PlayerStats opponent = game.otherStats;
			int shown = opponent.foundationCards;
			int target = this.opponentCardCount;
			// A rising score counts up by one per frame until it reaches the target. A falling
			// score jumps straight to the target, and the old value is kept in opponentPrevCount for
			// the decrease animation.
			if (shown < target) {
				opponentCounterTime = 0.0F;
				opponentCounterAnimating = true;
				scoreIncreasing = true;
				if ((opponent.foundationCards = shown + 1) > target) {
					opponent.foundationCards = target;
				}
			} else if (shown > target) {
				opponentCounterTime = 0.0F;
				opponentCounterAnimating = true;
				scoreIncreasing = false;
				opponentPrevCount = shown;
				opponent.foundationCards = target;
			}
		}

		// During auto-complete the player's counter climbs one per frame while no animation runs,
		// up to 52.
		if (autoCompleteReady && !dragPile.active) {
			PlayerStats own = game.currentStats;
			int shown = own.foundationCards;
			if (shown < 52) {
				int next = own.foundationCards = shown + 1;
				ownCounterAnimating = true;
				ownCounterTime = 0.0F;
				if (next > 52) {
					own.foundationCards = 52;
				}
			}
		}

		float scale = this.accelX;
		if ((this.accelX = scale + ((1.2F - scale) * frameDelta * 10.0F + 0.01F)) > 1.2F) {
			this.accelX = 1.2F;
		}
		elapsedTime += clampedDelta;
		if (!boardActive) {
			return;
		}
		// The log size at frame start lets dropHeldCards tell whether a tap already moved a card
		// this frame.
		int savedMoves = game.moveLog.size;

		// Stock tapped: queue cards to draw
		if (board.consume(stockPile, false)) {
			cancelHint();
			if (isBoardIdle()) {
				// With wasteOffset at 0, the draw happens at once and the frame ends. Otherwise
				// one or three draws are queued, three only in solo three-card mode.
				if (game.pendingDraws == 0) {
					if (game.wasteOffset == 0) {
						game.drawCard(true);
						return;
					}
					if (GameActivity.gameState.card3Draw && !game.playingMatch) {
						game.pendingDraws = game.stockAndWaste.size() > 0 ? 3 : 0;
					} else {
						game.pendingDraws = game.stockAndWaste.size() > 0 ? 1 : 0;
					}
				}
			}
		}

		// Deal one queued card from stock to waste
		if (game.pendingDraws > 0 && !dragPile.active) {
			// One queued card moves per idle frame, animated from stock to waste. The move counter
			// rises once, when the queue empties, so a three-card draw counts as one move.
			game.cycleStock(true, false);
			layoutWastePile();
			int card = game.getWasteCount() - 1;
			if (card >= 0) {
				dragPile.reset();
				dragPile.cards.add(game.stockAndWaste.get(card));
				Slot startRegion = board.regions[stockPile];
				Slot endRegion = board.regions[wastePile];
				dragPile.start(startRegion.x, startRegion.y, endRegion.x, endRegion.y, 16);
				if (--game.pendingDraws <= 0) {
					game.pendingDraws = 0;
					game.incrementMoves();
				}
			}
			checkAutoComplete();
			if (autoCompleteDone) {
				reportMatchProgress(true);
			}
			// In three-card mode, a wasteOffset of 0 drops whatever is left in the queue.
			if (GameActivity.gameState.card3Draw && game.wasteOffset == 0) {
				game.pendingDraws = 0;
			}
		}

		// Waste pile
		Slot waste = board.regions[wastePile];
		// Pressing the waste grabs its top card when nothing else is held, remembering where on
		// the card it was touched.
		if (waste.pressed) {
			cancelHint();
			if (isBoardIdle()) {
				if (!game.hasSelection && !game.hasDragSource && !game.hasWasteSelection && game.pendingDraws == 0) {
					int card = game.getWasteCount() - 1;
					if (card >= 0) {
						wasteGrabX = waste.dragOffsetX;
						wasteGrabY = waste.dragOffsetY;
						game.selectWaste(card);
						dragPile.reset();
						dragPile.cards.add(game.stockAndWaste.get(card));
					}
				}
			}
		} else if (board.consume(wastePile, false) && isBoardIdle()) {
			if (game.hasWasteSelection) {
				// A tap on a held waste card tries a foundation first, and the result's hundreds
				// give the foundation. For a column, the hundreds give the column and the
				// remainder the row, so 305 means column 3, row 5. With no target the waste pile
				// shakes.
				int target = game.autoMoveWaste();
				int foundation = target / 100;
				if (target == -1) {
					foundation = -1;
				}
				if (foundation == -1) {
					int slot = game.autoMoveWasteToColumn();
					int column = slot / 100;
					int row = slot % 100;
					if (slot != -1) {
						Slot endRegion = board.regions[tableauIds[column]];
						float endY = getStackCardY(endRegion, column, row);
						dragPile.start(touchX - wasteGrabX, touchY - wasteGrabY, endRegion.x, endY, 27);
						Slot stock = board.regions[stockPile];
						Slot wasteRegion = board.regions[wastePile];
						animPile.start(stock.x, stock.y, wasteRegion.x, wasteRegion.y, 17);
					} else {
						GameAssets.playSoundAtVolume(9, 0.4F);
						shakeTime = 0.0F;
						shaking = true;
						shakePile = 15;
					}
				} else {
					Slot endRegion = board.regions[foundationIds[foundation]];
					dragPile.start(touchX - wasteGrabX, touchY - wasteGrabY, endRegion.x, endRegion.y, 24);
					Slot stock = board.regions[stockPile];
					Slot wasteRegion = board.regions[wastePile];
					animPile.start(stock.x, stock.y, wasteRegion.x, wasteRegion.y, 17);
				}
				// With auto play, select the stock again once the waste is empty
				if (tvMode && game.getWasteCount() == 0) {
					moveCursorToRegion(stockPile);
				}
			}
		}

		// Foundations
		for (int i = 0; i < 4; i++) {
			Slot region = board.regions[foundationIds[i]];
			// Pressing a foundation picks up its top card as the drag source, unless something is
			// already held.
			if (region.pressed) {
				cancelHint();
				if (isBoardIdle()) {
					if (game.hasSelection || game.hasDragSource || game.hasWasteSelection) {
						break;
					}
					int top = game.getFoundationCount(i) - 1;
					if (top >= 0) {
						foundationGrabX = region.dragOffsetX;
						foundationGrabY = region.dragOffsetY;
						game.setDragSource(i, top);
						dragPile.reset();
						dragPile.startX = touchX - foundationGrabX;
						dragPile.startY = touchY - foundationGrabY;
						dragPile.cards.add(game.foundations[i][top]);
						break;
					}
				}
			} else if (board.consume(foundationIds[i], false) && isBoardIdle()) {
				if (game.hasWasteSelection) {
					if (game.moveWasteTo(i) != -1) {
						break;
					}
				} else if (game.hasDragSource) {
					// Tapping a picked-up foundation card sends it to a column chosen by
					// moveFoundationAuto, or shakes it when none fits.
					int slot = game.moveFoundationAuto(game.dragFoundation);
					int column = slot / 100;
					int row = slot % 100;
					if (slot != -1) {
						Slot endRegion = board.regions[tableauIds[column]];
						float endY = getStackCardY(endRegion, column, row);
						dragPile.startFromCurrent(endRegion.x, endY, 47);
					} else {
						GameAssets.playSoundAtVolume(9, 0.4F);
						shakeTime = 0.0F;
						shaking = true;
						shakePile = game.dragFoundation;
						shakeIndex = game.dragIndex;
					}
				} else if (game.hasSelection && game.moveSelectedTo(i) != -1) {
					break;
				}
			}
		}

		// Tableau columns
		for (int i = 0; i < 7; i++) {
			Slot region = board.regions[tableauIds[i]];
			if (region.pressed) {
				cancelHint();
				if (isBoardIdle()) {
					if (!game.hasSelection && !game.hasDragSource && !game.hasWasteSelection) {
						int index = game.getColumnTop(i) - 1;
						// Finds the touched card. A touch past the last card's top edge picks the
						// last card; otherwise the strips between consecutive cards' tops are
						// searched. With offsets 0, 8.1 and 35.1, a touch 20 past the column's top
						// picks row 1.
						if (index > 0) {
							float lastTop = region.y - region.halfH + cardOffsets[i][index];
							if (touchY > lastTop && touchY < region.y + region.halfH) {
								tableauGrabX = region.dragOffsetX;
								tableauGrabY = touchY - (lastTop + 40.0F);
							} else {
								// Find the covered card whose visible strip was touched
								int found = -1;
								for (int v = 0; v < index; v++) {
									float top = region.y - region.halfH + cardOffsets[i][v];
									float bottom = region.y - region.halfH + cardOffsets[i][v + 1];
									if (touchY > top && touchY < bottom) {
										tableauGrabX = region.dragOffsetX;
										tableauGrabY = touchY - (top + 40.0F);
										found = v;
										break;
									}
								}
								index = found;
							}
						} else if (index == 0) {
							tableauGrabX = region.dragOffsetX;
							tableauGrabY = region.dragOffsetY;
						} else {
							index = -1;
						}
						// selectTableau can refuse the row, leaving nothing held. On success
						// dragPile collects the run so drawBoard can draw it.
						if (index != -1 && game.selectTableau(i, index)) {
							dragPile.reset();
							dragPile.startX = touchX - tableauGrabX;
							dragPile.startY = touchY - tableauGrabY;
							for (; index < 20; index++) {
								Card[][] tableau = game.tableau;
								if (tableau[i][index] == null) {
									break;
								}
								dragPile.cards.add(tableau[i][index]);
							}
						}
					}
					// Only the first pressed column is handled each frame.
					break;
				}
			} else if (board.consume(tableauIds[i], false) && isBoardIdle()) {
				if (game.hasWasteSelection) {
					if (game.moveWasteToColumn(i, game.wasteSelection) != -1) {
						break;
					}
				} else if (game.hasDragSource) {
					if (game.moveFoundationTo(game.dragFoundation, i) != -1) {
						break;
					}
				} else if (game.hasSelection) {
					// Tapping the held column auto-moves its run: to a foundation first, then to
					// columns to the right, then to columns to the left, then to the first empty
					// column seen. It shakes if none accepts.
					if (i == game.selColumn) {
						int target = game.autoMoveSelected();
						int foundation = target / 100;
						if (target == -1) {
							foundation = -1;
						}
						if (foundation == -1) {
							// Try the columns to the right, then from the left, then the first empty one
							int emptyColumn = -1;
							boolean moved = false;
							for (int v = i + 1; v < 7; v++) {
								if (game.tableau[v][0] == null) {
									if (emptyColumn == -1) {
										emptyColumn = v;
									}
								} else {
									int slot = game.moveSelectedToColumnAuto(v);
									if (slot != -1) {
										Slot endRegion = board.regions[tableauIds[v]];
										float endY = getStackCardY(endRegion, v, slot % 100);
										dragPile.startFromCurrent(endRegion.x, endY, 77);
										moved = true;
										break;
									}
								}
							}
							if (!moved) {
								for (int v = 0; v < i; v++) {
									if (game.tableau[v][0] == null) {
										if (emptyColumn == -1) {
											emptyColumn = v;
										}
									} else {
										int slot = game.moveSelectedToColumnAuto(v);
										if (slot != -1) {
											Slot endRegion = board.regions[tableauIds[v]];
											float endY = getStackCardY(endRegion, v, slot % 100);
											dragPile.startFromCurrent(endRegion.x, endY, 77);
											moved = true;
											break;
										}
									}
								}
							}
							if (!moved && emptyColumn != -1 && game.moveSelectedToColumnAuto(emptyColumn) != -1) {
								Slot endRegion = board.regions[tableauIds[emptyColumn]];
								dragPile.startFromCurrent(endRegion.x, endRegion.y, 77);
								break;
							}
							if (!moved) {
								GameAssets.playSoundAtVolume(9, 0.4F);
								shakeTime = 0.0F;
								shaking = true;
								shakePile = game.selColumn + 7;
								shakeIndex = game.selRow;
							}
						} else {
							Slot endRegion = board.regions[foundationIds[foundation]];
							dragPile.startFromCurrent(endRegion.x, endRegion.y, 74);
						}
					} else if (game.moveSelectedToColumnAuto(i) != -1) {
						break;
					}
				}
			}
		}

		// Drop a selection that was not used
		if (game.hasSelection || game.hasDragSource || game.hasWasteSelection) {
			Log.e("Error", dragging + "  " + game.hasWasteSelection);
			// dragging is set on release, so here held cards are placed or returned, layouts
			// refreshed, auto-complete and match progress checked, and a win ends the frame.
			if (dragging) {
				dropHeldCards(savedMoves);
				game.clearSelection();
				game.clearDragSource();
				game.clearWasteSelection();
				layoutTableau();
				layoutWastePile();
				checkAutoComplete();
				reportMatchProgress(autoCompleteDone);
				if (tvMode) {
					int column = columnOfSlot(cursorSlot);
					if (column != -1) {
						// In tvMode the cursor depth is pulled back to the column's last card when
						// its row has emptied.
						if (game.tableau[column][cursorDepth] == null && (cursorDepth = game.getColumnTop(column) - 1) < 0) {
							cursorDepth = 0;
						}
						placeCursor(cursorSlot, column);
					}
				}
				if (checkGameWon()) {
					return;
				}
			}
		}

		autoMove();

		if (board.consumeClick(toolbarUndoButton) || undoRequested) {
			undo();
			if (tvMode) {
				int column = columnOfSlot(cursorSlot);
				if (column != -1) {
					int top = game.getColumnTop(column) - 1;
					if (cursorDepth != top) {
						cursorDepth = top;
						if (top < 0) {
							cursorDepth = 0;
						}
						placeCursor(cursorSlot, column);
					}
				}
			}
			undoRequested = false;
			if (game.playingMatch) {
				reportMatchProgress(autoCompleteDone);
			}
		}

		// Queued three-card undos run one per frame while no animation plays, and count as one
		// move in total.
		if (autoUndoing && !dragPile.active && game.pendingUndos > 0) {
			undoMove(false);
			if (--game.pendingUndos <= 0) {
				game.incrementMoves();
				game.pendingUndos = 0;
				autoUndoing = false;
			}
		}

		if (board.consumeClick(toolbarHintButton) || hintRequested) {
			resetHints();
			// Hints are not built during auto-complete or while stock draws are queued.
			if (!autoCompleteDone && game.pendingDraws == 0) {
				buildHintMoves();
			}
			hintRequested = false;
		}

		playHintStep();

		// Shake after an invalid move
		if (shaking) {
			// Shake time runs at 3.5 × real time, so the 0.6 limit ends the shake after about 0.17
			// s. The sign flips every 0.1 of scaled time: 0.25 gives 2, an even step, so +1.5.
			float time = shakeTime + clampedDelta * 3.5F;
			shakeTime = time;
			if (time < 0.6F) {
				shakeOffset = (int) (time * 10.0F) % 2 == 0 ? 1.5F : -1.5F;
			} else {
				shaking = false;
				shakeTime = 0.0F;
				shakeOffset = 0.0F;
				shakePile = -1;
				shakeIndex = -1;
			}
		}

		dragPile.update(frameDelta);
		animPile.update(frameDelta);
		game.adjustTime(clampedDelta, gameMode);
		handleFling();

		// Hide the hint a while after all of its steps were shown
		if (hintShowing && hintCount == hintIndex && !dragPile.active && (hintTimer += clampedDelta) > 3.0F) {
			hintTimer = 0.0F;
			hintShowing = false;
		}
	}

	/**
	 * Hints are found on the snapshot copy backupState, and the snapshot is refreshed after each
	 * trial move. Foundation moves are looked for first and, if any are found, returned alone.
	 * Then come column-to-column moves, then the waste top. At most 20 hints are kept.
	 */
	private void buildHintMoves() {
		resetHints();
		// The snapshot starts equal to the live board. Each later saveSnapshot discards a trial
		// move by copying the live piles back.
		saveSnapshot();

		// Face-up tableau cards that can go to a foundation
		for (int column = 0; column < 7; column++) {
			for (int row = 0; row < 20; row++) {
				Card card = backupState.tableau[column][row];
				if (card == null) {
					break;
				}
				if (card.flipped) {
					backupState.clearSelection();
					// Each face-up card is tried as the start of a run. A found foundation move is
					// recorded with column + 7 as its source, the row, and the result's hundreds
					// as the foundation.
					if (backupState.selectTableau(column, row)) {
						int target = backupState.autoMoveSelected();
						if (target != -1 && hintCount < 20) {
							HintStep move = hintMoves[hintCount];
							move.source = column + 7;
							move.stackIndex = row;
							move.destination = target / 100;
							hintCount++;
							saveSnapshot();
						}
					}
				}
			}
		}
		if (hintCount > 0) {
			return;
		}

		// Moves between tableau columns
		for (int column = 0; column < 7; column++) {
			int emptyColumn = -1;
			boolean moved = false;
			for (int row = 0; row < 20; row++) {
				Card card = backupState.tableau[column][row];
				if (card == null) {
					break;
				}
				if (!card.flipped) {
					continue;
				}
				backupState.clearSelection();
				if (!backupState.selectTableau(column, row)) {
					continue;
				}
				for (int v = column + 1; v < 7; v++) {
					// Emptiness is tested on game rather than backupState; the two match while the
					// snapshot is fresh.
					if (game.tableau[v][0] == null) {
						if (emptyColumn == -1) {
							emptyColumn = v;
						}
					} else {
						int slot = backupState.moveSelectedToColumnAuto(v);
						if (slot != -1 && hintCount < 20) {
							int targetColumn = slot / 100;
							int targetRow = slot % 100;
							Card[][] tableau = game.tableau;
							// A king already heading a column and an ace are not worth a column move
							boolean useful = (tableau[column][row].rank != SolitaireGame.KING || row != 0 || targetRow != 0) && tableau[column][row].rank != SolitaireGame.ACE;
							if (useful && row > 0 && targetRow > 0) {
								Card above = tableau[column][row - 1];
								Card targetAbove = tableau[targetColumn][targetRow - 1];
								// Moving onto an equal card gains nothing
								if (above.flipped && targetAbove.flipped && above.rank == targetAbove.rank && above.color == targetAbove.color) {
									useful = false;
								}
							}
							if (useful) {
								HintStep move = hintMoves[hintCount];
								move.source = column + 7;
								move.stackIndex = row;
								move.destination = targetColumn + 7;
								move.landOffset = targetRow;
								hintCount++;
								saveSnapshot();
								moved = true;
								break;
							}
							saveSnapshot();
						}
					}
				}
				if (!moved) {
					for (int v = 0; v < column; v++) {
						if (game.tableau[v][0] == null) {
							if (emptyColumn == -1) {
								emptyColumn = v;
							}
						} else {
							int slot = backupState.moveSelectedToColumnAuto(v);
							if (slot != -1 && hintCount < 20) {
								int targetColumn = slot / 100;
								int targetRow = slot % 100;
								Card[][] tableau = game.tableau;
								boolean useful = (tableau[column][row].rank != SolitaireGame.KING || row != 0 || targetRow != 0) && tableau[column][row].rank != SolitaireGame.ACE;
								if (useful && row > 0 && targetRow > 0) {
									Card above = tableau[column][row - 1];
									Card targetAbove = tableau[targetColumn][targetRow - 1];
									if (above.flipped && targetAbove.flipped && above.rank == targetAbove.rank && above.color == targetAbove.color) {
										useful = false;
									}
								}
								if (useful) {
									HintStep move = hintMoves[hintCount];
									move.source = column + 7;
									move.stackIndex = row;
									move.destination = targetColumn + 7;
									move.landOffset = targetRow;
									hintCount++;
									saveSnapshot();
									moved = true;
									break;
								}
								saveSnapshot();
							}
						}
					}
				}
				// When no useful target exists but an empty column does, a trial move there is
				// made and then discarded without recording a hint.
				if (!moved && emptyColumn != -1) {
					backupState.moveSelectedToColumnAuto(emptyColumn);
					saveSnapshot();
				}
			}
		}

		// Top waste card
		if (game.getWasteCount() > 0) {
			backupState.selectWaste(game.getWasteCount() - 1);
			// Setting flipped here also turns up the card in game, since the snapshot shares Card
			// objects.
			backupState.stockAndWaste.get(backupState.wasteSelection).flipped = true;
			int target = backupState.autoMoveWaste();
			if (target != -1) {
				if (hintCount < 20) {
					HintStep move = hintMoves[hintCount];
					move.source = 15;
					move.stackIndex = game.getWasteCount() - 1;
					move.destination = target / 100;
					move.landOffset = target % 100;
					hintCount++;
					saveSnapshot();
				}
			} else {
				// When no foundation fits, every column that accepts the waste card gets its own
				// hint.
				for (int column = 0; column < 7; column++) {
					int slot = backupState.moveWasteToColumnAt(column, backupState.wasteSelection, false);
					if (slot != -1 && hintCount < 20) {
						HintStep move = hintMoves[hintCount];
						move.source = 15;
						move.stackIndex = game.getWasteCount() - 1;
						move.destination = slot / 100 + 7;
						move.landOffset = slot % 100;
						hintCount++;
						saveSnapshot();
					}
				}
			}
			backupState.clearWasteSelection();
		}

		// Nothing found: suggest drawing from the stock, if any stock card can still be played
		if (hintCount == 0) {
			// The fallback is a single stock step. Its arrows show only if some stock or waste
			// card can be played somewhere; otherwise the no-moves message is raised.
			hintMoves[0].source = 16;
			hintCount = 1;
			int size = backupState.stockAndWaste.size();
			for (int i = 0; i < size; i++) {
				backupState.selectWaste(i);
				// The trial move turns the shared card up; it stays as it lies in the stock.
				Card card = backupState.stockAndWaste.get(i);
				boolean faceUp = card.flipped;
				if (backupState.moveWasteToColumn(-1, i) != -1 || backupState.moveWasteCard(-1, i, card, false) != -1) {
					card.flipped = faceUp;
					hintShowing = true;
					backupState.clearWasteSelection();
					return;
				}
			}
			noMovesLeft = true;
			backupState.clearWasteSelection();
		}
	}
}
