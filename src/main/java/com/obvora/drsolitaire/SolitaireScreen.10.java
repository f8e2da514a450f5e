package com.obvora.drsolitaire;

import android.util.Pair;
import android.view.GestureDetector;
import android.view.View;

import lib.game.engine.Rewards;
import lib.game.engine.gl.DigitFont;
import lib.game.engine.gl.SpriteBatcher;
import lib.game.engine.gl.TextFont;
import lib.game.engine.screen.Screen;

import com.obvora.drsolitaire.core.HitRegionPool;
import com.obvora.drsolitaire.core.MoveAnimation;
import com.obvora.drsolitaire.core.Slot;
import com.obvora.drsolitaire.core.Vector2;
import java.util.ArrayList;
import java.util.Collections;

public class SolitaireScreen extends Screen implements View.OnTouchListener, GestureDetector.OnGestureListener {

    boolean animating;
    boolean enabled;
    boolean visible, ended, confirmed, isRestart, landscape = true;
    boolean connected, autoPlay, autoPlay2;
    boolean autoCompleteDone, busy, hasMoved2, cardDealPending;
    int screenState;
    int nextScreen, cardBackB;
    int dealIndex;
    float cursorX2, touchY;
    float cardScale, fallSpeed, scrollY, animTime, swayAngle;
    float[] animValues, layoutValues;
    String modeTitle;
    SolitaireGame game;
    SpriteBatcher batch;
    DigitFont numberBatch;
    TextFont textBatch;
    HitRegionPool board;
    float[][] cardOffsets;

    String[] labels2;
    String[] digits;
    float halfWidth, halfHeight;

    float baseY, baseY2, offsetY, dragOffsetY, dealOffset, fallSpeed2;
    boolean exitRequested, isHelpShown, hasExtra, flipped, flashing, allowEmptyDrop, active, rewardPending;
    int[] tableauIds, foundationIds;
    private int hintButtonId, backButtonId, exitButtonId, leftButton, rightButton;
    private int nextArrow, optionSlot, optionLeftSprite, foundationButtonId, closeButton, closeSprite, cardBackC, cardBackD, cardBackE, menuButtonIdH, menuButtonIdI;
    private int menuSlotR, achievementSlot, menuOptionsSlot;
    float frameDelta;
    StringBuffer logBuffer;
    ArrayList<Pair<Integer, String>> deck;
    MoveAnimation dragPile;
    String hint, message2, hintText;

    /**
     * Does nothing if the screen is already in state 2; otherwise it saves the state unless
     * replaying, resets the board and ends in state 2. The text is drawn at y -500, likely
     * off-screen, and width 0.
     */
    void showSummary() {
        if (screenState == 2) return;
        if (!game.replaying) saveGameState();
        String player1 = game.currentStats.name;
        String player2 = game.otherStats.name;
        // getLevel must return a value within the bounds of labels2 for both players' best times.
        String level1 = labels2[getLevel(game.currentStats.bestTime)];
        String level2 = labels2[getLevel(game.otherStats.bestTime)];
        textBatch.drawText(0, -500, player1, 0, 20);
        textBatch.drawText(0, -500, player2, 0, 20);
        textBatch.drawText(0, -500, level1, 0, 20);
        textBatch.drawText(0, -500, level2, 0, 20);
        allowEmptyDrop = false;
        resetBoard(true, true, true);
        exitRequested = true;
        setState(2);
    }

    public void bindTouch(View v) {
        v.setOnTouchListener(this);
    }

