package com.obvora.drsolitaire;

import android.view.GestureDetector;
import android.view.View;

import com.obvora.drsolitaire.core.HitRegionPool;
import com.obvora.drsolitaire.core.Particle;

import engine.base.core.RatingMath;
import engine.base.core.graphics.Camera;
import engine.base.core.graphics.FrameCounter;
import engine.base.core.graphics.SpriteBatch;
import engine.base.core.graphics.TextBatch;
import engine.base.core.screen.Screen;

import javax.microedition.khronos.opengles.GL10;

public class SolitaireScreen extends Screen implements View.OnTouchListener, GestureDetector.OnGestureListener {

    float touchX;
    private int button2Sprite;
    SolitaireGame game;
    float touchY;
    private int button3Sprite;
    boolean autoPlay;
    private int button5Sprite;
    private int button4Sprite;
    private int button1Sprite;
    int hintMode;
    float hintTimer;
    private int panelCloseButton;
    int[] foundationIds;
    private int topRightButton;
    int[] tableauIds;
    int stockRegion;
    int wasteRegion;
    float[][] cardOffsets;
    boolean gamePaused;
    float dealTimer;
    boolean unrankedGame;
    int dealCounter;
    private int backgroundRegion;
    Particle[][] particles;
    int selectedColumn;
    boolean dealing;
    int pendingRedraws;
    boolean deckDoubleTap;
    int stockCount;
    boolean autoFinishing;
    boolean deckTapped;
    long startTime;
    boolean hintRequested;
    String movesText;
    boolean isPressed;
    int selectedRow;
    boolean isSwiping;
    int dragSource;
    boolean isLocked;
    boolean touchReleased;
    boolean touchActive;
    int frameCount;
    String messageText;
    boolean flipped;
    float cursorX;
    boolean toolbarShown;
    float cursorY;
    int screenState;
    int previousState;
    String[] labels;
    float messageTimer;
    int nextState;
    String titleText;
    int heldCard;
    float clampedDelta;
    int deckIndex;
    boolean initialized;
    float frameDelta;
    int[] burstCounts;
    boolean exitRequested;
    String subtitleText;
    boolean bannerRising;
    boolean soundEnabled;
    float stateTime;
    private int closeButton;
    float bannerY;
    boolean gameFinished;
    float toolbarAnimTime;
    private int achievementSlot;
    float[] burstTimers;
    private int leaderboardSlot;
    boolean winShown;
    private int settingsItem3;
    boolean popupVisible;
    private int channelMatchSlot;
    boolean loseShown;
    private int settingsItem1;
    float popupTime;
    private int settingsItem2;
    boolean ended;
    float alpha;
    private int leftButton;
    boolean popupClosed;
    private int rightButton;
    boolean particlesReady;
    boolean resumed;
    float scrollX;
    float scrollY;
    float dragX;
    int[] particleAngles;
    float dragY;
    float targetX;
    private int optionLeftSprite;
    float targetY;
    private int nextArrow;
    float transitionProgress;
    private int boardFrame;
    boolean layoutDone;
    float yOffset;
    private int toolbarButton;
    boolean portrait = true;
    int dealtCards = 0;
    HitRegionPool board;
    Camera camera;
    SpriteBatch batch;
    FrameCounter frameCounter;
    float elapsedTime;
    float baseWidth;
    float halfWidth;
    float screenHeight;
    float halfHeight;
    float heightScale;
    TextBatch textBatch;

