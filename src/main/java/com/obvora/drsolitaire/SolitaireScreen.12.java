package com.obvora.drsolitaire;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.View;

import gamelib.core.engine.graphics.NumberRenderer;
import gamelib.core.engine.graphics.SpriteBatcher;
import gamelib.core.engine.graphics.TextRenderer;
import gamelib.core.engine.screen.GLScreen;

import com.obvora.drsolitaire.core.Card;
import com.obvora.drsolitaire.core.HitRegionPool;
import com.obvora.drsolitaire.core.MoveAnimation;
import com.obvora.drsolitaire.core.Particle;
import com.obvora.drsolitaire.core.Slot;

import javax.microedition.khronos.opengles.GL10;

/**
 * Full-screen GL screen of the card game; it draws the board, the piles, the status overlays and
 * the counters. Each draw helper opens and closes its own batches, so callers must not have a
 * batch open on another texture when they call one.
 */
public class SolitaireScreen extends GLScreen implements View.OnTouchListener, GestureDetector.OnGestureListener
{
    boolean landscape = true;

    SolitaireGame game;   // My current game.

    float lastX;
    float halfWidth;
    float halfHeight;
    float baseWidth;
    float screenHeight;

    float offsetY;

    float baseY2;
    float halfLength2;
    float dragOffsetY2;

    private int hintButtonId;
    private int closeButton;
    private int achievementSlot;
    private int menuButton;
    private int leftButton;
    private int rightButton;

    String hint;
    int dealIndex;           // Which image in the logo we're displaying
    SpriteBatcher batch;          // SpriteBatcher for the graphics
    NumberRenderer numberBatch;   // NumberRenderer for display values
    TextRenderer textBatch;       // TextRenderer for all application text
    float frameDelta;
    int countOrigin;
    boolean isPausedMenu;
    boolean countReversed;
    float gateLevelValue;

    Particle[][] cardSlots;
    String[] digits;
    String message2;
    String[] labels2;
    boolean confirmed;
    float bounce2;
    float flingDistanceX;
    boolean isRestart;
    boolean closing;
    float moveSpeedX;
    boolean isWaiting;
    boolean countingUp;
    int leftIndex;
    int rightIndex;

    float gateLevel;
    boolean animating3;

    HitRegionPool board;

    int[] columnHeights;
    boolean isAnimDone;

    boolean active;
    boolean isPending;
    boolean autoCompleteDone;
    float fallSpeed;

    boolean boardLocked;
    boolean connected;
    float cursorX2;

    String modeTitle;
    int gameMode;
    int screenState;
    String statusText;
    boolean busy2;
    boolean enabled;
    boolean visible;
    float animTime2;
    float[] offsets;