    /**
     * Runs one step of the automatic finish. It does nothing until autoCompleteDone is set or
     * while a drag animation is playing, and it stops once every tableau column is empty.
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
        // Once all seven columns are empty, auto-complete is switched off and level completion is
        // checked. A true result ends this step.
        if (!notEmpty) {
            autoCompleteDone = false;
            if (checkLevelComplete()) return;
        }
        if (notEmpty) {
            Slot from, to;
            // The waste is only auto-moved when it holds exactly one card, and the index passed is
            // that last card, 0.
            if (game.getWasteCount() == 1) {
                int id;
                game.selectWaste(game.getWasteCount() - 1);
                id = game.autoMoveWaste();
                game.clearWasteSelection();
                if (id != -1) {
                    // the hundreds of the result give the target foundation
                    id /= 100;
                    from = board.regions[cardBackB];
                    to = board.regions[foundationIds[id]];
                    dragPile.reset();
                    // The card is read back from the top of the foundation, so the game has
                    // already applied the move before the animation starts.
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
                            // Same encoding as the waste move: the hundreds digit of the code
                            // picks the foundation that received the card.
                            moveId /= 100;
                            from = board.regions[tableauIds[i]];
                            to = board.regions[foundationIds[moveId]];
                            dragPile.reset();
                            dragPile.cards.add(game.foundations[moveId][game.getFoundationCount(moveId) - 1]);
                            // Starts 40 units above the bottom of the column region, near where
                            // the moved top card sat. The -100 is passed the same way for both
                            // waste and tableau moves.
                            dragPile.start(from.x, from.y + from.height - 40, to.x, to.y, -100);
                            // Column heights changed, so hit regions are rebuilt before returning.
                            // Only one tableau card moves per call, which lets each animation
                            // finish before the next move.
                            layoutTableau();
                            return;
                        }
                    }
                }
        }
    }

    /**
     * Rebuilds each column's hit region from the offset of its top card. Half of that offset is
     * added to both the region's y position and its height, so the touch area grows with the
     * column.
     */
    public void layoutTableau() {
        float yOffset;
        if (landscape)
            for (int i = 0; i < 7; ++i) {
                computeOffsets(i);
                int row = game.getColumnTop(i) - 1;
                // An empty column has a top of 0, which gives row -1. Clamping it to 0 keeps
                // cardOffsets indexable.
                if (row < 0) row = 0;
                yOffset = cardOffsets[i][row] * 0.5f;
                // In landscape the seven columns are spaced 64.28571 apart, which is 450 divided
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
                board.setRegion(tableauIds[i], 1, -1, -halfWidth + 160 + i * 75,
                        -halfHeight + 60 + yOffset, 30, 40 + yOffset);
            }
    }

