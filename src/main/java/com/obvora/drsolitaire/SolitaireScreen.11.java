package com.obvora.drsolitaire;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obvora.drsolitaire.core.HitRegionPool;
import com.obvora.drsolitaire.core.Slot;

import common.android.framework.gl.NumberFont;
import common.android.framework.gl.SpriteBatcher;
import common.android.framework.gl.TextRenderer;
import common.android.framework.impl.GLScreen;

import javax.microedition.khronos.opengles.GL10;

/**
 * Screen that draws the solitaire HUD and sliding menu and turns raw touch events into board
 * coordinates. It is its own gesture listener, so fling and scroll deltas are collected alongside
 * the hit-region handling in onTouch.
 */
public class SolitaireScreen extends GLScreen implements View.OnTouchListener,
        GestureDetector.OnGestureListener {

    SolitaireGame game;

    SpriteBatcher batch;

    float halfWidth;
    float halfHeight;

    float lastX;
    float gateLevel;
    float cursorX2;
    float animTime2;
    boolean isAnimDone;
    boolean landscape = true;

    TextRenderer textBatch;
    NumberFont numberBatch;

    boolean dragging;
    boolean hasMoved;
    float touchX, touchY;
    boolean isRestart;
    boolean allowEmptyDrop;

    int screenState;
    float offsetY;

    float fadeTimer;
    boolean finished;
    boolean exitRequested;
    boolean enabled;
    boolean busy;
    float alpha; // slide position of the menu

    // buttons
    HitRegionPool board;

    private int backButtonId;
    private int button1Sprite;
    private int button2Sprite;
    private int button3Sprite;
    private int button4Sprite;
    private int button5Sprite;
    private int menuButtonSlot;
    private int menuIconSlot;
    private int onlineMatchSlot;
    private int randomDealSlot;
    private int winningDealSlot;
    private int channelMatchSlot;
    private int achievementSlot;
    private int leaderboardSlot;

    int hintMode;
    String[] labels2;

    String[] digits;

    float flingDistanceX;
    float fadeAlpha;

    String hint;
    String hintText;
    float flingStartY;
    float hintStartY;
    boolean connected;
    boolean waiting;
    boolean paused;
    boolean loaded;
    boolean hudShown;

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        flingDistanceX = 0;
        fadeAlpha = 0;
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        if (screenState == 5) {
            // The scroll distance is converted from pixels into a fixed 800-unit screen height,
            // and it applies only in screen state 5.
            float delta = 800.0f / Display.getHeight();
            scrollY -= distanceY * delta;
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        flingDistanceX = 0;
        fadeAlpha = 0;
        return false;
    }

    float accelX;

    float scrollY;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // accelX stores the vertical velocity, not the horizontal one.
        accelX = velocityY;
        if (game != null) {
            // While a card is selected or being dragged, fling totals are cleared so a card drag
            // is not read as a swipe. Otherwise velocities keep adding up until the next down or
            // single tap clears them.
            if (game.hasSelection || game.hasDragSource
                    || game.hasWasteSelection) {
                flingDistanceX = 0;
                fadeAlpha = 0;
            } else {
                flingDistanceX += velocityX;
                fadeAlpha += velocityY;
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector is created on first touch because the activity context is needed to build
        // it. Every event is then fed to it before the screen-state checks, so fling and scroll
        // state updates even in state 0.
        if (null == gestureDetector) {
            gestureDetector = new GestureDetector(activity
                    .getApplicationContext(), this);
        }

        gestureDetector.onTouchEvent(event);

        // getX() and getY() coordinate system: 0,0 at top left
        int screenWidth = Display.getWidth();
        int screenHeight = Display.getHeight();

        int action = event.getAction();
        // The slop is 7 board units scaled by touchSlopScale. When touchSlopScale is 0 the slop is
        // 0, so any change in position counts as a move.
        float slop = touchSlopScale * 7.0f;

        // In state 0 any release, cancel or outside event marks the screen finished. All events
        // are consumed and none reach the board.
        if (screenState == 0) {
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_POINTER_UP
                    || action == MotionEvent.ACTION_OUTSIDE
                    || action == MotionEvent.ACTION_CANCEL)
                finished = true;
            return true;
        } else if (board == null)
            return false;

        switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN: {
            float screenX;
            float screenY;
            if (landscape) {
                // Landscape maps the view width to 450 units centred on 0, and the vertical axis
                // uses the same scale so pixels stay square. Example: on a 900x1600 view, x 450
                // maps to 0, and y 0 maps to -1600 * 225 / 900 = -400.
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
            if (landscape) {
                screenX = event.getX() * 450.0f / screenWidth - 225.0f;
                screenY = event.getY() * 450.0f / screenWidth
                        - screenHeight * 225.0f / screenWidth;
            } else {
                screenX = event.getX() * 800.0f / screenWidth - 400.0f;
                screenY = event.getY() * 800.0f / screenWidth
                        - screenHeight * 400 / screenWidth;
            }
            // A touch counts as moved only once it leaves a square of plus or minus slop around
            // the press point. After that, touchX and touchY follow the finger, so they no longer
            // hold the original press point.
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
            if (landscape) {
                screenX = event.getX() * 450.0f / screenWidth - 225.0f;
                screenY = event.getY() * 450.0f / screenWidth
                        - screenHeight * 225.0f / screenWidth;
            } else {
                screenX = event.getX() * 800.0f / screenWidth - 400.0f;
                screenY = event.getY() * 800.0f / screenWidth
                        - screenHeight * 400 / screenWidth;
            }

            board.onTouchUp(screenX, screenY);
            // Release paths return early with dragging set to true. Down and move fall through to
            // the final line and set it to false, so dragging is true only right after a release.
            dragging = true;
            return true;
        }
        // Other actions are consumed without touching the board or dragging.
        default:
            return true;
        }

        dragging = false;
        return true;
    }

    /**
     * Copies the global rating, totals and names into the current player's stats. It returns
     * without changes when game, its stats or GameActivity.gameState is null.
     */
    public void updatePlayerStats() {
        if (game == null) {
            return;
        }
        PlayerStats2 s = game.currentStats;
        if (s == null)
            return;
        if (GameActivity.gameState == null)
            return;
        s.name = GameActivity.playerName;
        s.bestTime = GameActivity.gameState.getRating();
        game.currentStats.streak = GameActivity.gameState.streak;
        game.currentStats.totalWins = GameActivity.gameState.wins;
        game.currentStats.totalLosses = GameActivity.gameState.losses;
        game.currentStats.totalDraws = GameActivity.gameState.draws;
        int draws = 0, wins = 0, losses = 0;
        // This reads exactly the first 10 entries of recentResults. The codes are 1 for a draw, 2
        // for a win and 3 for a loss, and any other value is ignored.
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

    GestureDetector gestureDetector;

    /**
     * Draws the top HUD, offset vertically by offY, then draws the sliding menu while alpha is
     * below 1. The five bottom buttons are drawn last.
     */
    void drawHud(float offY) {
        GL10 gl = Display.getGL();
        float y = halfHeight - 58 + offY;
        // Negative time is clamped to 0 and then split into minutes and seconds, so digits needs
        // at least 60 entries. Example: 125 s gives minute 2 and sec 5.
        int sec = (int) game.currentStats.timeBank; // seconds
        if (sec < 0)
            sec = 0;
        int minute = sec / 60;
        sec -= minute * 60;
        // Minutes past 59 are capped and then shown with digit 0, so an hour or more wraps to 0 on
        // screen.
        if (minute > 59)
            minute = 60;
        int minuteIdx = (minute > 59) ? 0 : minute;
        Slot bMenu = board.regions[backButtonId];

        // A pressed button is drawn 3 units lower to show a push-down effect. The same 3-unit
        // shift is used for the menu labels.
        float perY2 = bMenu.pressed ? 3 : 0;
        batch.beginBatch(GameAssets.uiTexture);
        batch.drawSpriteRotated(bMenu.x, halfHeight - 73 +
                perY2 + offY, 0.6f, 0.6f, 180f,
                (GameAssets.uiRegions[21]));
        numberBatch.drawText(-16, y - 37, (digits[minuteIdx]), 0,
                0.4f);
        batch.drawSpriteAligned(0, y - 37, 0.4f, 0.4f, 0,
                (GameAssets.uiRegions[32]));
        numberBatch.drawText(16, y - 37, digits[sec], 0, 0.4f);
        batch.endBatch();

        if (!game.replaying) {
            // The score and moves row is drawn only while the menu is almost fully slid away, with
            // alpha above 0.1.
            if (alpha > 0.1) {
                batch.beginBatch(GameAssets.uiTexture);
                batch.drawSpriteAligned(35, y - 2, 0.4f, 0.4f, 9,
                        (GameAssets.uiRegions[31]));
                batch.drawSpriteAligned(95, y, 0.4f, 0.4f, 8,
                        (GameAssets.uiRegions[32]));
                numberBatch.drawText(102, y + 3, game.movesText, 9,
                        0.4f);
                // The score is drawn first so its measured width can place the separator and icon
                // 7 and 14 units to its left.
                float scoreLen = numberBatch.drawText(-35, y + 3, game.scoreText,
                        10, 0.4f);
                batch.drawSpriteAligned(-35 - 7 - scoreLen, y, 0.4f, 0.4f, 8,
                        (GameAssets.uiRegions[32]));
                batch.drawSpriteAligned(-35 - 7 - 7 - scoreLen, y - 2, 0.4f, 0.4f, 10,
                        (GameAssets.uiRegions[14]));
                batch.endBatch();
            }
        } else {
            batch.beginBatch(GameAssets.animationTexture);
            batch.drawSpriteAligned(-55, y, 0.4f, 0.4f, 8,
                    (GameAssets.slotRegions[0]));
            batch.drawSpriteAligned(55, y, 0.4f, 0.4f, 8,
                    (GameAssets.slotRegions[0]));
            batch.endBatch();
            drawTimers(y);

            batch.beginBatch(GameAssets.worldTexture);
            batch.drawSprite(-90, y - 33, 0.5f, 0.5f,
                    GameAssets.worldTiles[game.currentStats.bestMoves]);
            batch.drawSprite(90, y - 33, 0.5f, 0.5f,
                    GameAssets.worldTiles[game.otherStats.bestMoves]);
            batch.endBatch();

            textBatch.drawText(-105, y - 19,
                    labels2[getLevel(game.currentStats.bestTime)],
                    10, 18);
            textBatch.drawText(105, y - 19,
                    labels2[getLevel(game.otherStats.bestTime)], 9, 18);

            // names wider than this scroll instead of being drawn whole
            float limit = landscape ? 234 : 500;
            float stringWidth = textBatch
                    .measureText(game.currentStats.name, 18);

            if (stringWidth > limit) {
                game.currentStats.cardFace.scale = limit / stringWidth;
                game.currentStats.cardFace.scroll = fadeTimer * 0.1f;
                textBatch.drawMarqueeText(-79, y, game.currentStats.name,
                        18, 10,
                        game.currentStats.cardFace);
            } else {
                textBatch.drawText(-79, y, game.currentStats.name,
                        10, 18);
            }
            stringWidth = textBatch.measureText(game.otherStats.name,
                    18);
            if (stringWidth > limit) {
                game.otherStats.cardFace.scale = limit / stringWidth;
                game.otherStats.cardFace.scroll = fadeTimer * 0.1f;
                textBatch.drawMarqueeText(79, y, game.otherStats.name,
                        18, 9,
                        game.otherStats.cardFace);
            } else {
                textBatch.drawText(79, y, game.otherStats.name,
                        9, 18);
            }
        }

        if (alpha < 1f) {
            // Draw the sliding menu
            batch.beginBatch(GameAssets.uiTexture);
            // alpha 0 shows the menu in place, and alpha 1 pushes it 360 units off screen.
            float addPerY = alpha * 360;
            // menu title bar
            batch.drawSprite(0, halfHeight - 255 + addPerY, 150, 25,
                    (GameAssets.uiRegions[13]));
            // background
            batch.drawSprite(0, halfHeight - 145 + addPerY, 150, 88,
                    (GameAssets.uiRegions[12]));

            Slot bSetting = board.regions[menuIconSlot];
            perY2 = bSetting.pressed ? 3 : 0;
            batch.drawSprite(bSetting.x + perY2, bSetting.y + perY2 + addPerY, 0.5f, 0.5f,
                    (GameAssets.uiRegions[9]));
            // icon of the menu title
            switch (hintMode) {
            case 0:
                batch.drawSprite(-120, halfHeight - 255 + addPerY,
                        0.4f, 0.4f,
                        GameAssets.pileRegions[1]);
                break;
            case 1:
                batch.drawSprite(-120, halfHeight - 255 + addPerY,
                        0.55f, 0.55f,
                        (GameAssets.uiRegions[45]));
                break;
            case 2:
                batch.drawSprite(-120, halfHeight - 255 + addPerY,
                        0.5f, 0.5f,
                        (GameAssets.uiRegions[8]));
                break;
            }

            // Online Match button
            Slot bQuit = board.regions[onlineMatchSlot];
            if (bQuit.visible) {
                batch.drawSprite(
                        bQuit.x, bQuit.y
                                + addPerY,
                        125, 21,
                        (GameAssets.uiRegions[bQuit.pressed ? 10
                                : 11]));
                batch.drawSprite(bQuit.x - 90, bQuit.y
                        + addPerY, 0.4f,
                        0.4f, (GameAssets.uiRegions[27]));
            }

            // Winning Deal button
            Slot bNew = board.regions[winningDealSlot];
            if (bNew.visible) {
                batch.drawSprite(
                        bNew.x, bNew.y
                                + addPerY,
                        125, 21,
                        (GameAssets.uiRegions[bNew.pressed ? 10
                                : 11]));
                batch.drawSprite(bNew.x - 90, bNew.y
                        + addPerY, 0.4f,
                        0.4f, (GameAssets.uiRegions[26]));
            }

            // Random Deal button
            Slot bEasy = board.regions[randomDealSlot];
            if (bEasy.visible) {
                batch.drawSprite(
                        bEasy.x, bEasy.y
                                + addPerY,
                        125, 21,
                        (GameAssets.uiRegions[bEasy.pressed ? 10
                                : 11]));
                batch.drawSprite(bEasy.x - 90, bEasy.y
                        + addPerY, 0.4f,
                        0.4f, (GameAssets.uiRegions[25]));
            }

            // Channel Match button
            Slot bChannels = board.regions[channelMatchSlot];
            if (bChannels.visible) {
                batch.drawSprite(
                        bChannels.x, bChannels.y
                                + addPerY,
                        125, 21,
                        (GameAssets.uiRegions[bChannels.pressed ? 10
                                : 11]));
                batch.drawSprite(bChannels.x - 90, bChannels.y
                        + addPerY, 0.4f,
                        0.4f,
                        (GameAssets.uiRegions[28]));
            }

            Slot bAchievements = board.regions[achievementSlot];
            if (bAchievements.visible) {
                batch.drawSprite(
                        bAchievements.x, bAchievements.y
                                + addPerY, 125,
                        21, (GameAssets.uiRegions[bAchievements.pressed ? 10 : 11]));
                batch.drawSprite(bAchievements.x - 90,
                        bAchievements.y + addPerY, 0.4f, 0.4f,
                        (GameAssets.uiRegions[29]));
            }

            Slot bLeaderboard = board.regions[leaderboardSlot];
            if (bLeaderboard.visible) {
                batch.drawSprite(
                        bLeaderboard.x, bLeaderboard.y
                                + addPerY,
                        125, 21,
                        (GameAssets.uiRegions[bLeaderboard.pressed ? 10
                                : 11]));
                batch.drawSprite(bLeaderboard.x - 90, bLeaderboard.y
                        + addPerY, 0.4f,
                        0.4f, (GameAssets.uiRegions[30]));
            }

            batch.endBatch();
            // Menu labels are drawn after the sprite batch ends so this tint applies only to the
            // text.
            gl.glColor4f(0.91764706f, 0.91764706f, 0.91764706f, 1);
            float perYExit;

            if (bQuit.visible) {
                perYExit = bQuit.pressed ? 3 : 0;
                textBatch.drawText(-60,
                        bQuit.y + perYExit + addPerY, "Online Match", 1, 20);
            }
            if (bNew.visible) {
                perYExit = bNew.pressed ? 3 : 0;
                textBatch.drawText(-60,
                        bNew.y + perYExit + addPerY, "Winning Deal", 1, 20);
            }
            if (bEasy.visible) {
                perYExit = bEasy.pressed ? 3 : 0;
                textBatch.drawText(-60,
                        bEasy.y + perYExit + addPerY, "Random Deal", 1, 20);
            }

            if (bChannels.visible) {
                perYExit = bChannels.pressed ? 3 : 0;
                textBatch.drawText(-60,
                        bChannels.y + perYExit + addPerY, "Channel Match", 1, 20);
            }
            if (bAchievements.visible) {
                perYExit = bAchievements.pressed ? 3 : 0;
                textBatch.drawText(-60,
                        bAchievements.y + perYExit
                                + addPerY, "Achievement", 1, 20);
            }
            if (bLeaderboard.visible) {
                perYExit = bLeaderboard.pressed ? 3 : 0;
                textBatch.drawText(-60,
                        bLeaderboard.y
                                + perYExit + addPerY, "Leaderboard", 1, 20);
            }

            // Fake bold is turned back off straight after the title so later text is drawn normal
            // weight.
            textBatch.paint.setFakeBoldText(true);
            switch (hintMode) {
            case 0:
                textBatch.drawText(-95, halfHeight - 255 + addPerY, "Option", 1, 27);
                break;
            case 1:
                textBatch.drawText(-95, halfHeight - 255 + addPerY, "Game", 1, 27);
                break;
            case 2:
                textBatch.drawText(-95, halfHeight - 255 + addPerY, "New Game", 1, 27);
                break;
            }
            textBatch.paint.setFakeBoldText(false);
        }
        // Draw the 5 main buttons
        gl.glColor4f(1, 1, 1, 1);
        batch.beginBatch(GameAssets.uiTexture);
        batch.drawSprite(0, halfHeight - 28 + offY, halfWidth + 1,
                1, (GameAssets.uiRegions[0]));

        // option button
        Slot bOpt = board.regions[button1Sprite];
        batch.drawSprite(
                bOpt.x,
                bOpt.y + offY
                        + 7,
                0.4f,
                0.4f,
                (GameAssets.pileRegions[bOpt.pressed ? 1
                        : 0]));

        // hint button
        Slot bHint = board.regions[button4Sprite];
        batch.drawSprite(
                bHint.x,
                bHint.y + offY
                        + 7,
                0.4f,
                0.4f,
                (GameAssets.pileRegions[bHint.pressed ? 3
                        : 2]));

        // game (new) button
        Slot bGame = board.regions[button3Sprite];
        batch.drawSprite(
                bGame.x,
                bGame.y + offY
                        + 7,
                0.4f,
                0.4f,
                (GameAssets.pileRegions[bGame.pressed ? 9
                        : 8]));

        // undo button
        Slot bUndo = board.regions[button5Sprite];
        batch.drawSprite(
                bUndo.x,
                bUndo.y + offY
                        + 7,
                0.4f,
                0.4f,
                (GameAssets.pileRegions[bUndo.pressed ? 5
                        : 4]));

        // resign / game button
        Slot bResign = board.regions[button2Sprite];
        // While replaying, this button uses sprites 10 and 11, and otherwise sprites 6 and 7. The
        // labels below follow the same replaying switch.
        if (game.replaying) {
            batch.drawSprite(
                    bResign.x,
                    9 + (bResign.y + offY),
                    0.45f,
                    0.45f,
                    (GameAssets.pileRegions[bResign.pressed ? 11
                            : 10]));
        } else {
            batch.drawSprite(
                    bResign.x,
                    bResign.y + offY
                            + 9, 0.45f, 0.45f,
                    (GameAssets.pileRegions[bResign.pressed ? 7
                            : 6]));
        }
        batch.endBatch();

        // Each label is drawn darker while its button is pressed and lighter otherwise.
        if (bOpt.pressed)
            gl.glColor4f(0.3137254901960784f, 0.3254901960784314f,
                    0.36078431372549014f, 1);
        else
            gl.glColor4f(0.5647058823529412f, 0.5803921568627451f,
                    0.6352941176470588f, 1);
        textBatch.drawText(bOpt.x, bOpt.y - 29 + offY + 10, "Option",
                0, 14);

        if (bHint.pressed)
            gl.glColor4f(0.3137254901960784f, 0.3254901960784314f,
                    0.36078431372549014f, 1);
        else
            gl.glColor4f(0.5647058823529412f, 0.5803921568627451f,
                    0.6352941176470588f, 1);
        textBatch.drawText(bHint.x, bHint.y - 29 + offY + 10, "Hint", 0, 14);

        if (game.replaying) {
            if (bGame.pressed)
                gl.glColor4f(0.3137254901960784f, 0.3254901960784314f,
                        0.36078431372549014f, 1);
            else
                gl.glColor4f(0.5647058823529412f, 0.5803921568627451f,
                        0.6352941176470588f, 1);
            textBatch.drawText(bGame.x, bGame.y - 29 + offY + 10,
                    "Reset Game", 0, 14);
        } else {
            if (bGame.pressed)
                gl.glColor4f(0.3137254901960784f, 0.3254901960784314f,
                        0.36078431372549014f, 1);
            else
                gl.glColor4f(0.5647058823529412f, 0.5803921568627451f,
                        0.6352941176470588f, 1);
            textBatch.drawText(bGame.x, bGame.y - 29 + offY + 10,
                    "New Game", 0, 14);
        }

        if (bUndo.pressed)
            gl.glColor4f(0.3137254901960784f, 0.3254901960784314f,
                    0.36078431372549014f, 1);
        else
            gl.glColor4f(0.5647058823529412f, 0.5803921568627451f,
                    0.6352941176470588f, 1);
        textBatch.drawText(bUndo.x, bUndo.y - 29 + offY + 10, "Undo",
                0, 14);

        if (game.replaying) {
            if (bResign.pressed)
                gl.glColor4f(0.3137254901960784f, 0.3254901960784314f,
                        0.36078431372549014f, 1);
            else
                gl.glColor4f(0.5647058823529412f, 0.5803921568627451f,
                        0.6352941176470588f, 1);
            textBatch.drawText(bResign.x, bResign.y - 29 + offY + 10,
                    "resign", 0, 14);
        } else {
            if (bResign.pressed)
                gl.glColor4f(0.3137254901960784f, 0.3254901960784314f,
                        0.36078431372549014f, 1);
            else
                gl.glColor4f(0.5647058823529412f, 0.5803921568627451f,
                        0.6352941176470588f, 1);
            textBatch.drawText(bResign.x, bResign.y - 29 + offY + 10,
                    "Game", 0, 14);
        }

        // The colour is reset to white so later drawing is not tinted by the last label colour.
        gl.glColor4f(1, 1, 1, 1);

    }

    float touchSlopScale;
    float hudTimer;

    void drawScene() {
        // The slide distance depends on gateLevel and lastX. Below a cursorX2 of 0.5 the offset
        // runs linearly from +slide at 0 to -slide at 0.5. Example: slide 100 and cursorX2 0.25
        // give 100 - 0.25 * 200 = 50.
        float slide = gateLevel * 320f - lastX + 5.0f;
        float offset = 0;
        if (cursorX2 < 0.5f) {
            float moved = slide - cursorX2 * (2.0f * slide);
            // In screen states 3 and 4 the info panel is drawn without the slide offset, at 0.
            if (screenState != 3 && screenState != 4)
                offset = moved;
        } else if (hudShown) {
            // HUD slides in during the first 0.058 of the timer
            drawHud(hudTimer < 0.058f ? 58.0f - hudTimer * 1000 : offset);
            return;
        } else {
            // Without hudShown, a timer under 0.058 draws the HUD moving away from 0 toward 58. At
            // or past 0.058 control falls through to the info panel instead.
            if (hudTimer < 0.058f) {
                drawHud(hudTimer * 1000);
                return;
            }
        }
        drawInfoPanel(offset);
    }


}