    /**
     * Drawn only while replaying. cursorX2 acts as an animation clock: the dim layer fades in to
     * at most 0.8 alpha, the rating appears once it passes 1 and the left and right buttons once
     * it passes 1.5.
     */
    void drawStatus() // Draw the status line over the dimmed background.
    {
        if (!game.replaying) return;
        float sy = baseY2;

        GL10 gl = Display.getGL();

        gl.glColor4f(1, 1, 1, (cursorX2 > 0.8f) ? 0.8f : cursorX2);
        batch.beginBatch(GameAssets.logoTexture);
        batch.drawSprite(0, 0, halfWidth + 1, halfHeight + 1, GameAssets.logoDotC);
        batch.endBatch();
        gl.glColor4f(1, 1, 1, 1);

        if (cursorX2 > 1) {
            float adjustLeft = 0;
            // The rating delta is shown divided by 10, so a delta of 12345 reads as 1234. Below
            // 10000 the text has one digit fewer, which is why the change indicator moves 13 units
            // left.
            int delta = game.currentStats.rating - game.currentStats.ratingOffset;
            if (delta < 10000) adjustLeft = -13;

            batch.beginBatch(GameAssets.uiTexture);
            batch.drawSprite(-56, sy + 63, 0.5f, 0.5f,
                    GameAssets.uiRegions[22]);
            batch.drawSprite(-13, sy + 65, 0.5f, 0.5f,
                    GameAssets.uiRegions[32]);
            numberBatch.drawNumber(-8, sy + 65, Integer.toString(delta / 10), 1, 0.45f);
            batch.endBatch();

            // These sprites are drawn after the previous batch has ended and without a new
            // beginBatch, so they rely on the batcher still holding uiTexture. Do not insert a
            // batch on another texture between here and the endBatch below.
            if (game.currentStats.ratingChange > 0) {
                gl.glColor4f(0.13725491f, 0.25490198f, 0.5921569f, 1.0f);

                batch.drawSprite(adjustLeft + 65, sy + 65, 0.45f, 0.45f, GameAssets.uiRegions[48]);
            } else if (game.currentStats.ratingChange < 0) {
                gl.glColor4f(0.8392157f, 0.2f, 0.23137255f, 1.0f);

                batch.drawSprite(adjustLeft + 67, sy + 65, 0.45f, 0.45f, GameAssets.uiRegions[49]);
            }

            if (game.currentStats.ratingChange != 0) {
                batch.drawSprite(adjustLeft + 55, sy + 65, 0.45f, 0.45f, GameAssets.uiRegions[46]);
                numberBatch.drawNumber(adjustLeft + 85, sy + 65, game.currentStats.ratingChangeText, 0, 0.45f);
                batch.drawSprite(adjustLeft + 105, sy + 65, 0.45f, 0.45f, GameAssets.uiRegions[47]);
            }
            batch.endBatch();
            gl.glColor4f(1, 1, 1, 1);
        }

        batch.beginBatch(GameAssets.animationTexture);

        // Each of the two particle arrays is drawn only while its columnHeights entry is below 5.
        // The loop assumes every row of cardSlots holds at least 300 particles.
        for (int i = 0; i < 2; i++) {
            if (columnHeights[i] < 5) {
                int max = 300;
                for (int j = 0; j < max; j++) {
                    Particle part = cardSlots[i][j];
                    if (part.active)
                        batch.drawSpriteRotated(part.position.x, part.position.y, part.size, part.size,
                                part.rotation, GameAssets.animationFrames[part.frame]);
                }
            }
        }
        batch.endBatch();

        int alignY = -20;
        if (!landscape)
            alignY = -45;

        batch.beginBatch(GameAssets.uiTexture);
        // Rank sprites start at index 18, so rank must stay within the range of uiRegions after
        // that offset.
        batch.drawSprite(0, sy + alignY, 1.2f, 1.2f, GameAssets.uiRegions[18 + game.currentStats.rank]);

        if (cursorX2 > 1.5f) {
            Slot slot = board.slots[leftButton];
            if (slot.visible)
                batch.drawRegion(slot.x, slot.y,
                        GameAssets.uiRegions[slot.pressed ? 34 : 33]);
            slot = board.slots[rightButton];
            if (slot.visible)
                batch.drawRegion(slot.x + 8, slot.y,
                        GameAssets.uiRegions[slot.pressed ? 36 : 35]);
        }
        batch.endBatch();
    }

    /**
     * Draws a card with its suit icon at normal scale.
     */
    public void drawCard(Card x, float left, float baseY) {
        drawCardAt(x, left, baseY, true);
    }

    void drawTitle() {
        batch.beginBatch(GameAssets.logoTexture);
        batch.drawSprite(0, 0, halfWidth + 1, halfHeight + 1, GameAssets.logoDotB);
        batch.drawSprite(0, 0, 0.625f, 0.625f, GameAssets.logoRegion);
        batch.drawRegion(-halfWidth + 148, halfHeight - 36, GameAssets.logoLetters[0]);
        batch.drawSprite(-halfWidth + 36, halfHeight - 36, 0.75f, 0.75f,
                GameAssets.logoLetters[dealIndex + 1]);
        batch.endBatch();

        Display.getGL().glColor4f(0, 0, 0, 1);
        textBatch.drawText(-halfWidth + 68, halfHeight - 52, "Example Studio", 1, 18);
        textBatch.drawText(-halfWidth + 68, halfHeight - 24, modeTitle, 1, 22);
        Display.getGL().glColor4f(1, 1, 1, 1);
    }