    public void setLayout(boolean isPortrait) {
        if (isPortrait) {
            // Portrait layout
            if (autoPlay) {
                setLayout(false);
                return;
            }
            portrait = true;
            camera.setPortrait();
            int screenW = Display.getWidth();
            int screenH = Display.getHeight();
            baseWidth = 450.0f;
            halfWidth = baseWidth / 2.0f;
            // Portrait keeps a fixed logical width of 450 and scales the height to the screen's
            // aspect ratio; a 1080x2160 screen gives 2160*450/1080 = 900. The arithmetic is
            // integer before the float conversion, so the height is truncated.
            float scale = screenH * 450 / screenW;
            screenHeight = scale;
            halfHeight = scale / 2.0f;
            // yOffset is measured against an 800-unit reference height. A logical height of 900
            // gives -580 - (800 - 900) = -480, so taller screens move the offset up.
            yOffset = -580.0f - (800.0f - scale);
            // Portrait heights are scaled against 800 and landscape heights against 450, so
            // heightScale is 1.0 on a screen with exactly the reference aspect ratio.
            heightScale = screenHeight / 800.0f;

            if (game != null) {
                layoutTableau();

                // The four foundations are spaced 64.28571 apart, which is 450/7, the width of one
                // tableau column. The stock sits six such steps to the right of the first
                // foundation.
                for (int i = 0; i < 4; i++) {
                    board.setRegion(foundationIds[i], 1, -1,
                            -halfWidth + 32.2f + (i * 64.28571f), -halfHeight + 60.0f, 30.0f, 40.0f);
                }

                board.setRegion(stockRegion, 1, -1,
                        -halfWidth + 32.2f + 385.7143f, -halfHeight + 60.0f, 30.0f, 40.0f);
                drawStock();

                if (toolbarShown)
                    board.setRegion(toolbarButton, 1, -1, 0.0f, halfHeight - 78.0f, 50.0f, 20.0f);
                else
                    board.setRegion(toolbarButton, 1, -1, 0.0f, halfHeight - 20.0f, 50.0f, 20.0f);

                board.configureRegion(button1Sprite, 1, -1, -halfWidth + 45.0f + 0.0f, halfHeight - 29.0f, 30.0f, 20.0f, false);
                board.configureRegion(button2Sprite, 1, -1, -halfWidth + 45.0f + 90.0f, halfHeight - 29.0f, 30.0f, 20.0f, false);
                board.configureRegion(button3Sprite, 1, -1, -halfWidth + 45.0f + 180.0f, halfHeight - 29.0f, 30.0f, 20.0f, false);
                board.configureRegion(button4Sprite, 1, -1, -halfWidth + 45.0f + 270.0f, halfHeight - 29.0f, 30.0f, 20.0f, false);
                board.configureRegion(button5Sprite, 1, -1, -halfWidth + 45.0f + 360.0f, halfHeight - 29.0f, 30.0f, 20.0f, false);
                board.configureRegion(boardFrame, 1, -1, 0.0f, -50.0f, 225.0f, 225.0f, false);

                // Only screens taller than 700 logical units have room to place the option arrows
                // at y 300. Shorter screens draw them at 260.
                if (halfHeight > 350.0f) {
                    board.configureRegion(optionLeftSprite, 1, -1, -100.0f, 300.0f, 70.0f, 46.0f, false);
                    board.configureRegion(nextArrow, 1, -1, 100.0f, 300.0f, 70.0f, 46.0f, false);
                } else {
                    board.configureRegion(optionLeftSprite, 1, -1, -100.0f, 260.0f, 70.0f, 46.0f, false);
                    board.configureRegion(nextArrow, 1, -1, 100.0f, 260.0f, 70.0f, 46.0f, false);
                }
            }

            board.configureRegion(leftButton, 1, -1, -85.0f, 190.0f, 85.0f, 40.0f, false);
            board.configureRegion(rightButton, 1, -1, 85.0f, 190.0f, 85.0f, 40.0f, false);
        } else {
            // Landscape layout
            portrait = false;
            camera.setLandscape();
            int screenW = Display.getWidth();
            int screenH = Display.getHeight();
            baseWidth = 800.0f;
            halfWidth = baseWidth / 2.0f;
            // Landscape fixes the width at 800. A 2160x1080 screen gives 800*1080/2160 = 400,
            // which is below 450 and so takes the compact foundation branch.
            float scale = (baseWidth * screenH) / screenW;
            screenHeight = scale;
            halfHeight = scale / 2.0f;
            yOffset = -580.0f - (800.0f - scale);
            heightScale = screenHeight / 450.0f;

            if (game != null) {
                layoutTableau();

                // On short landscape screens the foundations are placed by fractions of halfHeight
                // at 0.25, 0.75, 1.25 and 1.75, so they spread evenly over the full height. Taller
                // screens use a fixed 100-unit spacing starting at -150.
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

                board.setRegion(stockRegion, 1, -1,
                        halfWidth - 70.0f, -halfHeight + 190.0f, 40.0f, 50.0f);
                drawStock();

                if (toolbarShown)
                    board.setRegion(toolbarButton, 1, -1, 0.0f, halfHeight - 78.0f, 50.0f, 20.0f);
                else
                    board.setRegion(toolbarButton, 1, -1, 0.0f, halfHeight - 20.0f, 50.0f, 20.0f);

                board.configureRegion(button1Sprite, 1, -1, -halfWidth + 80.0f + 0.0f, halfHeight - 29.0f, 50.0f, 20.0f, false);
                board.configureRegion(button2Sprite, 1, -1, -halfWidth + 80.0f + 160.0f, halfHeight - 29.0f, 50.0f, 20.0f, false);
                board.configureRegion(button3Sprite, 1, -1, -halfWidth + 80.0f + 320.0f, halfHeight - 29.0f, 50.0f, 20.0f, false);
                board.configureRegion(button4Sprite, 1, -1, -halfWidth + 80.0f + 480.0f, halfHeight - 29.0f, 50.0f, 20.0f, false);
                board.configureRegion(button5Sprite, 1, -1, -halfWidth + 80.0f + 640.0f, halfHeight - 29.0f, 50.0f, 20.0f, false);
                board.configureRegion(boardFrame, 1, -1, 0.0f, -50.0f, 200.0f, 175.0f, false);
                board.configureRegion(optionLeftSprite, 1, -1, -100.0f, 180.0f, 70.0f, 46.0f, false);
                board.configureRegion(nextArrow, 1, -1, 100.0f, 180.0f, 70.0f, 46.0f, false);

                // In landscape, after a relayout, the selector is moved onto the first tableau
                // column. Region positions change in the relayout and could otherwise leave the
                // selector stale.
                selectCard(tableauIds[0]);
            }

            board.configureRegion(leftButton, 1, -1, -85.0f, halfHeight * 0.4f + 66.0f, 85.0f, 40.0f, false);
            board.configureRegion(rightButton, 1, -1, 85.0f, halfHeight * 0.4f + 66.0f, 85.0f, 40.0f, false);
        }

        // The panel close button and the settings and channel/leaderboard/achievement slots share
        // the same three rows. Only one of these groups is active at a time, chosen by setMode.
        board.configureRegion(panelCloseButton, 1, -1, 120.0f, halfHeight - 255.0f, 30.0f, 30.0f, false);
        board.configureRegion(settingsItem1, 1, -1, 0.0f, halfHeight - 199.0f, 225.0f, 20.0f, false);
        board.configureRegion(settingsItem2, 1, -1, 0.0f, halfHeight - 144.0f, 225.0f, 20.0f, false);
        board.configureRegion(settingsItem3, 1, -1, 0.0f, halfHeight - 89.0f, 225.0f, 20.0f, false);
        board.configureRegion(channelMatchSlot, 1, -1, 0.0f, halfHeight - 199.0f, 225.0f, 20.0f, false);
        board.configureRegion(leaderboardSlot, 1, -1, 0.0f, halfHeight - 144.0f, 225.0f, 20.0f, false);
        board.configureRegion(achievementSlot, 1, -1, 0.0f, halfHeight - 89.0f, 225.0f, 20.0f, false);
        board.configureRegion(topRightButton, 1, -1, halfWidth - 50.0f, 32.0f + -halfHeight, 50.0f, 20.0f, false);
        board.configureRegion(closeButton, 1, -1, -halfWidth + 25.0f, -halfHeight + 30.0f, 20.0f, 20.0f, false);
        board.configureRegion(backgroundRegion, 1, -1, 0.0f, 0.0f, halfWidth, halfHeight, true);

        // layoutButtons runs last so that it sees the final halfWidth and halfHeight for the
        // current orientation.
        layoutButtons();
    }

