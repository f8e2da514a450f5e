package com.obvora.drsolitaire;

import android.view.GestureDetector;
import android.view.View;
import engine.framework.base.impl.Screen;
import com.obvora.drsolitaire.core.HitRegionPool;

public class SolitaireScreen extends Screen implements View.OnTouchListener, GestureDetector.OnGestureListener
{
    // Input
    GestureDetector gestureDetector;

    // Region IDs
    private int exitButtonId;
    private int newGameButtonId;
    private int optionsButtonId;
    private int hintButtonId;
    private int menuButtonIdI;
    private int menuButtonIdH;

    float fallSpeed;
    float baseY;

    // UI state
    boolean isAnimDone;
    boolean isHelpShown;
    private int button1Sprite;
    private int cardBackC, cardBackD, cardBackE, cardBackF;

    // Button slots
    private int menuSlotR;
    private int foundationButtonId;
    private int closeSprite;
    private int closeButton;

    // State flags
    boolean visible, dirty, finished, closing, exitRequested, confirmed, bounce;

    float swayAngle;
    float offsetY;
    float dragLimit, scrollY, animTime, cardScale;
    float halfHeight;
    float moveTargetX;
    boolean dragActive, animating3, autoPlay;
    float frameDelta;
    String[] labels;

    HitRegionPool board;
    boolean active, connected;
    float cursorX2;
    float bgScale;
    String message2;
    int currentState;

    private void update()
    {
        // Region membership follows sign-in each frame. Each activate and deactivate is guarded by
        // the occupied flag, so repeated frames do not repeat calls.
        if (GameActivity.signedIn)
        {
            if (board.regions[optionsButtonId].occupied)
                board.deactivate(optionsButtonId);
            if (!board.regions[newGameButtonId].occupied)
                board.activate(newGameButtonId);
            // The exit region is offered only while the loaded state has a rating under 10000 and
            // fewer than 3 resets.
            if (GameActivity.stateLoaded && GameActivity.gameState.getRating() < 10000 && GameActivity.gameState.resets < 3)
            {
                if (!board.regions[exitButtonId].occupied)
                    board.activate(exitButtonId);
            }
            else if (board.regions[exitButtonId].occupied)
                board.deactivate(exitButtonId);
        }
        else
        {
            if (board.regions[newGameButtonId].occupied)
                board.deactivate(newGameButtonId);
            if (board.regions[exitButtonId].occupied)
                board.deactivate(exitButtonId);
            if (!GameActivity.connecting && !board.regions[optionsButtonId].occupied)
                board.activate(optionsButtonId);
        }

        if (!autoPlay)
        {
            if (board.regions[cardBackF].pinned)
            {
                // While pinned, cardScale becomes the average of its old value and this frame's
                // movement, giving a smoothed velocity for the release. For example, an old value
                // of 4 and a movement of 8 give 6.
                cardScale = (cardScale + (animTime + board.regions[cardBackF].top - board.regions[cardBackF].baseline - swayAngle)) * 0.5f;
                // swayAngle follows the drag directly: the anchor animTime plus the pin's travel
                // from its baseline.
                swayAngle = animTime + board.regions[cardBackF].top - board.regions[cardBackF].baseline;
            }
            else
            {
                // Once released, the list coasts by the last smoothed velocity.
                swayAngle += cardScale;
                // Velocity decays by 5% per frame and snaps to zero once within ±1, so coasting
                // always ends.
                if (cardScale > 1 || cardScale < -1)
                    cardScale *= 0.95f;
                else
                    cardScale = 0;
                if (swayAngle < 0)
                    swayAngle = 0;
                // Clamp to [0, -offsetY]. offsetY is expected to be zero or negative; if it is
                // positive the upper clamp pulls swayAngle below zero again.
                if (swayAngle > -offsetY)
                    swayAngle = -offsetY;
                // Re-anchor so the next drag starts from where coasting stopped.
                animTime = swayAngle;
            }
            // The scroll is the negated sway. It is written before layoutButtons() so that regions
            // are placed at this frame's scroll.
            scrollY = -swayAngle;
        }

        layoutButtons();

        // A click on hintButtonId or newGameButtonId returns at once, so no other click is
        // consumed on that frame.
        if (board.consumeClick(hintButtonId))
        {
            finished = true;
            return;
        }
        // The occupied check comes first, so consumeClick is never called for an inactive region.
        if (board.regions[newGameButtonId].occupied && board.consumeClick(newGameButtonId))
        {
            board.deactivate(newGameButtonId);
            confirmed = true;
            return;
        }
        if (board.regions[optionsButtonId].occupied && board.consumeClick(optionsButtonId))
        {
            board.deactivate(optionsButtonId);
            closing = true;
        }
        if (board.regions[exitButtonId].occupied && board.consumeClick(exitButtonId))
        {
            board.deactivate(exitButtonId);
            exitRequested = true;
        }
        // This returns after selecting button1Sprite and switching to state 1, which skips the
        // fallSpeed decay and the toggle fades below.
        if (board.consumeClick(closeSprite))
        {
            selectCard(button1Sprite);
            setState(1);
            return;
        }
        // Exponential decay, plus a constant 0.01 per frame so the value reaches zero in finite
        // time. With frameDelta 0.016 and fallSpeed 1, the result is 1 - 0.16 - 0.01 = 0.83.
        fallSpeed -= frameDelta * fallSpeed * 10 + 0.01f;
        if (fallSpeed < 0)
            fallSpeed = 0;
        if (board.consumeClick(foundationButtonId))
        {
            // Toggling music also plays or pauses the track at once, so the audio matches the
            // flag.
            GameActivity.gameState.musicDisabled = !GameActivity.gameState.musicDisabled;
            if (!GameActivity.gameState.musicDisabled)
                GameAssets.pianoMusic.play();
            else
                GameAssets.pianoMusic.pause();
            visible = true;
        }
        // The sound toggle returns, skipping the later clicks and fades for this frame.
        if (board.consumeClick(menuSlotR))
        {
            GameActivity.gameState.soundDisabled = !GameActivity.gameState.soundDisabled;
            visible = true;
            return;
        }
        if (board.consumeClick(menuButtonIdH))
        {
            // The layout is rebuilt only when the mode actually changes, so clicking the
            // already-active option does nothing.
            if (GameActivity.gameState.card3Draw)
            {
                resetLayout();
                layoutTableau();
                GameActivity.gameState.card3Draw = false;
                visible = true;
            }
        }
        if (board.consumeClick(menuButtonIdI))
        {
            if (!GameActivity.gameState.card3Draw)
            {
                resetLayout();
                layoutTableau();
                GameActivity.gameState.card3Draw = true;
                visible = true;
            }
        }
        if (board.consumeClick(cardBackC))
        {
            // The three orientation buttons set values 0, 1 and 2. Re-clicking the current
            // orientation sets no flags.
            if (GameActivity.gameState.orientation != 0)
            {
                GameActivity.gameState.orientation = 0;
                visible = true;
                animating3 = true;
            }
        }
        if (board.consumeClick(cardBackD))
        {
            if (GameActivity.gameState.orientation != 1)
            {
                GameActivity.gameState.orientation = 1;
                visible = true;
                animating3 = true;
            }
        }
        if (board.consumeClick(cardBackE))
        {
            if (GameActivity.gameState.orientation != 2)
            {
                GameActivity.gameState.orientation = 2;
                visible = true;
                animating3 = true;
            }
        }
        // dragLimit fades toward 0 or 1 at 10 units per second and is clamped to [0,1], so the
        // music indicator animates over about 0.1 s.
        if (GameActivity.gameState.musicDisabled)
        {
            if (dragLimit > 0)
            {
                dragLimit -= 10 * frameDelta;
                if (dragLimit < 0)
                    dragLimit = 0;
            }
        }
        else
        {
            if (dragLimit < 1)
            {
                dragLimit += 10 * frameDelta;
                if (dragLimit > 1)
                    dragLimit = 1;
            }
        }
        // moveTargetX fades the same way for the sound flag, clamped to [0,1].
        if (GameActivity.gameState.soundDisabled)
        {
            if (moveTargetX > 0)
            {
                moveTargetX -= 10 * frameDelta;
                if (moveTargetX < 0)
                    moveTargetX = 0;
            }
        }
        else
        {
            if (moveTargetX < 1)
            {
                moveTargetX += 10 * frameDelta;
                if (moveTargetX > 1)
                    moveTargetX = 1;
            }
        }
    }