    /**
     * Draws a face-up card at any scale, whether or not the card is face up. The suit icon keeps a
     * fixed 10-unit offset instead of a scaled one. Suits 0 and 3 take row 1 of cardGrid and the
     * other suits take row 0.
     */
    public void drawCardScaled(Card x, float left, float baseY, float scale)
    {
        if (x == null)
            return;

        float quarter = 0.4f * scale;
        float half = 0.5f * scale;
        float threeQuarter = 0.6f * scale;

        batch.drawSprite(left, baseY, half, half, GameAssets.cardFaceA);
        batch.drawSprite(left + 17.5f * scale, baseY - 27 * scale,
                threeQuarter, threeQuarter, GameAssets.smallButtons[x.suit]);
        batch.drawSprite(left, baseY + 10, quarter, quarter, GameAssets.rankIcons[x.suit]);

        if (x.suit == 3 || x.suit == 0)
            batch.drawSprite(left - 18 * scale, baseY - 27 * scale,
                    threeQuarter, threeQuarter, GameAssets.cardGrid[1][x.rank]);
        else
            batch.drawSprite(left - 18 * scale, baseY - 27 * scale,
                    threeQuarter, threeQuarter, GameAssets.cardGrid[0][x.rank]);
    }

    /**
     * Piles of type 217 draw nothing and type 516 draws only a card back. Other piles are drawn as
     * cards stacked 27 units apart, stopping at the first null entry. Each branch ends the batch,
     * so the caller must have begun one first.
     */
    public void drawPile(MoveAnimation pile)
    {
        if (!pile.visible) return;

        int max = pile.cards.size();
        int base = max;

        if (pile.type == 217 || pile.type == 516) {
            if (pile.type == 516) {
                batch.drawSprite(pile.x, pile.y, 0.5f, 0.5f,
                        GameAssets.cardSlots[1]);
                batch.endBatch();
            }
        } else {
            for (int i = 0; i < max; i++) {
                Card x = pile.cards.get(i);
                if (x == null)
                    break;

                drawCardScaled(x, pile.x, pile.y + (i * 27), pile.scale);

            }
            batch.endBatch();
        }

        // The frame stretches with the card count. With 3 cards, base becomes 54, the middle piece
        // is scaled (54+47)/47*0.5 ≈ 1.07, and the bottom cap sits at y+89. An empty pile is
        // clamped to the height of one card.
        if (pile.isHighlighted()) { // Frame around the highlighted pile.
            base--;
            if (base < 0) base = 0;
            base *= 27;
            float shadowScale = (base + 47.0f) / 47.0f * 0.5f;

            batch.beginBatch(GameAssets.uiTexture);
            batch.drawSprite(pile.x, pile.y - 37, 0.5f, 0.5f,
                    GameAssets.uiRegions[1]);
            batch.drawSprite(pile.x, pile.y + 0.5f * base - 1, 0.5f, shadowScale,
                    GameAssets.uiRegions[2]);
            batch.drawSprite(pile.x, pile.y + 35 + base, 0.5f, 0.5f,
                    GameAssets.uiRegions[3]);
            batch.endBatch();
        }
    }

