package com.obvora.drsolitaire;

import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.View;

import lib.game.framework.GLGame;
import lib.game.framework.gl.BatchNumberDrawer;
import lib.game.framework.gl.Camera2D;
import lib.game.framework.gl.FontRenderer;
import lib.game.framework.gl.GraphicsState;
import lib.game.framework.gl.NumberDrawer;
import lib.game.framework.gl.SpriteBatcher;
import lib.game.framework.math.Vector2;
import lib.game.framework.screen.GLScreen;

import com.obvora.drsolitaire.core.Card;
import com.obvora.drsolitaire.core.HitRegionPool;
import com.obvora.drsolitaire.core.MoveAnimation;
import com.obvora.drsolitaire.core.Particle;
import com.obvora.drsolitaire.core.PointerIds;
import com.obvora.drsolitaire.core.Slot;
import com.obvora.drsolitaire.core.TimedFlag;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class SolitaireScreen extends GLScreen implements View.OnTouchListener, GestureDetector.OnGestureListener {
    boolean autoMoveEnabled;
    float cursorTargetX;
    private int button2Sprite;
    SolitaireGame game;
    boolean timerEnabled;
    float cursorTargetY;
    private int button3Sprite;
    SolitaireGame savedGame;
    boolean tvMode;
    float scrollVelocitySpread;
    private int undoButton;
    Vector2 touchPoint;
    boolean cardDealPending;
    float scrollOffsetSpread;
    private int hintButton;
    Vector2 dragPoint;
    float scrollVelocityTower;
    private int button1Sprite;
    int selectedCardBack;
    GestureDetector gestureDetector;
    float scrollOffsetTower;
    private int menuReturnButton;
    int[] foundationIds;
    StringBuffer textBuffer;
    float scrollVelocityWide;
    private int closeSprite;
    int[] tableauIds;
    float scrollOffsetWide;
    private int optionPairMidFirst;
    int cardBackA;
    float menuSlide;
    private int optionPairMidSecond;
    int cardBackB;
    boolean particleRunning;
    float menuSlideTarget;
    private int optionTripleFirst;
    float[][] cardOffsets;
    boolean particleLaunched;
    float hintTimer;
    private int optionTripleSecond;
    MoveAnimation dragPile;
    boolean hintShown;
    int hintSource;
    private int optionTripleThird;
    MoveAnimation animPile;
    int hintTarget;
    private int optionsDoneButton;
    Particle[][] cardSlots;
    int moveCount;
    boolean hintActive;
    String[] gameModeNames;
    int dialogChoice;
    boolean tutorialShown;
    boolean adsRemoved;
    String[] drawModeNames;
    int stockCount;
    boolean dirty;
    boolean signInPrompted;
    PointerIds[] animSlots;
    long lastTouchTime;
    boolean saveRequested;
    boolean leaderboardRequested;
    int animStepCount;
    String statusText;
    boolean autoCompleteReady;
    boolean achievementsRequested;
    int animStepIndex;
    int selectedIndex;
    boolean autoCompleteDone;
    boolean shareRequested;
    public String pendingMessage;
    int drawMode;
    boolean celebrationStarted;
    boolean rateRequested;
    public boolean showDialog;
    int gameMode;
    boolean scoreCounting;
    boolean cursorPressed;
    int frameCount;
    boolean animating2;
    int cursorSlot;
    String message;
    ArrayList<Pair<Integer, String>> deck;
    int cursorDepth;
    boolean menuShown;
    float[] menuItemOffsets;
    float cursorX;
    boolean allowEmptyDrop;
    String timeText;
    float cursorY;
    int screenState;
    String scoreText;
    float cursorAlpha;
    int nextScreen;
    String[] levelNames;
    float bannerHeight;
    String[] themeNames;
    float bannerY;
    int dealNumber;
    String movesText;
    int dealIndex2;
    float touchStartX;
    String bestTimeText;
    int dealCount;
    boolean finished;
    float frameDelta;
    String bestScoreText;
    int[] columnHeights;
    boolean paused;
    String winsText;
    boolean particlesFresh;
    boolean soundOn;
    float cursorX2;
    private int titleButton;
    float particleBaseY;
    boolean musicOn;
    float accelX;
    private int playButton;
    float particleTime;
    boolean isDragging;
    float touchStartY;
    private int achievementSlot;
    float[] positions;
    boolean dealing;
    private int leaderboardSlot;
    float bounce2;
    boolean isHelpShown;
    private int menuHelpButton;
    float moveSpeedX;
    boolean active;
    private int channelMatchSlot;
    float scoreDisplay;
    boolean animating3;
    private int menuNewGameButton;
    float timeDisplay;
    boolean busy2;
    float scrollY;
    private int menuReplayButton;
    float tapTimer;
    boolean vibrationOn;
    float alpha;
    private int leftButton;
    boolean isPending;
    boolean autoCompleteOn;
    private int rightButton;
    boolean scoreDirty;
    boolean leftHanded;
    private int optionPairTopFirst;
    boolean countingUp;
    boolean showTimer;
    float dragStartX;
    private int optionPairTopSecond;
    boolean statsDirty;
    boolean showScore;
    float dragStartY;
    private int optionsCenterButton;
    int leftIndex;
    boolean showMoves;
    float dragX;
    private int optionsBackButton;
    int countOrigin;
    boolean isRestart;
    float dragY;
    private int optionsPrevButton;
    int[] rankThresholds;
    boolean isQuit;
    float optionsScroll;
    private int optionsNextButton;
    boolean isPausedMenu;
    float flingDistanceX;
    private int optionLeftSprite;
    boolean isShowingHint;
    float fadeAlpha;
    private int nextArrow;
    boolean enabled;
    float optionsScrollSpeed;
    private int boardFrame;
    boolean rotationLocked;
    float optionsScrollMin;
    private int backButtonId;
    boolean landscape = true;
    int frameCount2 = 0;
    boolean settingsLoaded = false;
    TimedFlag timedFlag = null;
    GameActivity activity;
    HitRegionPool board;
    Camera2D camera;
    SpriteBatcher batch;
    NumberDrawer numberBatch;
    GraphicsState graphics;
    float bgScale;
    float baseWidth;
    float halfWidth;
    float screenHeight;
    float halfHeight;
    float fadeTimer;
    float gateLevel;
    FontRenderer textBatch;

    public SolitaireScreen(GLGame gameContext) {
        super(gameContext);
        activity = (GameActivity) gameContext;
        board = new HitRegionPool();
        (camera = new Camera2D(glGraphics)).apply();
        SpriteBatcher spriteBatcher = batch = new SpriteBatcher(glGraphics, 150);
        numberBatch = new BatchNumberDrawer(spriteBatcher);
        graphics = new GraphicsState();
        bgScale = 0.0F;
        landscape = true;
        GL10 gl = glGraphics.getGL();
        int width = glGraphics.getWidth();
        int height = glGraphics.getHeight();
        baseWidth = 450.0F;
        halfWidth = 450.0F / 2.0F;
        // world height keeps the screen's aspect ratio at a fixed width of 450
        float worldHeight = height * 450 / width;
        screenHeight = worldHeight;
        halfHeight = worldHeight / 2.0F;
        float heightF = height;
        // Scale of the real pixel height against an 800-unit reference; 1600 pixels gives 2.0.
        fadeTimer = heightF / 800.0F;
        // Fling thresholds in handleFling are multiplied by this, so a taller world needs a longer
        // fling; a world height of 800 gives 1.0.
        gateLevel = worldHeight / 800.0F;
        // The font scale is the inverse of the pixel ratio, so text keeps one size in world units
        // whatever the screen's pixel height.
        textBatch = new FontRenderer(glGame, batch, 800.0F / heightF);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        // This blend function expects textures with premultiplied alpha; straight-alpha art would
        // show bright fringes.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // State 0 is the intro, which loads assets and then chooses between a restored game and a
        // new deal.
        setState(0);
    }

    private void drawCursor() {
        SolitaireGame current = game;
        if (current == null) {
            return;
        }
        if (screenState == 0) {
            return;
        }
        // On the waste pile the cursor follows the top card, which is shifted by up to two fan
        // steps.
        if (cursorSlot == cardBackB) {
            int depth = current.getWasteCount() - 1;
            if (depth > 2) {
                depth = 2;
            } else if (depth < 0) {
                depth = 0;
            }
            // The two depth terms cancel, so the cursor x always ends up equal to the waste slot's
            // x.
            cursorX = board.regions[cardBackB].x - depth * 23.0F + depth * 23;
        }
        batch.beginBatch(GameAssets.atlas);
        batch.drawSprite(cursorX + 18.0F, cursorY + 15.0F, 0.3F, 0.3F, GameAssets.cursorRegions[cursorPressed ? 1 : 0]);
        batch.endBatch();
    }

    /**
     * Maps a value to a level from 0 to 12 in steps of 2000; 5000 gives 2, and anything above
     * 24000 is capped at 12.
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
     * Clears both particle banks, 300 entries each, and parks the launch line 120 units below the
     * bottom edge so that nothing shows until a new launch.
     */
    private void resetParticles() {
        particleRunning = false;
        particleLaunched = false;
        particleTime = 0.0F;
        particlesFresh = true;
        particleBaseY = -halfHeight - 120.0F;
        float[] positions = this.positions;
        positions[1] = 0.0F;
        positions[0] = 0.0F;
        int[] columnHeights = this.columnHeights;
        columnHeights[1] = 0;
        columnHeights[0] = 0;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 300; j++) {
                cardSlots[i][j].reset();
            }
        }
    }

    private void selectNextArrow() {
        selectCard(nextArrow);
    }

    // moves the keyboard cursor onto the given slot; direction 0 steps down, 1 steps up
    private void moveCursor(float x, float y, int slot, int direction) {
        if (!tvMode) {
            return;
        }
        if (game == null) {
            return;
        }
        int column = slotToColumn(slot);
        if (column != -1) {
            int columnSize = game.getColumnSize(column);
            // On entering a new column in the classic layout, the cursor starts on the first
            // face-up card. Scrolling layouts start on the last card. An empty column gives -1,
            // which is clamped to 0.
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
                    // Stepping past the bottom card leaves the tableau for the back button, or for
                    // the menu-return button while the menu is open.
                    if (++cursorDepth >= columnSize) {
                        selectCard(menuShown ? menuReturnButton : backButtonId);
                        return;
                    }
                } else if (direction == 1) {
                    // Stepping above the top wraps to the bottom card; on an empty column the
                    // depth stays 0.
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
            // Moving off the tableau also drops any scroll offset and momentum in the three
            // scrolling layouts.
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
        // This is recorded after placement so that the next call can tell whether the column
        // changed.
        cursorSlot = slot;
    }

    private void resetLayout() {
        resetBoard(false, true, false);
    }

    /**
     * Stops all running and queued animations. A reset also clears the counters. Only a new deal
     * passes the message along, and a layout-only reset passes an empty label.
     */
    private void resetBoard(boolean reset, boolean deal, boolean full) {
        animating2 = true;
        alpha = 1.0F;
        accelX = 1.0F;
        dealIndex2 = 0;
        dirty = false;
        autoCompleteReady = false;
        autoCompleteDone = false;
        dragPile.reset();
        animPile.reset();
        resetAnimations();
        if (reset) {
            countingUp = false;
            isPending = false;
            moveSpeedX = 0.0F;
            bounce2 = 0.0F;
            countOrigin = 0;
            leftIndex = 0;
            dealIndex2 = 0;
        }
        if (deal) {
            game.newGame(reset, true, full, reset ? message : "");
        }
    }

    /**
     * Only true before auto-complete has run and while the game has neither a high score nor a
     * best move count.
     */
    private boolean isBoardClear() {
        if (!autoCompleteDone) {
            SolitaireGame current = game;
            if (current.highScore == 0 && current.bestMoves == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The winning action depends on the screen: state 1 opens the menu with the deal code in a
     * dialog, and state 2 resolves move 5.
     */
    private boolean checkLevelComplete() {
        if (game.isGameWon()) {
            int state = screenState;
            if (state == 1) {
                showMenu();
                pendingMessage = game.dealCode;
                showDialog = true;
            } else if (state == 2) {
                moveCount = 4;
                isPausedMenu = true;
                resolveMove(5);
            }
            return true;
        }
        return false;
    }

    private void updateDealAnimation() {
        // Plays one queued step at a time and waits until the previous drag animation has finished
        // before starting the next.
        int step = animStepIndex;
        if (step == animStepCount) {
            return;
        }
        MoveAnimation drag = dragPile;
        if (drag.active) {
            return;
        }
        PointerIds[] steps = animSlots;
        int source = steps[step].firstId;
        int destination = steps[step].thirdId;
        int stackIndex = steps[step].secondId;
        int landOffset = steps[step].fourthId;
        // Source ids 15 and 16 are the waste and the stock; ids from 7 up are tableau columns
        // offset by 7, and destinations below 4 are foundations.
        if (source == 15) {
            // card leaving the waste pile
            if (destination >= 4) {
                Log.e("Error", animStepIndex + "  " + destination + "  " + landOffset);
                destination -= 7;
                Slot[] regions = board.regions;
                Slot src = regions[cardBackB];
                Slot dest = regions[tableauIds[destination]];
                dragPile.reset();
                dragPile.cards.add(game.stockAndWaste.get(stackIndex));
                // The card lands one 27-unit step below the bottom card when landOffset is set;
                // otherwise it lands on the bottom card's position.
                float destY = dest.y + dest.height - 40.0F + (landOffset != 0 ? 27.0F : 0.0F);
                dragPile.start(src.x, src.y, dest.x, destY, 527);
            } else {
                Slot[] regions = board.regions;
                Slot src = regions[cardBackB];
                Slot dest = regions[foundationIds[destination]];
                drag.reset();
                dragPile.cards.add(game.stockAndWaste.get(stackIndex));
                dragPile.start(src.x, src.y, dest.x, dest.y, 524);
            }
        } else if (source == 16) {
            // card drawn from the stock onto the waste pile
            Slot[] regions = board.regions;
            Slot src = regions[cardBackA];
            Slot dest = regions[cardBackB];
            SolitaireGame current = game;
            // The top-of-waste fan position is clamped to 0 through 2 steps of 23 units, so at
            // most three cards are fanned.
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
                if (!landscape) {
                    dragPile.start(src.x, src.y, halfWidth - 116.0F + shown * 23.0F, dest.y, 516);
                } else {
                    dragPile.start(src.x, src.y, shown * 23.0F + 71.42856F, dest.y, 516);
                }
            }
        } else {
            // Any other source below 7 is not a pile this method animates; the step is left
            // unplayed and the index is not advanced.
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
                // Each column holds at most 20 cards, so the run being collected stops at that
                // bound or at the first empty entry.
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
                float destY = dest.y + dest.height - 40.0F + (landOffset != 0 ? 27.0F : 0.0F);
                // The start y is measured from the top of the slot plus the card's fan offset, so
                // the run lifts off exactly where it is drawn.
                dragPile.start(src.x, src.y - src.height + 40.0F + cardOffsets[source][stackIndex], dest.x, destY, 577);
            } else {
                Slot[] regions = board.regions;
                Slot src = regions[tableauIds[source]];
                Slot dest = regions[foundationIds[destination]];
                drag.reset();
                dragPile.cards.add(game.tableau[source][stackIndex]);
                dragPile.start(src.x, src.y - src.height + 40.0F + cardOffsets[source][stackIndex], dest.x, dest.y, 574);
            }
        }
        // Advanced only after a step has started, so a step that returns early is retried on the
        // next frame.
        animStepIndex++;
    }

    private boolean loadSavedGame() {
        MoveLog saved = GameActivity.gameState.moveLog;
        if (saved != null) {
            String label = saved.label;
            // A missing or empty label means there is nothing to restore, and the caller deals a
            // fresh game instead.
            if (label != null && !label.isEmpty()) {
                resetBoard(false, false, false);
                game.newGame(false, false, false, "");
                SolitaireGame current = game;
                PlayerStats stats = current.currentStats;
                MoveLog source = GameActivity.gameState.moveLog;
                stats.timeBank = source.startMove;
                MoveLog log = current.moveLog;
                log.size = source.size;
                // The label names the deal, and the chained assignment stores it in the live log
                // before the deal is rebuilt from it.
                current.loadDeal(log.label = source.label);
                int[] entries = GameActivity.gameState.moveLog.entries;
                MoveLog target = game.moveLog;
                // Copies only the first size entries, so the saved array must hold at least that
                // many.
                System.arraycopy(entries, 0, target.entries, 0, target.size);
                // The board is rebuilt by replaying every logged move on the fresh deal; the move
                // counter is restored after the replay.
                replayMoves(game.moveLog.size);
                game.setMoves(GameActivity.gameState.moveLog.lastValue);
                if (game.isGameWon()) {
                    // A restored game that is already won skips the deal animation.
                    animating2 = false;
                }
                return true;
            }
        }
        return false;
    }

    private void undoMove(boolean applyPenalty) {
        // The animation for the last move is built before the replay, while the board still holds
        // that move.
        int index = game.moveLog.size - 1;
        if (index >= 0) {
            buildMoveAnimation(index);
            // Undo replays the log up to one move short instead of reversing the last move.
            replayMoves(game.moveLog.size - 1);
            layoutTableau();
            drawStock();
            if (applyPenalty) {
                game.onUndo();
            }
        }
    }

    // puts the cursor on the card at cursorDepth of the given column
    private void placeCursor(int slot, int column) {
        int columnSize = game.getColumnSize(column);
        int lastIndex = columnSize - 1;
        // The bottom-card index is clamped so that an empty column still gives a valid depth of 0.
        int lastDepth = lastIndex < 0 ? 0 : lastIndex;
        Slot region = board.regions[slot];
        SolitaireGame current = game;
        boolean spreadMode = current.spreadMode;
        if (!spreadMode && !current.towerMode && !current.wideMode) {
            float y = region.y;
            float height = region.height;
            float[][] offsets = cardOffsets;
            int depth = cursorDepth;
            float top = y - height + offsets[column][depth];
            float bottom = y + height - 40.0F;
            // A covered card shows only its fan strip, so the cursor is centred between this
            // card's offset and the next card's offset. The bottom card uses its full visible
            // height.
            if (depth < lastIndex) {
                depth++;
                bottom = y - height + offsets[column][depth];
            }
            float half = (bottom - top) * 0.5F;
            cursorTargetX = cursorX = region.x;
            cursorTargetY = cursorY = top + half;
        } else {
            cursorTargetX = cursorX = region.x;
            int activeRow = current.activeRow;
            float targetY;
            // In the scrolling layouts, columns other than the active row show only their top
            // card, so the cursor sits there with that layout's scroll applied.
            if (activeRow != column && columnSize > 0) {
                float scroll = 0.0F;
                if (spreadMode) {
                    scroll = scrollOffsetSpread;
                } else if (current.wideMode) {
                    scroll = scrollOffsetWide;
                } else if (current.towerMode) {
                    scroll = scrollOffsetTower;
                }
                targetY = region.y + region.height - 40.0F + 27.0F + scroll;
            } else {
                if (lastDepth == 0) {
                    cursorTargetY = cursorY = -halfHeight + 60.0F + scrollOffsetSpread;
                    return;
                }
                targetY = -halfHeight + 60.0F + scrollOffsetSpread + cardOffsets[column][activeRow];
            }
            cursorY = targetY;
            cursorTargetY = targetY;
        }
    }

    private void layoutOptionButtons() {
        // The scroll is clamped between optionsScrollMin and 0, so the option rows cannot be
        // dragged past either end.
        float scroll = this.optionsScroll;
        float minScroll = this.optionsScrollMin;
        if (scroll < minScroll) {
            scroll = minScroll;
        } else if (scroll > 0.0F) {
            scroll = 0.0F;
        }
        board.setRegion(optionPairTopFirst, 1, -1, halfWidth - 60.0F, -this.halfHeight + 580.0F + scroll, 70.0F, 30.0F, false);
        board.setRegion(optionPairTopSecond, 1, -1, halfWidth - 60.0F, -this.halfHeight + 640.0F + scroll, 70.0F, 30.0F, false);
        board.setRegion(optionPairMidFirst, 1, -1, halfWidth - 70.0F, -this.halfHeight + 800.0F + scroll, 50.0F, 30.0F, false);
        board.setRegion(optionPairMidSecond, 1, -1, halfWidth - 70.0F, -this.halfHeight + 860.0F + scroll, 50.0F, 30.0F, false);
        // The three-option group is not placed in TV mode, and the bottom row then moves up from
        // 1280 to 1000.
        if (!tvMode) {
            board.setRegion(optionTripleFirst, 1, -1, halfWidth - 70.0F, -this.halfHeight + 1020.0F + scroll, 50.0F, 30.0F, false);
            board.setRegion(optionTripleSecond, 1, -1, halfWidth - 70.0F, -this.halfHeight + 1080.0F + scroll, 50.0F, 30.0F, false);
            board.setRegion(optionTripleThird, 1, -1, halfWidth - 70.0F, -this.halfHeight + 1140.0F + scroll, 50.0F, 30.0F, false);
        }
        float halfHeight = this.halfHeight;
        float bottomY = tvMode ? -halfHeight + 1000.0F + scroll : -halfHeight + 1280.0F + scroll;
        // Prev and back share one position; they are presumably shown one at a time.
        board.setRegion(optionsPrevButton, 1, -1, -halfWidth + 80.0F, bottomY, 30.0F, 30.0F, false);
        board.setRegion(optionsBackButton, 1, -1, -halfWidth + 80.0F, bottomY, 30.0F, 30.0F, false);
        board.setRegion(optionsNextButton, 1, -1, halfWidth - 80.0F, bottomY, 30.0F, 30.0F, false);
        board.setRegion(optionsCenterButton, 1, -1, 0.0F, bottomY, 30.0F, 30.0F, false);
    }

    private void showMenu() {
        GameAssets.playSound(8);
        setState(3);
    }

    private void handleMenuTouch() {
        updateParticles();
        if (board.consumeClick(leftButton)) {
            cardDealPending = true;
            resetLayout();
            setState(1);
            return;
        }
        if (board.consumeClick(rightButton)) {
            cardDealPending = true;
            setState(1);
            animating2 = false;
        }
    }

    private void handleOptionsTouch() {
        if (board.consumeClick(optionLeftSprite)) {
            enabled = true;
            return;
        }
        if (board.consumeClick(nextArrow)) {
            setState(nextScreen);
            cursorX2 = 1.0F;
            return;
        }
        if (board.consumeClick(boardFrame)) {
            finished = true;
        }
    }

    private void handleFling() {
        if (board.regions[backButtonId].active && !autoCompleteDone) {
            // The fling direction that toggles the option panel depends on allowEmptyDrop: a
            // leftward fling past 2000 scaled units, or a rightward fling past 1500.
            if (!allowEmptyDrop) {
                if (fadeAlpha < gateLevel * -2000.0F) {
                    flingDistanceX = 0.0F;
                    fadeAlpha = 0.0F;
                    toggleOption();
                    return;
                }
            } else if (fadeAlpha > gateLevel * 1500.0F) {
                flingDistanceX = 0.0F;
                fadeAlpha = 0.0F;
                toggleOption();
                return;
            }
        }
        // A leftward fling past 2000 scaled units triggers the end-state check whenever it did not
        // already toggle the options.
        if (flingDistanceX < gateLevel * -2000.0F) {
            flingDistanceX = 0.0F;
            fadeAlpha = 0.0F;
            checkEndState();
        }
    }

    private void updateIntro() {
        // Frames 1 and 2 only draw, so something is on screen before the asset load on frame 3;
        // initialization follows on frame 4.
        int frame = frameCount2 + 1;
        frameCount2 = frame;
        if (frame == 3) {
            GameAssets.load(glGame);
        } else if (frame == 4) {
            initialize();
        } else if (frame > 4) {
            float elapsed = this.cursorX2;
            // Waits at least 2.5 s. It continues once the saved state has arrived, or once there
            // is neither a sign-in nor a connection in progress, and gives up waiting after 6 s.
            if (elapsed > 2.5F && (elapsed > 6.0F || GameActivity.stateLoaded || !GameActivity.signedIn && !GameActivity.connecting)) {
                if (!loadSavedGame()) {
                    resetLayout();
                }
                setState(1);
                frameCount = 100;
                isQuit = true;
            }
        }
    }

    private void updateGame() {
        updateFrame();
        // the shown score moves by 10 toward zero every 0.05 s
        if (cursorX2 > 2.0F && (tapTimer += frameDelta) > 0.05F) {
            PlayerStats stats = game.currentStats;
            int score = stats.recentScore;
            if (score > 0) {
                score -= 10;
                stats.recentScore = score;
                // The check is on lastScore rather than on the new value, so a positive count can
                // still go below zero by up to 9.
                if (stats.lastScore < 0) {
                    stats.recentScore = 0;
                }
            } else if (score < 0) {
                score += 10;
                stats.recentScore = score;
                if (score > 0) {
                    stats.recentScore = 0;
                }
            }
            tapTimer = 0.0F;
        }
        updateParticles();
        if (cursorX2 > 1.5F) {
            // After 1.5 s the two side buttons are shown only when allowEmptyDrop is false, and
            // their state is changed only when it differs.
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
        if (board.consumeClick(leftButton)) {
            int mode = gameMode;
            // Modes 0, 7 and 9 never set the flag, and other modes set it only while fewer than
            // two stock passes remain.
            if (mode != 7 && mode != 0 && mode != 9 && stockCount < 2) {
                animating3 = true;
            }
            return;
        }
        if (board.consumeClick(rightButton)) {
            this.busy2 = true;
            loadSavedGame();
        }
    }

    private void handleButtonTouch() {
        updateFrame();
        if (board.consumeClick(backButtonId)) {
            toggleOption();
            return;
        }
        if (board.consumeClick(button1Sprite)) {
            selectCard(closeSprite);
            setState(5);
            return;
        }
        if (board.consumeClick(button2Sprite)) {
            setMode(1);
            return;
        }
        if (board.consumeClick(button3Sprite)) {
            setMode(2);
            return;
        }
        if (board.consumeClick(leaderboardSlot)) {
            setMode(-1);
            dealing = true;
            return;
        }
        if (board.consumeClick(this.achievementSlot)) {
            setMode(-1);
            isDragging = true;
            return;
        }
        if (board.consumeClick(menuHelpButton)) {
            if (!active) {
                isHelpShown = true;
            }
            toggleOption();
            setMode(-1);
            return;
        }
        if (board.consumeClick(channelMatchSlot)) {
            isRestart = true;
            toggleOption();
            setMode(-1);
            return;
        }
        if (board.consumeClick(menuNewGameButton)) {
            int mode = gameMode;
            // New deal and replay are ignored in modes 4 and 5.
            if (mode != 4 && mode != 5) {
                cardDealPending = true;
                resetLayout();
                layoutTableau();
                toggleOption();
                setMode(-1);
            }
            return;
        }
        if (board.consumeClick(menuReplayButton)) {
            int mode = gameMode;
            if (mode != 4 && mode != 5) {
                cardDealPending = true;
                resetBoard(false, true, true);
                layoutTableau();
                toggleOption();
                setMode(-1);
            }
            return;
        }
        if (board.consumeClick(menuReturnButton)) {
            setMode(-1);
            selectCard(backButtonId);
        }
    }

    private void handleSettingsTouch() {
        // Reads the time bank before the frame update, so the frame in which it runs out can be
        // detected.
        float timeBank = game.currentStats.timeBank;
        updateFrame();
        if (timeBank > 0.0F && game.currentStats.timeBank <= 0.0F) {
            isShowingHint = true;
        }
        if (board.consumeClick(button3Sprite)) {
            // Once auto-complete has finished, restart and resolve are ignored.
            if (!autoCompleteDone) {
                game.moveLog.clear();
                game.restart();
                layoutTableau();
                applyGameResult(false);
            }
            return;
        }
        if (board.consumeClick(button2Sprite)) {
            if (!autoCompleteDone) {
                moveCount = 5;
                isPausedMenu = true;
                resolveMove(4);
            }
            return;
        }
        if (board.consumeClick(backButtonId)) {
            toggleOption();
        }
    }
}