    public void setMode(int mode) {
        // Choosing a different panel always opens it. Choosing the same panel, or passing -1,
        // toggles the panel open or closed.
        if (hintMode != mode && mode != -1)
            flipped = true;
        else
            flipped = !flipped;
        hintMode = mode;

        // While a panel is open, every board region is deactivated so that touches cannot reach
        // the cards underneath. Closing the panel reverses this exactly, so the two lists must
        // stay in step.
        if (flipped) {
            board.deactivate(toolbarButton);
            board.deactivate(achievementSlot);
            board.deactivate(leaderboardSlot);
            board.deactivate(settingsItem3);
            board.deactivate(channelMatchSlot);
            board.deactivate(settingsItem1);
            board.deactivate(settingsItem2);

            for (int i = 0; i < 7; i++) {
                board.deactivate(tableauIds[i]);
            }
            for (int i = 0; i < 4; i++) {
                board.deactivate(foundationIds[i]);
            }

            board.deactivate(stockRegion);
            board.deactivate(wasteRegion);
            // alpha goes to 1 while a panel is open and back to 0 when it closes.
            board.activate(panelCloseButton);
            alpha = 1.0f;

            switch (hintMode) {
                case 1:
                    board.activate(channelMatchSlot);
                    board.activate(achievementSlot);
                    board.activate(leaderboardSlot);
                    break;
                case 2:
                    board.activate(settingsItem1);
                    board.activate(settingsItem2);
                    board.activate(settingsItem3);
                    break;
                default:
                    break;
            }
        } else {
            alpha = 0.0f;
            board.deactivate(achievementSlot);
            board.deactivate(leaderboardSlot);
            board.deactivate(settingsItem3);
            board.deactivate(channelMatchSlot);
            board.deactivate(settingsItem1);
            board.deactivate(settingsItem2);
            board.deactivate(panelCloseButton);
            board.activate(toolbarButton);

            for (int i = 0; i < 7; i++) {
                board.activate(tableauIds[i]);
            }
            for (int i = 0; i < 4; i++) {
                board.activate(foundationIds[i]);
            }

            board.activate(stockRegion);
            board.activate(wasteRegion);
        }
    }

