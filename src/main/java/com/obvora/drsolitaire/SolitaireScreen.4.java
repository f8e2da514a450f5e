package com.obvora.drsolitaire;
import android.view.GestureDetector;
import android.view.View;

import c.a.a.i.g;

import com.obvora.drsolitaire.core.Card;
import com.obvora.drsolitaire.core.HitRegionPool;
import com.obvora.drsolitaire.core.MoveAnimation;
import com.obvora.drsolitaire.core.Particle;
import com.obvora.drsolitaire.core.PointerIds;
import com.obvora.drsolitaire.core.Slot;

import javax.microedition.khronos.opengles.GL10;

public class SolitaireScreen extends g implements
        View.OnTouchListener, GestureDetector.OnGestureListener {

    float touchX;
    GameState game;
    float touchY;
    GameState backupState;
    float tableauGrabX;
    float tableauGrabY;
    float foundationGrabX;
    float foundationGrabY;
    int[] foundationIds;
    float wasteGrabX;
    int[] tableauIds;
    float wasteGrabY;
    int stockSlotId;
    float dragShiftX;
    int wasteSlotId;
    float[][] cardOffsets;
    float hintBlinkTimer;
    MoveAnimation dragPile;
    int flashPile;
    MoveAnimation animPile;
    int flashIndex;
    Particle[][] particles;
    boolean flashing;
    String[] digits;
    boolean noMoreHint;
    PointerIds[] animSlots;
    boolean hintShowing;
    int animStepCount;
    boolean autoCompleteReady;
    int animStepIndex;
    boolean autoCompleteDone;
    int screenState;
    String[] messageLines;
    String titleText;
    String subtitleText;
    int[] particleStages;
    String statusText;
    boolean gameOver;
    boolean initialized;
    float resultTimer;
    private int selectedMenu;
    float resultBaseY;
    private int menuCount;
    private int pendingAction;
    float[] slotPositions;
    boolean paused;
    boolean menuShown;
    private int pressedSlot;
    boolean soundOn;
    float scrollX;
    boolean vibrationOn;
    float scrollY;
    private int leftButton;
    boolean autoFlip;
    private int rightButton;
    boolean drawThree;
    boolean showTimer;
    float fadeAlpha;
    boolean showScore;
    boolean leftHanded;
    boolean landscape = true;
    boolean isAnimating = false;
    HitRegionPool board;
    c.a.a.h.g batch;
    c.a.a.h.d_2 numberBatch;
    float screenWidth;
    float halfWidth;
    float screenHeight;
    float halfHeight;
    float originX;
    float originY;
    c.a.a.h.f textBatch;

    /**
     * Draws the table for one frame. While isAnimating is set only the empty slots and the stock
     * back are drawn; otherwise the piles are drawn in a fixed order: tableau, stock, waste,
     * foundations, then any card held by the finger or an animation on top, so that moving cards
     * always cover the piles.
     */
    private void drawBoard() {
        drawBackground(GameAssets.backgroundTexture, 0, 0f);

        // The tableau anchor sits 150 units above the bottom edge in landscape and 60 in portrait;
        // every tableau card is placed relative to this Y, not to the slot's own Y.
        float bottomTableauY = landscape ? (-halfHeight + 150f) : (-halfHeight + 60f);
        if (!isAnimating) {
            batch.a(GameAssets.cardTexture);

            for (int i = 0; i < 7; i++) {
                if (i < 4) {
                    Slot slot = board.slots[foundationIds[i]];
                    batch.e(slot.x, slot.y, 0.5f, 0.5f, GameAssets.cardFaceB);
                    batch.e(slot.x, slot.y, 0.5f, 0.5f, GameAssets.cardBacks[0]);
                }

                Slot tabSlot = board.slots[tableauIds[i]];

                batch.e(tabSlot.x, bottomTableauY, 0.5f, 0.5f, GameAssets.cardFaceB);
                // A tableau column holds at most 20 entries and is null-terminated, so the first
                // null ends the column.
                for (int k = 0; k < 20; k++) {
                    Card card = game.tableau[i][k];
                    if (card == null) {
                        break;
                    }
                    // Cards from the grabbed card downward are skipped here and drawn later at the
                    // touch point, so they are not drawn twice.
                    if (game.draggingTableau) {
                        if (game.dragColumn == i && game.dragIndex == k) {
                            break;
                        }
                    } else if (dragPile.active && !dragPile.isFinished() && !dragPile.cards.isEmpty() && dragPile.cards.get(0) != null && card == dragPile.cards.get(0)) {
                        break;
                    }

                    // cardOffsets holds the fan spacing of each card within its column; a card's Y
                    // is the column anchor plus its own offset.
                    float yy = bottomTableauY + cardOffsets[i][k];

                    // flashPile counts tableau columns from 7, so column i matches when flashPile
                    // equals i + 7; from flashIndex down the cards are drawn shifted by
                    // dragShiftX.
                    if (flashing && i == flashPile - 7 && k >= flashIndex) {
                        drawCard(card, tabSlot.x + dragShiftX, yy);
                    } else {
                        // Cards other than the top one are drawn with the last flag false, except
                        // the card just above a card that is being moved away, which is drawn as
                        // if it were the top.
                        if (k != game.tableauSize(i) - 1) {
                            if (dragPile.active) {
                                int next = k + 1;
                                // While a pile is animating, a covered card is skipped when its
                                // successor would fall past the 20-entry column or there is no
                                // moving card to compare it with.
                                if (next >= 20 || dragPile.cards.isEmpty()) {
                                    continue;
                                }
                                if (game.tableau[i][next] != dragPile.cards.get(0)) {
                                    drawCardAt(card, tabSlot.x, yy, false);
                                    continue;
                                }
                            } else if (!game.draggingTableau || game.dragColumn != i || game.dragIndex - 1 != k) {
                                drawCardAt(card, tabSlot.x, yy, false);
                                continue;
                            }
                        }
                        drawCardAt(card, tabSlot.x, yy, true);
                    }
                }
            }

            // stock
            Slot slot = board.slots[stockSlotId];
            int deck = game.stockState;
            // The empty stock image is shown when stockState is nonzero, except when stockState is
            // 1 and a type 17 animation is running; in that case the card back stays visible
            // during the move.
            if (deck != 0 && (deck != 1 || dragPile.type != 17)) {
                batch.e(slot.x, slot.y, 0.5f, 0.5f, GameAssets.cardSlots[1]);
            } else {
                batch.e(slot.x, slot.y, 0.5f, 0.5f, GameAssets.cardFaceB);
                batch.e(slot.x, slot.y, 0.5f, 0.5f, GameAssets.cardBacks[1]);
            }

            // waste: at most the top three cards are fanned out
            Slot slotB = board.slots[wasteSlotId];
            int totalWaste = game.wasteSize();
            // k is how many waste cards sit to the left of the newest card, clamped to 0..2. With
            // 5 waste cards: visible = 2, k = 2, and indices 2, 3 and 4 are drawn at slotB.x - 46,
            // - 23 and + 0.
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
            // Cards are drawn oldest first, so the newest waste card ends up on top.
            for (int wastePickedUp = 0; wastePickedUp < 3 && wastePickedUp < totalWaste; ++wastePickedUp) {
                float kk = slotB.x - k * 23f + wastePickedUp * 23;
                int index = wastePickedUp + visible;
                Card waste = game.waste.get(index);

                if (game.draggingWaste) {
                    if (index == game.dragWasteIndex) {
                        continue;
                    }
                } else {
                    if (dragPile.active) {
                        if (dragPile.cards.isEmpty()) {
                            continue;
                        }
                        // Drawing stops at the card the animation is carrying, because that card
                        // and anything after it are drawn by drawPile.
                        if (dragPile.cards.get(0) != null && waste == dragPile.cards.get(0)) {
                            break;
                        }
                        // During a type 16 move with more than 3 waste cards, the card that is
                        // about to be uncovered is drawn at the far-left fan position. The fan
                        // then slides right from -23 to 0 as progress goes from 0 to 1.
                        if (totalWaste > 3 && dragPile.type == 16) {
                            if (wastePickedUp == 0) {
                                int idx = visible - 1;
                                if (idx < 0) {
                                    idx = 0;
                                }
                                drawCard(game.waste.get(idx), slotB.x - 46f, slotB.y);
                            }
                            wasteShift = (1f - dragPile.progress) * 23f - 23f;
                        } else if ((dragPile.type == 17 || dragPile.type == 217) && totalWaste > 2) {
                            if (wastePickedUp == 0) {
                                wasteShift = 0;
                            } else {
                                wasteShift = (1f - dragPile.progress) * -23f + 23f;
                            }
                        }
                    }

                    // animPile is checked after dragPile, so when both are active its shift is the
                    // one used.
                    if (animPile.active) {
                        if (totalWaste > 3 && animPile.type == 16) {
                            if (wastePickedUp == 0) {
                                int idx = visible - 1;
                                if (idx < 0) {
                                    idx = 0;
                                }
                                drawCard(game.waste.get(idx), slotB.x - 46f, slotB.y);
                            }
                            wasteShift = (1f - animPile.progress) * 23f - 23f;
                        } else if ((animPile.type == 17 || animPile.type == 217) && totalWaste > 2) {
                            if (wastePickedUp == 0) {
                                wasteShift = 0;
                            } else {
                                wasteShift = (1f - animPile.progress) * -23f + 23f;
                            }
                        }
                    }
                }
                drawCard(waste, (flashing && flashPile == 15) ? kk - wasteShift + dragShiftX : kk - wasteShift, slotB.y);
            }

            // foundations
            for (int m = 0; m < 4; ++m) {
                Slot foundation = board.slots[foundationIds[m]];
                // top is -1 for an empty foundation; a grabbed or animating top card is hidden by
                // stepping to the card below it.
                int top = game.foundationSize(m) - 1;
                if (game.draggingFoundation) {
                    if (game.dragFoundation == m && game.dragFoundationIndex == top) {
                        --top;
                    }
                } else if (dragPile.active) {
                    // While an animation runs, an empty foundation is skipped entirely.
                    if (top < 0 || dragPile.cards.isEmpty()) {
                        continue;
                    }
                    if (game.foundations[m][top] == dragPile.cards.get(0)) {
                        --top;
                    }
                }

                if (top >= 0) {
                    drawCard(game.foundations[m][top], (flashing && m == flashPile && top >= flashIndex) ? foundation.x + dragShiftX : foundation.x, foundation.y);
                }
            }

            // cards being dragged follow the touch point
            if (game.draggingTableau) {
                // Dragged tableau cards keep a 27-unit vertical spacing below the touch point,
                // offset by where the card was grabbed.
                for (int i = game.dragIndex; i < 20; i++) {
                    Card card = game.tableau[game.dragColumn][i];
                    if (card == null) {
                        break;
                    }
                    drawCard(card, touchX - tableauGrabX, touchY - tableauGrabY + (i - game.dragIndex) * 27f);
                }
            } else if (game.draggingFoundation) {
                Card card = game.foundations[game.dragFoundation][game.dragFoundationIndex];
                drawCard(card, touchX - foundationGrabX, touchY - foundationGrabY);
            } else if (!game.draggingWaste) {
                drawPile(dragPile);
                drawPile(animPile);
            } else if (game.dragWasteIndex < game.waste.size()) {
                Card card = game.waste.get(game.dragWasteIndex);
                drawCard(card, touchX - wasteGrabX, touchY - wasteGrabY);
            }

            batch.h();

            // blinking arrows over the stock once every hint step has been shown
            if (animStepCount == animStepIndex && !dragPile.active && hintShowing) {
                if (hintBlinkTimer - (int) hintBlinkTimer > 0.3f) {
                    Slot stockSlot = board.slots[stockSlotId];

                    batch.a(GameAssets.uiTexture);
                    batch.e(stockSlot.x, stockSlot.y - 37f, 0.5f, 0.5f, GameAssets.uiRegions[1]);
                    batch.e(stockSlot.x, stockSlot.y, 0.5f, 0.5f, GameAssets.uiRegions[2]);
                    batch.e(stockSlot.x, stockSlot.y + 35f, 0.5f, 0.5f, GameAssets.uiRegions[3]);
                    batch.h();
                }
            }

            // The hint message is cleared as soon as any animation starts.
            if (noMoreHint) {
                if (!dragPile.active) {
                    textBatch.d.setFakeBoldText(true);
                    textBatch.d(0f, halfHeight - 150f, d.getString(R.string.NoMoreHint));
                    textBatch.d.setFakeBoldText(false);
                } else {
                    noMoreHint = false;
                }
            }

        } else {
            // only the empty slots while the cards are not laid out
            batch.a(GameAssets.cardTexture);

            for (int i = 0; i < 7; i++) {
                if (i < 4) {
                    Slot slot = board.slots[foundationIds[i]];
                    batch.e(slot.x, slot.y, 0.5f, 0.5f, GameAssets.cardFaceB);
                    batch.e(slot.x, slot.y, 0.5f, 0.5f, GameAssets.cardBacks[0]);
                }

                Slot tabSlot = board.slots[tableauIds[i]];

                batch.e(tabSlot.x, bottomTableauY, 0.5f, 0.5f, GameAssets.cardFaceB);
            }

            Slot slot = board.slots[stockSlotId];
            batch.e(slot.x, slot.y, 0.5f, 0.5f, GameAssets.cardFaceB);

            // The stock slot is drawn twice here; the second pass repeats the same two images.
            batch.e(slot.x, slot.y, 0.5f, 0.5f, GameAssets.cardBacks[1]);

            slot = board.slots[stockSlotId];
            batch.e(slot.x, slot.y, 0.5f, 0.5f, GameAssets.cardFaceB);
            batch.e(slot.x, slot.y, 0.5f, 0.5f, GameAssets.cardBacks[1]);

            batch.h();
        }
    }

    /**
     * Maps a board slot id to a tableau column 0..6, or returns -1 when the id is not a tableau
     * slot.
     */
    private int findColumnSlot(int slotId) {
        for (int i = 0; i < 7; ++i) {
            if (tableauIds[i] == slotId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Marks the game ready for auto-complete once the waste has at most one face-up card and every
     * tableau card is face up. autoCompleteDone makes this trigger only once.
     */
    private void checkAutoComplete() {
        if (game.waste.size() > 1) {
            return;
        }

        if (autoCompleteDone) {
            return;
        }

        if (!game.waste.isEmpty() && !game.waste.get(0).faceUp) {
            return;
        }

        for (int j = 0; j < 7; ++j) {
            int maxK = game.tableauSize(j);

            // The tableau is scanned only up to tableauSize, so a face-down card past that size
            // does not block auto-complete.
            if (game.tableau[j][0] != null) {
                for (int k = 0; k < maxK; ++k) {
                    if (!game.tableau[j][k].faceUp) {
                        autoCompleteDone = false;
                        return;
                    }
                }
            }
        }
        autoCompleteReady = true;
        autoCompleteDone = true;
    }

    private void drawFrame() {
        drawBoard();

        drawScene();

        drawStatus();

        drawHud();
    }

    /**
     * Does nothing when no hint steps were recorded; otherwise it clears the hint state and resets
     * all 20 animation slots.
     */
    private void resetAnimations() {
        if (animStepCount == 0) {
            return;
        }
        hintBlinkTimer = 0f;
        hintShowing = false;
        animStepCount = 0;
        animStepIndex = 0;
        for (int i = 0; i < 20; ++i) {
            animSlots[i].reset();
        }
    }

    /**
     * Draws the result overlay only in screenState 3. The items fade in as resultTimer grows: the
     * backdrop alpha follows the timer up to 0.8, the score shows after 1 second, the move count
     * and buttons after 1.5, and the time after 2.
     */
    private void drawHud() {
        if (game.hudSuppressed) {
            return;
        }
        if (screenState != 3) {
            return;
        }

        GL10 gl = Display.getGl10();

        float y = resultBaseY;

        gl.glColor4f(1, 1, 1, resultTimer > 0.8f ? 0.8f : resultTimer);

        batch.a(GameAssets.logoTexture);

        batch.e(0, 0, halfWidth + 1, halfHeight + 1, GameAssets.logoDotC);

        batch.h();

        gl.glColor4f(1, 1, 1, 1);

        batch.a(GameAssets.uiTexture);

        if (resultTimer > 1) {
            if (landscape) {
                batch.e(-26f, y + 63f, 0.5f, 0.5f, GameAssets.uiRegions[14]);
                batch.e(14f, y + 65f, 0.5f, 0.5f, GameAssets.uiRegions[32]);
                numberBatch.a(24f, y + 65f, game.scoreText, 1, 0.5f);
            } else {
                batch.e(-26f, y + 43f, 0.5f, 0.5f, GameAssets.uiRegions[14]);
                batch.e(14f, y + 45f, 0.5f, 0.5f, GameAssets.uiRegions[32]);
                numberBatch.a(24f, y + 45f, game.scoreText, 1, 0.5f);
            }
        }

        if (resultTimer > 1.5f) {
            if (landscape) {
                batch.e(-26f, y + 100f, 0.5f, 0.5f, GameAssets.uiRegions[31]);
                batch.e(14f, y + 102f, 0.5f, 0.5f, GameAssets.uiRegions[32]);
                numberBatch.a(24f, y + 102f, game.moveCountText, 1, 0.5f);
            } else {
                batch.e(-26f, y + 80f, 0.5f, 0.5f, GameAssets.uiRegions[31]);
                batch.e(14f, y + 82f, 0.5f, 0.5f, GameAssets.uiRegions[32]);
                numberBatch.a(24f, y + 82f, game.moveCountText, 1, 0.5f);
            }
        }

        if (resultTimer > 2) {
            // Negative elapsed time is shown as 0. Minutes past 59 end up as 0, so digits only
            // needs entries for 0..59; for example, 3725 seconds shows as 0 minutes and 5 seconds.
            int totalSeconds = (int) game.timer.elapsed;
            if (totalSeconds < 0) {
                totalSeconds = 0;
            }

            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;
            if (minutes > 59) {
                minutes = 60;
            }

            if (minutes > 59) {
                minutes = 0;
            }

            if (landscape) {
                batch.e(-50f, y + 138f, 0.5f, 0.5f, GameAssets.uiRegions[15]);
                batch.e(-6f, y + 140f, 0.5f, 0.5f, GameAssets.uiRegions[32]);
                numberBatch.a(20f, y + 140f, digits[minutes], 0, 0.5f);
                batch.d(40f, y + 140f, 0.5f, 0.5f, 0, GameAssets.uiRegions[32]);
                numberBatch.a(60f, y + 140f, digits[seconds], 0, 0.5f);
            } else {
                batch.e(-50f, y + 118f, 0.5f, 0.5f, GameAssets.uiRegions[15]);
                batch.e(-6f, y + 120f, 0.5f, 0.5f, GameAssets.uiRegions[32]);
                numberBatch.a(20f, y + 120f, digits[minutes], 0, 0.5f);
                batch.d(40f, y + 120f, 0.5f, 0.5f, 0, GameAssets.uiRegions[32]);
                numberBatch.a(60f, y + 120f, digits[seconds], 0, 0.5f);
            }
        }
        batch.h();

        batch.a(GameAssets.animationTexture);
        Particle particle;
        for (int index = 0; index < 2; index++) {
            // Only particle groups whose stage is below 5 are drawn, and of each group's 300
            // particles only the live ones.
            if (particleStages[index] < 5) {
                for (int j = 0; j < 300; j++) {
                    particle = particles[index][j];
                    if (particle.alive) {
                        batch.b(particle.position.b, particle.position.c, particle.scale, particle.scale, particle.rotation, GameAssets.animationFrames[particle.frame]);
                    }
                }
            }
        }
        batch.h();

        int gameButtonY = landscape ? -20 : -45;
        batch.a(GameAssets.uiTexture);
        batch.e(0, y + gameButtonY, 1.2f, 1.2f, GameAssets.uiRegions[17]);

        if (resultTimer > 1.5f) {
            // left slot
            Slot leftSlot = board.slots[leftButton];
            if (leftSlot.visible) {
                batch.f(leftSlot.x, leftSlot.y, GameAssets.uiRegions[leftSlot.selected ? 34 : 33]);
            }
            // right slot
            Slot rightSlot = board.slots[rightButton];
            if (rightSlot.visible) {
                batch.f(rightSlot.x + 8f, rightSlot.y, GameAssets.uiRegions[rightSlot.selected ? 36 : 35]);
            }
        }
        batch.h();
    }

    /**
     * Copies the board into backupState. Cards are copied as references, element by element: 13
     * per foundation and 20 per tableau column. The waste list is replaced with the current waste
     * cards.
     */
    private void saveSnapshot() {
        for (int i = 0; i < 4; ++i) {
            System.arraycopy(game.foundations[i], 0, backupState.foundations[i], 0, 13);
            backupState.foundationCounts[i] = game.foundationCounts[i];
        }
        for (int i = 0; i < 7; ++i) {
            System.arraycopy(game.tableau[i], 0, backupState.tableau[i], 0, 20);
            backupState.tableauCounts[i] = game.tableauCounts[i];
        }
        backupState.waste.clear();
        backupState.waste.addAll(game.waste);
        backupState.stockState = game.stockState;
    }
}