    // Moves the focus one step through the settings buttons, scrolling the list so the
    // focused button stays in view.
    private void selectPrevious()
    {
        if (currentState == closeSprite)
        {
            // Each step sets a fixed scroll relative to halfHeight before layoutButtons(), so the
            // focused region is placed in view before selectCard runs.
            scrollY = halfHeight - 580;
            layoutButtons();
            selectCard(foundationButtonId);
        }
        else if (currentState == foundationButtonId)
        {
            scrollY = halfHeight - 640;
            layoutButtons();
            selectCard(menuSlotR);
        }
        else if (currentState == menuSlotR)
        {
            scrollY = halfHeight - 800;
            layoutButtons();
            selectCard(menuButtonIdH);
        }
        else if (currentState == menuButtonIdH)
        {
            scrollY = halfHeight - 860;
            layoutButtons();
            selectCard(menuButtonIdI);
        }
        else if (currentState == menuButtonIdI)
        {
            // No scroll is set here; the list stays at the menuButtonIdI position.
            selectCard(hintButtonId);
        }
        else if (currentState == hintButtonId || currentState == optionsButtonId
                || currentState == newGameButtonId || currentState == exitButtonId)
        {
            scrollY = 0;
            layoutButtons();
            selectCard(closeSprite);
        }
    }

    // Moves the focus one step back through the settings buttons, in the opposite
    // direction to selectPrevious().
    private void selectNext()
    {
        if (currentState == foundationButtonId)
        {
            scrollY = 0;
            layoutButtons();
            selectCard(closeSprite);
        }
        else if (currentState == menuSlotR)
        {
            scrollY = halfHeight - 580;
            layoutButtons();
            selectCard(foundationButtonId);
        }
        else if (currentState == menuButtonIdH)
        {
            scrollY = halfHeight - 640;
            layoutButtons();
            selectCard(menuSlotR);
        }
        else if (currentState == menuButtonIdI)
        {
            scrollY = halfHeight - 800;
            layoutButtons();
            selectCard(menuButtonIdH);
        }
        else if (currentState == hintButtonId || currentState == optionsButtonId
                || currentState == newGameButtonId || currentState == exitButtonId)
        {
            scrollY = halfHeight - 860;
            layoutButtons();
            selectCard(menuButtonIdI);
        }
        else if (currentState == closeSprite)
        {
            // From closeSprite, focus wraps backward to hintButtonId, using the same scroll as for
            // the last list entry.
            scrollY = halfHeight - 860;
            layoutButtons();
            selectCard(hintButtonId);
        }
    }
}