    public void onPointerDown() {
        if (game == null) {
            return;
        }
        board.touchDown(cursorX, cursorY);
        touchX = cursorX;
        touchY = cursorY;
        touchReleased = false;
        touchActive = true;
    }

    public void toggleOption() {
        toolbarShown = !toolbarShown;
        toolbarAnimTime = 0.0f;
        if (toolbarShown) {
            board.configureRegion(toolbarButton, 1, -1, 0.0f, halfHeight - 78.0f, 50.0f, 20.0f, true);
            // The five toolbar buttons are only made clickable in states 1 and 2. Hiding the
            // toolbar deactivates them in every state.
            if (screenState == 2 || screenState == 1) {
                board.activate(button3Sprite);
                board.activate(button5Sprite);
                board.activate(button4Sprite);
                board.activate(button1Sprite);
                board.activate(button2Sprite);
            }
        } else {
            board.configureRegion(toolbarButton, 1, -1, 0.0f, halfHeight - 20.0f, 50.0f, 20.0f, true);
            board.deactivate(button3Sprite);
            board.deactivate(button5Sprite);
            board.deactivate(button4Sprite);
            board.deactivate(button2Sprite);
            board.deactivate(button1Sprite);
        }

        if (autoPlay) {
            selectCard(toolbarButton);
        }
    }

    public void onPointerUp() {
        if (game == null) {
            return;
        }
        board.touchUp(cursorX, cursorY);
        touchX = cursorX;
        touchY = cursorY;
        touchReleased = true;
        touchActive = false;
    }

    public void onUndoPressed() {
        if (game == null) {
            return;
        }
        if (!isLocked)
            isLocked = true;
    }

    public void computeOffsets(int column) {
        int end = game.getColumnTop(column);
        float y = 0.0f;
        for (int row = 1; row < end; row++) {
            // A face-up card pushes the next card down by 27 units and a face-down card by 8.1
            // units. For example, two face-down cards followed by a face-up card give offsets 8.1,
            // 16.2 and 43.2 for rows 1 to 3. Row 0 is left unchanged.
            y += game.tableau[column][row - 1].faceUp ? 27.0f : 8.1f;
            cardOffsets[column][row] = y;
        }
    }

    public void onDeckTap() {
        // A tap only counts while playing (state 1 or 2), when no deck action is already pending
        // and the board is clear. In every case the touch is marked as released, so it ends the
        // current press.
        if ((screenState == 1 || screenState == 2) && !deckDoubleTap && !deckTapped && isBoardClear())
            deckTapped = true;
        touchReleased = true;
        touchActive = false;
    }

    public void onHintPressed() {
        if (game == null) {
            return;
        }
        if (!hintRequested)
            hintRequested = true;
    }

    public void onRestartPressed() {
        if (game == null) {
            return;
        }
        if (!isPressed)
            isPressed = true;
    }

    public void onDeckDoubleTap() {
        if ((screenState == 1 || screenState == 2) && !deckDoubleTap && !deckTapped && isBoardClear())
            deckDoubleTap = true;
        touchReleased = true;
        touchActive = false;
    }

    public void onMenuPressed() {
        if (game == null) {
            return;
        }
        if (!isSwiping)
            isSwiping = true;
    }