    /**
     * The previous state is kept in nextScreen before switching. States 0, 3, 4, 5 and 10 return
     * early and skip setLayout; only states 1 and 2 re-run the layout.
     */
    public void setState(int state) {
        nextScreen = screenState;
        screenState = state;
        cursorX2 = 0;
        switch (state) {
            case 0:
                // index 18 is DrSolitaire itself, so another title is shown instead
                if ((dealIndex = GameActivity.random.nextInt(24)) == 18) dealIndex = 23;
                // nextInt(24) already yields 0..23, so these clamps only matter if the index is
                // produced some other way.
                if (dealIndex < 0) dealIndex = 0;
                if (dealIndex > 23) dealIndex = 23;
                switch (dealIndex) {
                    case 0:
                        modeTitle = activity.getResources().getString(R.string.DrPipe);
                        break;
                    case 1:
                        modeTitle = activity.getResources().getString(R.string.DrDriving);
                        break;
                    case 2:
                        modeTitle = activity.getResources().getString(R.string.DrJanggi);
                        break;
                    case 3:
                        modeTitle = activity.getResources().getString(R.string.DrReversi);
                        break;
                    case 4:
                        modeTitle = activity.getResources().getString(R.string.DrGomoku);
                        break;
                    case 5:
                        modeTitle = activity.getResources().getString(R.string.DrChess);
                        break;
                    case 6:
                        modeTitle = activity.getResources().getString(R.string.DrComputer);
                        break;
                    case 7:
                        modeTitle = activity.getResources().getString(R.string.DrCheckers);
                        break;
                    case 8:
                        modeTitle = activity.getResources().getString(R.string.DrShogi);
                        break;
                    case 9:
                        modeTitle = activity.getResources().getString(R.string.DrRocket);
                        break;
                    case 10:
                        modeTitle = activity.getResources().getString(R.string.DrPair);
                        break;
                    case 11:
                        modeTitle = activity.getResources().getString(R.string.DrXiangqi);
                        break;
                    case 12:
                        modeTitle = activity.getResources().getString(R.string.DrParking4);
                        break;
                    case 13:
                        modeTitle = activity.getResources().getString(R.string.DrSudoku);
                        break;
                    case 14:
                        modeTitle = activity.getResources().getString(R.string.Dr1010);
                        break;
                    case 15:
                        modeTitle = activity.getResources().getString(R.string.DrUnblock);
                        break;
                    case 16:
                        modeTitle = activity.getResources().getString(R.string.DrLink);
                        break;
                    case 17:
                        modeTitle = activity.getResources().getString(R.string.DrBlock);
                        break;
                    case 18:
                        modeTitle = activity.getResources().getString(R.string.DrSolitaire);
                        break;
                    case 19:
                        modeTitle = activity.getResources().getString(R.string.DrFreeCell);
                        break;
                    case 20:
                        modeTitle = activity.getResources().getString(R.string.DrSpider);
                        break;
                    case 21:
                        modeTitle = activity.getResources().getString(R.string.Dr2048);
                        break;
                    case 22:
                        modeTitle = activity.getResources().getString(R.string.DrDominoes);
                        break;
                    case 23:
                        modeTitle = activity.getResources().getString(R.string.DrDriving2);
                        break;
                    default:
                        modeTitle = activity.getResources().getString(R.string.DrPipe);
                        break;
                }
                return;
            case 1:
                scrollY = 0f;
                board.releaseAll();
                game.replaying = false;
                if (flipped) setMode(-1);
                allowEmptyDrop = false;
                board.activate(closeButton);
                break;
            case 2:
                scrollY = 0f;
                board.releaseAll();
                // The sound is skipped when coming from state 4, and it must be checked after
                // nextScreen has been updated above.
                if (nextScreen != 4) GameAssets.playSoundAtVolume(1, 0.6f);
                active = false;
                if (flipped) setMode(-1);
                if (!hasMoved2 && game.replaying) {
                    // The reward is the base reward for the player level scaled by the multiplier,
                    // then truncated, with a floor of 2 coins. A base of 10 with a ratio of 0.15
                    // gives 1.5, which truncates to 1 and is raised to 2.
                    int moves = GameActivity.gameState.getPlayerLevel();
                    float ratio = Rewards.getMultiplier(game.otherStats.bestTime, moves);
                    int coins = (int) (Rewards.getBaseReward(moves) * ratio);
                    if (coins < 2) coins = 2;
                    GameActivity.gameState.rewardCoins = coins;
                    rewardPending = true;
                }
                break;
            case 3:
                board.releaseAll();
                allowEmptyDrop = false;
                if (flipped) setMode(-1);
                board.activate(leftButton);
                board.activate(rightButton);
                selectCard(leftButton);
                resetDragState();
                return;
            case 4:
                board.releaseAll();
                allowEmptyDrop = false;
                if (flipped) setMode(-1);
                selectCard(leftButton);
                resetDragState();
                return;
            case 5:
                scrollY = 0.0f;
                fallSpeed = 1.0f;
                cardScale = 0;
                swayAngle = 0;
                animTime = 0;
                board.activate(foundationButtonId);
                board.activate(menuSlotR);
                board.activate(menuButtonIdH);
                board.activate(menuButtonIdI);
                // These three regions are only enabled when not connected.
                if (!connected) {
                    board.activate(cardBackC);
                    board.activate(cardBackD);
                    board.activate(cardBackE);
                }
                board.activate(closeSprite);
                board.activate(exitButtonId);
                board.activate(hintButtonId);
                board.activate(closeButton);
                return;
            case 10:
                prepareReshuffle();
                cursorX2 = 1.0f;
                // The deck is shuffled every time state 10 is entered. The three animation values
                // restart from zero.
                Collections.shuffle(deck);
                animValues[2] = 0.0f;
                animValues[1] = 0.0f;
                animValues[0] = 0.0f;
                board.releaseAll();
                board.activate(optionSlot);
                board.activate(optionLeftSprite);
                board.activate(nextArrow);
                return;
            default:
                return;
        }
        setLayout(landscape);
    }