    /**
     * Face-down cards draw only the back. drawSuit controls only the centre suit icon.
     */
    public void drawCardAt(Card x, float left, float baseY, boolean drawSuit) {
        if (x == null) return;

        if (x.faceUp) {
            batch.drawSprite(left, baseY, 0.5f, 0.5f,
                    GameAssets.cardFaceA);
            batch.drawSprite(left + 17.5f, baseY - 27, 0.6f, 0.6f,
                    GameAssets.smallButtons[x.suit]);
            if (drawSuit) {
                batch.drawSprite(left, baseY + 10, 0.4f, 0.4f,
                        GameAssets.rankIcons[x.suit]);
            }

            if (x.suit == 3 || x.suit == 0)
                batch.drawSprite(left - 18, baseY - 27, 0.6f, 0.6f,
                        GameAssets.cardGrid[1][x.rank]);
            else batch.drawSprite(left - 18, baseY - 27, 0.6f, 0.6f,
                    GameAssets.cardGrid[0][x.rank]);
        } else {
            batch.drawSprite(left, baseY, 0.5f, 0.5f, GameAssets.cardSlots[1]);
        }
    }

    void drawMessage() {
        GL10 gl = Display.getGL();
        drawFrame();
        // drawFrame always runs, but the message appears only once the clock passes 1.5.
        if (!(cursorX2 > 1.5f)) return;

        float sy = 108;
        if (!landscape)
            sy = 75;

        if (gameMode == 0 || gameMode == 7 || gameMode == 8
                || gameMode == 9) { // Darken the strip behind the message.
            gl.glColor4f(0.1f, 0.1f, 0.1f, 0.4f);

            batch.beginBatch(GameAssets.logoTexture);
            batch.drawSprite(0, sy, halfWidth, 20, GameAssets.logoDotA);
            batch.endBatch();
            gl.glColor4f(1, 1, 1, 1);				// Reset color.
        }
        // Blinks the text: it shows only during the first 70% of each whole unit of cursorX2.
        if (!(cursorX2 - (int) cursorX2 < 0.7f)) return;

        Resources r = context.getResources();
        if (gameMode == 9) {
            textBatch.drawText(0, sy, r.getString(R.string.YouAreDisconnected),
                    0, 18);
        } else if (gameMode == 7) {
            textBatch.drawText(0, sy, r.getString(R.string.RequestingForRematch),
                    0, 18);
        } else if (gameMode == 8) {
            textBatch.drawText(0, sy, r.getString(R.string.OpponentWantsRematch),
                    0, 18);
        } else if (gameMode == 0 && screenState == 4 && !busy2) {
            // When rank is 1, the departure text waits until the clock passes 2.
            if (game.currentStats.rank != 1 || cursorX2 > 2) {
                textBatch.drawText(0, sy, r.getString(R.string.OpponentHasLeftTheGame),
                        0, 18);
            }
        }
    }

    /**
     * Scans until the first null entry or until getPileSize is reached. Returns 0 when no card is
     * face up, which cannot be told apart from a column whose first card is face up.
     */
    public int findFaceUpIndex(int y) { // Return the index of the first face-up item in the pile column.
        int limit = game.getPileSize(y);
        int x = 0;
        while (x < limit) {
            if (game.tableau[y][x] == null) break;

            if (game.tableau[y][x].faceUp) return x;
            x++;
        }
        return 0; // no face-up card in this column
    }

    void drawDealAnimation() {
        drawBoard();
        // Two bars slide in from the sides, then out again.
        if (cursorX2 < 2) {
            GL10 gl = Display.getGL();

            gl.glColor4f(1, 1, 1, 0.7f);

            float offset;
            // The offset runs in three phases. It eases in quadratically while the clock is below
            // 1, for example 0.5 gives halfWidth*0.25. It holds at 0 until 1.9, then slides out at
            // 10*halfWidth per unit, reaching halfWidth at 2.0, when the whole block stops
            // drawing.
            float coeff = cursorX2;
            if (coeff < 1.0f)
                offset = halfWidth * (1.0f - coeff) * (1.0f - coeff);
            else if (coeff < 1.9f)
                offset = 0;
            else
                offset = 10 * halfWidth * (coeff - 1.9f);

            batch.beginBatch(GameAssets.logoTexture);
            batch.drawSprite(-offset - halfWidth / 2, 0, halfWidth / 2, 24, GameAssets.logoDotC);
            batch.drawSprite(halfWidth / 2 + offset, 0, halfWidth / 2, 24, GameAssets.logoDotA);
            batch.endBatch();

            // Player icons and names.
            gl.glColor4f(1, 1, 1, 1);
            batch.beginBatch(GameAssets.worldTexture);
            batch.drawSprite(offset + 30, 0, 0.75f, 0.75f,
                    GameAssets.worldTiles[game.otherStats.avatarIndex]);
            batch.drawSprite(-30 - offset, 0, 0.75f, 0.75f,
                    GameAssets.worldTiles[game.currentStats.avatarIndex]);
            batch.endBatch();
            textBatch.drawText(-offset - 54, 0, game.currentStats.name, 2, 20);
            gl.glColor4f(0, 0, 0, 1);
            textBatch.drawText(offset + 54, 0, game.otherStats.name, 1, 20);
            gl.glColor4f(1, 1, 1, 1);
        }

        drawScene();
    }