    public void finishGame(int result) {
        // Results are only applied during state 2. Calls made in any other state are ignored.
        if (screenState != 2) {
            return;
        }

        boolean draw = false;
        boolean playerWon = false;

        game.currentStats.gamesPlayed = game.getPlayerGames();
        deckIndex = 0;

        // Result 1 is a draw and results 2 and 5 are wins. Result 6 sets both minMoves to 3 and
        // falls into neither branch, so it scores as a loss. Result 7 decides the outcome by
        // comparing gamesPlayed.
        switch (result) {
            case 1:
                draw = true;
                break;
            case 2:
            case 5:
                playerWon = true;
                break;
            case 6:
                game.currentStats.minMoves = 3;
                game.otherStats.minMoves = 3;
                break;
            case 7:
                int myGames = game.currentStats.gamesPlayed;
                int oppGames = game.otherStats.gamesPlayed;
                if (myGames == oppGames) {
                    draw = true;
                } else if (myGames > oppGames) {
                    playerWon = true;
                }
                break;
            default:
                break;
        }

        int totalGames = game.currentStats.gamesPlayed + game.otherStats.gamesPlayed;
        GameActivity.gameState.minusRating = 0;

        // A negative combined game count skips rating and stats altogether, and both sides are
        // given minMoves 3.
        if (totalGames < 0) {
            game.currentStats.minMoves = 3;
            game.otherStats.minMoves = 3;
        } else {
            int rating = GameActivity.gameState.getRating();
            // The win reward is base*(1 - expected score) and the loss penalty is base*(expected
            // score). An unlikely win therefore pays more, and an expected loss costs less.
            float ratingFactor = RatingMath.expectedScore(game.otherStats.bestTime, rating);
            float base = RatingMath.kFactor(rating);

            if (draw) {
                if (!unrankedGame)
                    GameActivity.gameState.draws++;
                GameActivity.gameState.recordResult(1);
                game.currentStats.minMoves = 2;
                game.otherStats.minMoves = 2;
            } else {
                // The stock counter only grows in ranked games where fewer than two games have
                // been played in total, and never when debugLog is on.
                if (!unrankedGame && !GameActivity.debugLog && totalGames < 2)
                    stockCount++;

                if (playerWon) {
                    // Player wins
                    if (!unrankedGame)
                        GameActivity.gameState.wins++;
                    GameActivity.gameState.recordResult(2);

                    game.currentStats.minMoves = 0;
                    game.otherStats.minMoves = 1;

                    // The win reward is kept between 1 and 500. Unranked games then set it to 0,
                    // so in that case neither the score nor the rating changes.
                    int XP = (int) (base * (1.0f - ratingFactor));
                    if (XP > 500)
                        XP = 500;
                    if (XP < 1)
                        XP = 1;

                    AggregatePlayer p1 = game.currentStats;
                    if (unrankedGame) XP = 0;
                    p1.setScore(XP);
                    GameActivity.gameState.rating += XP;

                    // The streak has a sign. A win after any losing run resets it to +1, and a
                    // loss after any winning run resets it to -1.
                    if (GameActivity.gameState.streak < 0)
                        GameActivity.gameState.streak = 1;
                    else
                        GameActivity.gameState.streak++;
                } else {
                    // Player loses
                    if (!unrankedGame)
                        GameActivity.gameState.losses++;
                    GameActivity.gameState.recordResult(3);

                    game.currentStats.minMoves = 1;
                    game.otherStats.minMoves = 0;

                    int XP = (int) (base * ratingFactor);
                    // Below a rating of 6000 a loss always costs exactly 1. Below 1000 it costs
                    // nothing, so the rating cannot drop further under that threshold.
                    if (rating < 6000)
                        XP = 1;
                    if (XP < 1)
                        XP = 1;
                    if (rating < 1000)
                        XP = 0;

                    AggregatePlayer p1 = game.currentStats;
                    if (unrankedGame) XP = 0;
                    p1.setScore(-XP);
                    GameActivity.gameState.rating -= XP;

                    if (GameActivity.gameState.streak > 0)
                        GameActivity.gameState.streak = -1;
                    else
                        GameActivity.gameState.streak--;
                }
            }

            updatePlayerStats();
            gameFinished = true;
            ended = true;
            movesText = Integer.toString(game.currentStats.bestMoves);
            // startTime holds the rating after this result has been applied and is shown on the
            // end screen.
            startTime = GameActivity.gameState.getRating();
        }

        // Every path that passed the state check ends in state 4, including the totalGames < 0
        // path.
        exitRequested = true;
        setState(4);
    }

    public void setHeldCard(byte card) {
        // A held card of 52 locks the value, so no further card is recorded. While the game is
        // paused, the incoming value goes into the opponent's gamesPlayed instead.
        if (heldCard == 52)
            return;

        if (GameActivity.paused)
            game.otherStats.gamesPlayed = card;
        else
            heldCard = card;
    }