    void drawInfoPanel(float deltaTime) {
        float textY = halfHeight - 37;
        // The time bank is truncated to whole seconds and negative values are shown as zero, so
        // mins and secs always index digits at 0 or above.
        int timeBank = (int) game.currentStats.timeBank;
        if (timeBank < 0) timeBank = 0;
        int mins = timeBank / 60;
        int secs = timeBank % 60;

        // Minutes above 59 first become 60 and then 0 on the next line, so any time bank of an
        // hour or more shows as 0 minutes. For example, 3700 seconds gives mins 61, displayed as
        // 0, with secs 40.
        if (mins > 59) mins = 60;
        if (mins > 59) mins = 0;
        Slot slot = board.regions[backButtonId];

        float y = slot.pressed ? 3 : 0;
        batch.beginBatch(GameAssets.tAchievement);
        batch.drawSprite(slot.x, halfHeight - 15 + y, 0.6f, 0.6f, GameAssets.hudRegions[21]);
        numberBatch.drawText(-16, textY, digits[mins], 0, 0.4f);
        batch.drawSpriteAligned(0, textY, 0.4f, 0.4f, 0, GameAssets.hudRegions[32]);
        numberBatch.drawText(16, textY, digits[secs], 0, 0.4f);
        batch.endBatch();

        if (!game.replaying) {
            batch.beginBatch(GameAssets.tAchievement);
            batch.drawSpriteAligned(35, halfHeight - 2, 0.4f, 0.4f, 9, GameAssets.hudRegions[31]);
            batch.drawSpriteAligned(95, halfHeight, 0.4f, 0.4f, 8, GameAssets.hudRegions[32]);
            numberBatch.drawText(102, halfHeight + 3, game.movesText, 9, 0.4f);

            // The score is drawn leftward from -35, and the returned width places the separator
            // and icon just left of the text, so they follow the score's length.
            float extent = numberBatch.drawText(-35, halfHeight + 3, game.scoreText, 10, 0.4f);
            batch.drawSpriteAligned(-42 - extent, halfHeight, 0.4f, 0.4f, 8, GameAssets.hudRegions[32]);
            batch.drawSpriteAligned(-49 - extent, halfHeight - 2, 0.4f, 0.4f, 10, GameAssets.hudRegions[14]);
            batch.endBatch();
        } else {
            Vector2 v;

            batch.beginBatch(GameAssets.tSlot1);
            batch.drawSpriteAligned(-55, halfHeight, 0.4f, 0.4f, 8, GameAssets.regSlots[0]);
            batch.drawSpriteAligned(55, halfHeight, 0.4f, 0.4f, 8, GameAssets.regSlots[0]);
            batch.endBatch();

            drawTimers(halfHeight);
            batch.beginBatch(GameAssets.tWorld);
            // bestMoves is used directly as an index into regWorlds, so it must stay within that
            // array's bounds.
            batch.drawSprite(-90, halfHeight - 33, 0.5f, 0.5f, GameAssets.regWorlds[game.currentStats.bestMoves]);
            batch.drawSprite(90, halfHeight - 33, 0.5f, 0.5f, GameAssets.regWorlds[game.otherStats.bestMoves]);
            batch.endBatch();
            textBatch.drawText(-105, halfHeight - 19, labels2[getLevel(game.currentStats.bestTime)], 10, 18);
            textBatch.drawText(105, halfHeight - 19, labels2[getLevel(game.otherStats.bestTime)], 9, 18);

            // names wider than this scroll instead of being drawn whole
            float twidth;
            // Names longer than the available width scroll. The scroll scale is the visible
            // fraction; a 468-wide name in landscape gets 0.5. The speed comes from frameDelta.
            if (landscape) twidth = 234f;
            else twidth = 500f;
            float length = textBatch.measureText(game.currentStats.name, 18);
            if (length > twidth) {
                (v = game.currentStats.nameScroll).x = twidth / length;
                v.y = frameDelta * 0.1f;
                textBatch.drawScrollingText(-79, halfHeight, game.currentStats.name, 18, 10, v);
            } else
                textBatch.drawText(-79, halfHeight, game.currentStats.name, 10, 18);
            float otherLength = textBatch.measureText(game.otherStats.name, 18);
            if (otherLength > twidth) {
                (v = game.otherStats.nameScroll).x = twidth / otherLength;
                v.y = frameDelta * 0.1f;
                textBatch.drawScrollingText(79, halfHeight, game.otherStats.name, 18, 9, v);
            } else
                textBatch.drawText(79, halfHeight, game.otherStats.name, 9, 18);
        }
    }

    public void drawStock() {
        // The region moves right by 23 for each waste card beyond the first, capped at two steps.
        // With 5 cards the x is 71.42856 + 46, and an empty waste is clamped to step 0.
        int count = game.getWasteCount() - 1;
        if (count > 2) count = 2;
        else if (count < 0) count = 0;
        // Both branches make the same call, and the landscape ternaries inside them choose the x
        // base, the y of 60 or 70, and the width of 30 or 40.
        if (landscape) board.setRegion(cardBackB, 1, -1, (landscape ? 71.42856f : -116 + halfWidth) + (landscape ? 23 : 23) * count, -halfHeight + (landscape ? 60 : 70), landscape ? 30 : 40, 40);
        else
            board.setRegion(cardBackB, 1, -1, (landscape ? 71.42856f : -116 + halfWidth) + (landscape ? 23 : 23) * count, -halfHeight + (landscape ? 60 : 70), landscape ? 30 : 40, 40);
    }

}