    void drawFadeTransition() {
        float sy = 0, cx = 0, scale = 0.5f;
        // Nothing draws for the first 0.7 units of animTime2. From there to 5.5 the icon grows and
        // the dimming rises, capped at 1 and 0.7. From 5.5 to 6.0 it shrinks while moving toward
        // the close button. After 6.0 it rests on the close button.
        if (animTime2 < 0.7f) return;

        float rot = 180 * animTime2;
        batch.beginBatch(GameAssets.logoTexture);
        if (animTime2 < 5.5f) {
            float alpha = 0.5f * (animTime2 - 0.7f);
            if (alpha > 1) alpha = 1;
            scale = alpha;

            float bgAlpha = alpha;
            if (alpha > 0.7f) bgAlpha = 0.7f;

            Display.getGL().glColor4f(1, 1, 1, bgAlpha);			// Draw darkened background.
            batch.drawSprite(0, 0, halfWidth + 1, halfHeight + 1, GameAssets.logoDotC);
            batch.endBatch();
            Display.getGL().glColor4f(1, 1, 1, 1);
        } else if (animTime2 < 6.0f) {
            float t = animTime2 - 5.5f;
            sy = (-baseWidth + 60) * t;
            // This multiplies by the close button's y, so the icon lands at that height as t
            // reaches 0.5.
            cx = t * 2 * board.slots[closeButton].y;
            scale = 1 - t;

            float alpha = 1 - t * 2;
            if (alpha > 0.7f) alpha = 0.7f;

            Display.getGL().glColor4f(1, 1, 1, alpha);			// Draw darkened background.
            batch.drawSprite(0, 0, halfWidth + 1, halfHeight + 1, GameAssets.logoDotC);
            batch.endBatch();
            Display.getGL().glColor4f(1, 1, 1, 1);
        } else {
            sy = board.slots[closeButton].x;
            cx = board.slots[closeButton].y;
        }
        batch.beginBatch(GameAssets.uiTexture);
        batch.drawSprite(sy, cx, scale, scale, GameAssets.uiRegions[42]);
        batch.drawSpriteAlignedRotated(sy, cx, scale, scale, 0, rot, GameAssets.uiRegions[43]);
        // The badge appears only once the icon has settled and the close button is visible.
        if (animTime2 > 6.0f && board.slots[closeButton].visible) {
            batch.drawSprite(sy + 20, cx - 20, 0.6f, 0.6f, GameAssets.uiRegions[44]);
        }
        batch.endBatch();

        if (animTime2 > 1.5f && animTime2 < 5.5f) {
            Resources r = context.getResources();
            textBatch.drawText(0, 70, r.getString(R.string.WaitingForPlayer), 0, 30);
        }
    }