    void updateFireworks() {
        if (bannerRising) {
            // The banner eases toward -20 with an extra drift of +1.5 per frame, so it reaches -20
            // and stops rising. After that it eases back down to -40, where it is clamped.
            bannerY += (-20.0f - bannerY) * frameDelta * 9.0f + 1.5f;
            if (bannerY > -20.0f) {
                bannerY = -20.0f;
                bannerRising = false;
            }
        } else {
            bannerY += (-40.0f - bannerY) * frameDelta * 9.0f - 0.5f;
            if (bannerY < -40.0f) {
                bannerY = -40.0f;
            }
        }

        // Once the game is over, fireworks only run when minMoves is 0, which is the winning
        // result.
        if (screenState == 4 && game.currentStats.minMoves != 0) {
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

            // Each side fires at most 4 bursts of 300 particles. Every burst is rotated 90 degrees
            // further than the last through the angle offset.
            if (burstCounts[side] < 4) {
                burstTimers[side] += clampedDelta;
                if (burstTimers[side] > interval) {
                    burstTimers[side] = 0.0f;
                    for (int k = 0; k < 300; k++) {
                        particles[side][k].spawn(x, y, true, (short) GameActivity.random.nextInt(5), k, spread,
                                particleAngles[k] + burstCounts[side] * 90);
                    }
                    burstCounts[side]++;
                    SoundManager.play(11);
                }
            }

            // Particles only move once the state is more than half a second old.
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
        if (textBatch != null)
            textBatch.invalidate();
        if (batch != null) {
            batch.boundTexture = null;
        }
    }

    @Override
    public void render(float delta) {
        int fps = frameCounter.fps;
        // Below 55 fps the real frame time is used. At or above it, 1/fps is used to smooth out
        // small timing jitter.
        if (fps < 55)
            frameDelta = delta;
        else
            frameDelta = 1.0f / fps;

        clampedDelta = delta;
        // Timers driven by clampedDelta advance at most 0.1 s per frame, so a long stall cannot
        // skip several steps at once.
        if (delta > 0.1f)
            clampedDelta = 0.1f;

        elapsedTime += delta;
        stateTime += delta;

        GL10 gl = Display.getGL();
        // The clear mask combines the GL color and depth buffer bits.
        gl.glClear(16640);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        if (autoPlay) {
            resolveMove();
        }

        switch (screenState) {
            case 0:
                updateIntro();
                drawTitle();
                break;
            case 1:
                handleButtonTouch();
                refreshView();
                if (transitionProgress < 1.0f)
                    drawOptions();
                break;
            case 2:
                handleSettingsTouch();
                drawDealAnimation();
                if (transitionProgress < 1.0f)
                    drawOptions();
                break;
            case 3:
                handleMenuTouch();
                drawFrame();
                break;
            case 4:
                updateGame();
                drawMessage();
                break;
            case 5:
                update();
                if (transitionProgress > 0.0f)
                    drawBoard();
                drawOptions();
                break;
            case 10:
                handleOptionsTouch();
                drawMenu();
                break;
        }

        if (autoPlay) {
            drawSelector();
        }

        if (popupVisible) {
            popupTime += clampedDelta;
            drawFadeTransition();
        }

        // The close button is ignored for the first 100 frames. Its click flag is cleared here
        // whether or not a popup is open.
        if (board != null && frameCount >= 100 && board.regions[closeButton].clicked) {
            board.regions[closeButton].clicked = false;
            if (popupVisible) {
                popupVisible = false;
                popupClosed = true;
            }
        }

        if (pendingRedraws > 0) {
            // Any number of pending requests results in a single showSummary call this frame.
            pendingRedraws = 0;
            showSummary();
        }

        frameCounter.tick();
    }

    @Override
    public void onResume() {
        if (portrait)
            camera.setPortrait();
        else
            camera.setLandscape();
        // GL state is lost when the surface is recreated, so texturing and blending are switched
        // on again here. The blend uses ONE with ONE_MINUS_SRC_ALPHA, which suits premultiplied
        // alpha.
        Display.getGL().glEnable(3553);
        Display.getGL().glEnable(3042);
        Display.getGL().glBlendFunc(1, 771);
        if (textBatch != null)
            textBatch.invalidate();
        // The texture that was bound before the pause is no longer valid. Clearing it forces the
        // next draw to bind its texture again.
        if (batch != null) {
            batch.boundTexture = null;
        }
    }

    @Override
    public void onUpdate(float delta) {
    }
}