    /**
     * Each side shows its counter. While a change is pending, the side plays a 5-frame slot
     * animation. In the locked or reversed direction the frame index counts up from 1 and shows
     * counter-1 shrinking away. Otherwise it counts down from 5 and shows the new value. When the
     * animation finishes, the pending flag is cleared and the timer is reset to 0.
     */
    void drawTimers(float sy) { // Draw the player and opponent counters.
        if (!isPending) {
            textBatch.drawText(-55, sy, digits[game.currentStats.counter], 8, 24);
        } else {
            // The animation runs eight times faster once autoCompleteDone is set.
            if (!autoCompleteDone) bounce2 += frameDelta * 8;
            else bounce2 += frameDelta * 65;

            if (boardLocked) {
                textBatch.drawText(-55, sy, digits[game.currentStats.counter], 8, 24);
                int i = (int) (bounce2) + 1;
                if (i > 5) {
                    isPending = false;
                    bounce2 = 0;
                } else {
                    batch.beginBatch(GameAssets.animationTexture);
                    batch.drawSpriteAligned(-55, sy, 0.4f, 0.4f, 8, GameAssets.slotRegions[i]);
                    batch.endBatch();
                    int value = game.currentStats.counter - 1;
                    if (value < 0) value = 0;

                    if (i == 1)
                        textBatch.drawTextScaled(-55, sy - 8.5f, digits[value],
                                8, 24, 1, 0.85f);
                    else if (i == 2)
                        textBatch.drawTextScaled(-55, sy - 23,
                                digits[value], 8, 24, 1, 0.4f);
                }
            } else {
                int i1 = 5 - (int) bounce2;
                if (i1 <= 0) {
                    isPending = false;
                    bounce2 = 0;
                    // The left display keeps its old value until the animation ends, then takes up
                    // the current counter.
                    leftIndex = game.currentStats.counter;
                }
                textBatch.drawText(-55, sy, digits[leftIndex], 8, 24);
                if (i1 > 0) {
                    batch.beginBatch(GameAssets.animationTexture);
                    batch.drawSpriteAligned(-55, sy, 0.4f, 0.4f, 8, GameAssets.slotRegions[i1]);
                    batch.endBatch();
                    int value1 = game.currentStats.counter;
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

        if (!countingUp)
            textBatch.drawText(55, sy, digits[game.otherStats.counter], 8, 24);
        else {
            // The opponent's animation speeds up when countOrigin is 52.
            if (countOrigin == 52) moveSpeedX += frameDelta * 65;
            else moveSpeedX += frameDelta * 15;
            if (countReversed) {
                textBatch.drawText(55, sy, digits[game.otherStats.counter], 8, 24);
                int i3 = (int) moveSpeedX + 1;
                if (i3 > 5) {
                    countingUp = false;
                    moveSpeedX = 0;
                } else {
                    batch.beginBatch(GameAssets.animationTexture);
                    batch.drawSpriteAligned(55, sy, 0.4f, 0.4f, 8, GameAssets.slotRegions[i3]);
                    batch.endBatch();

                    int value2 = game.otherStats.counter - 1;
                    if (value2 < 0) value2 = 0;

                    // The opponent's shrinking digits are placed from halfHeight rather than from
                    // sy, unlike the player's side.
                    if (i3 == 1)
                        textBatch.drawTextScaled(55, halfHeight - 8.5f,
                                digits[value2], 8, 24, 1, 0.85f);
                    else if (i3 == 2)
                        textBatch.drawTextScaled(55, halfHeight - 23,
                                digits[value2], 8, 24, 1, 0.4f);
                }
            } else {
                int i2 = 5 - (int) moveSpeedX;
                if (i2 <= 0) {
                    countingUp = false;
                    moveSpeedX = 0;
                    rightIndex = game.otherStats.counter;
                }
                textBatch.drawText(55, sy, digits[rightIndex], 8, 24);
                if (i2 > 0) {
                    batch.beginBatch(GameAssets.animationTexture);
                    batch.drawSpriteAligned(55, sy, 0.4f, 0.4f, 8, GameAssets.slotRegions[i2]);
                    batch.endBatch();
                    int value3 = game.otherStats.counter;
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
}
