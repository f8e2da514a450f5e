package com.obvora.drsolitaire;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.View;

import app.engine.base.gl.BitmapFont;
import app.engine.base.gl.SpriteBatcher;
import app.engine.base.impl.GLScreen;

import com.obvora.drsolitaire.core.HitRegionPool;
import com.obvora.drsolitaire.core.Slot;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class SolitaireScreen extends GLScreen implements View.OnTouchListener, GestureDetector.OnGestureListener
{
	float screenHeight;
	float halfHeight;
	float halfWidth, cursorX2;
	float baseY2;
	float[] positions;
	float[] animValues;
	float bounceSpeed;
	float dragOffset;
	String[] menuTexts;
	SpriteBatcher batch;
	BitmapFont textBatch;
	com.obvora.drsolitaire.core.HitRegionPool board;

	boolean visible;
	boolean bounce;
	boolean closing;
	boolean landscape = true;
	boolean ended;

	//animate more apps
	ArrayList<Pair<Integer, String>> deck;
	
	private int closeButton;
	private int boardFrame, optionLeftSprite, nextArrow, achievementSlot;


	/**
	 * Draws the board, a dimmed logo overlay, three sliding rows of more-apps tiles, and the exit
	 * dialog once cursorX2 passes 2. deck must hold at least nine entries: indices 0 to 8 are
	 * read.
	 */
	private void drawMenu()
	{

		drawBoard();

		float distText = (cursorX2 - 1.0f);
		// The overlay alpha follows cursorX2 - 1 but never exceeds 0.8, so the board below stays
		// faintly visible.
		float dimAlpha = (distText > 0.8f) ? 0.8f:distText;

		GL10 gl = Display.getGL();
		gl.glColor4f(1, 1, 1, dimAlpha);

		batch.beginBatch(Assets.logoTexture);

    final float fbLogoLoc = 0.0f;

		batch.drawScaled(fbLogoLoc, fbLogoLoc, halfWidth + 1.0f, halfHeight + 1.0f, Assets.logoDotC);

		batch.endBatch();

		gl.glColor4f(1, 1, 1, 1);

		// The Yes/No buttons appear only once the fade is past 1.0, which is later than the
		// overlay starts fading in.
		if (distText > 1.0f)
		{
			//draw yes/no buttons
			batch.beginBatch(Assets.uiTexture);

			float distOffset;
			Slot slot;

			slot = board.regions[optionLeftSprite];
			// A pressed button is drawn 3 units down and right with the pressed sprite, which
			// makes it look pushed in.
			distOffset = slot.pressed ? 3.0f:0.0f;
			batch.draw(slot.x + distOffset, slot.y+distOffset, Assets.uiRegions[slot.pressed ? 39:38]);


			slot = board.regions[nextArrow];
			distOffset = slot.pressed ? 3.0f:0.0f;

            batch.draw(slot.x + distOffset, slot.y + distOffset,  Assets.uiRegions[slot.pressed ?39:38]);

			batch.endBatch();
		}



		//slide in the more-apps rows
		final float topBottomBase = -600.0f;
		final float topBottomLimit = 600.0f;

		// Each step moves the value a fraction (bounceSpeed * 8) of its distance toward 600, plus
		// 0.01. For example, at 0 with bounceSpeed 0.01 it becomes 48. The clamp stops it from
		// going past 600.
		animValues[0] -= (topBottomBase + animValues[0]) * bounceSpeed * 8 + 0.01f;

		if (animValues[0] > topBottomLimit)
			animValues[0] = topBottomLimit;

		// The rows are staggered. The second row starts moving only after the first passes 500,
		// and the third only after the second does.
		if (animValues[0] > 500.0f)
		{
			animValues[1] -= (topBottomBase + animValues[1]) * bounceSpeed * 8 + 0.01f;

			if (animValues[1] > topBottomLimit)
				animValues[1] = topBottomLimit;
		}

		if (animValues[1] > 500.0f)
		{
			animValues[2] -= (topBottomBase + animValues[2]) * bounceSpeed * 8 + 0.01f;

			if (animValues[2] > topBottomLimit)
				animValues[2] = topBottomLimit;
		}
			
		//find the highlighted app tile (index 0~8)
		int highlighted = -1;
		int highlightC, highlightLt;
		int iter;

		if (board.regions[boardFrame].pressed)
		{
			// The touch is shifted by 225 and divided into 150-unit cells. For example, touchX -75
			// gives 150 / 150 = 1, so column 1.
			float selectedX = board.regions[boardFrame].touchX + 225f;
			float selectedY = board.regions[boardFrame].touchY + 225f;
			
			selectedX /= 150f;
			selectedY /= 150f;
			
			highlightC = (int) selectedX;
			// The column and row are clamped to 0..3 before they are combined as column + 3 * row.
			highlightC = (highlightC < 0) ? 0:highlightC;
		 	highlightC = (highlightC > 3) ? 3:highlightC;

		 	highlightLt = (int) selectedY;
			highlightLt = (highlightLt < 0) ? 0:highlightLt;
			highlightLt = (highlightLt > 3) ? 3:highlightLt;

		 	highlighted = highlightC + 3 * highlightLt;
		}

		

		//draw app icons
		batch.beginBatch(Assets.logoTexture);

		for (iter = 0; iter < 3; iter++)
		{
			// The highlighted tile and its label are nudged 3 units, the same press feedback the
			// buttons use.
			float logoOffset = (highlighted == iter) ? 3f:0f;
			
			int letterIndex = deck.get(iter).first;
			// The letter index is clamped to 1..length-1, so entry 0 of logoLetters is never drawn
			// and an out-of-range deck value cannot overflow the array.
			letterIndex = (letterIndex < 1) ? 1:letterIndex;
			letterIndex = (letterIndex >= Assets.logoLetters.length) ? (Assets.logoLetters.length-1):letterIndex;
			
			// Portrait draws the tiles at 0.8 scale with tighter row offsets. Each row's Y
			// subtracts its animValues entry, so the row slides up as that value grows.
			if (landscape)
			{
				batch.draw(-140 + iter*140  + logoOffset,
						(100 + 300) - animValues[0] + logoOffset, Assets.logoLetters[letterIndex]);
			}
			else
			{
				batch.drawScaled(-140 + iter*140 + logoOffset,
						(70 + 360) - animValues[0] + logoOffset, 0.8f, 0.8f, Assets.logoLetters[letterIndex]);
			}

			logoOffset = (highlighted == iter+3) ? 3f:0f;
			
			letterIndex = deck.get(iter+3).first;
			letterIndex = (letterIndex < 1) ? 1:letterIndex;
			letterIndex = (letterIndex >= Assets.logoLetters.length) ? (Assets.logoLetters.length-1):letterIndex;

			if (landscape)
			{
				batch.draw(-140 + iter*140 + logoOffset,
						(250 + 300) - animValues[1] + logoOffset, Assets.logoLetters[letterIndex]);
			}
			else
			{
				batch.drawScaled(-140 + iter*140 + logoOffset,
						(110 + 430) - animValues[1] + logoOffset, 0.8f, 0.8f, Assets.logoLetters[letterIndex]);
			}

			logoOffset = (highlighted == iter+6) ? 3f:0f;
			
			letterIndex = deck.get(iter+6).first;

			letterIndex = (letterIndex < 1) ? 1:letterIndex;
			letterIndex = (letterIndex >= Assets.logoLetters.length) ? (Assets.logoLetters.length-1):letterIndex;

			if (landscape)
			{
			
				batch.draw(-140 + iter*140 + logoOffset,
						(400 + 300) - animValues[2] + logoOffset, Assets.logoLetters[letterIndex]);
			}
			else
			{
				batch.drawScaled(-140 + iter*140 + logoOffset,
						(180 + 470) - animValues[2] + logoOffset, 0.8f, 0.8f, Assets.logoLetters[letterIndex]);
			}
				
		}
		
		batch.endBatch();

		// The heading follows the first row's animation, so it slides in together with that row.
		textBatch.drawCentered(0, 312 - animValues[0], "More Apps");
		
		for (iter = 0; iter < 3; iter++)
		{
			float textOffset = (highlighted == iter) ? 3f:0f;

			String deckIter = deck.get(iter).second;

			if (landscape)
			{
				// The labels sit 50 units above their icons in landscape and 40 in portrait. Each
				// uses the same row animation value as its icon.
				textBatch.drawText(-140 + iter*140 + textOffset,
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

			deckIter = deck.get(iter+3).second;

			if (landscape)
			{
				textBatch.drawText(-140 + iter*140 + textOffset,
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

			deckIter = deck.get(iter+6).second;

			if (landscape)
			{
				textBatch.drawText(-140 + iter*140 + textOffset,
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
			
			if (landscape)
			{
				textBatch.drawCentered(0, 215, activity.getString(R.string.AreYouSureToExit));
			}
			else
			{
				textBatch.drawCentered(0, 130, activity.getString(R.string.AreYouSureToExit));
			}
			
			// The Yes/No labels get a tint, and the colour is reset to white afterwards so later
			// drawing is not affected.
			gl.glColor4f(0.96862745f, 0.95686275f, 0.93333334f, 1);

			distOffset = board.regions[optionLeftSprite].pressed ? 3.0f:0.0f;
			textBatch.drawCentered(board.regions[optionLeftSprite].x
					+ distOffset, board.regions[optionLeftSprite].y
					+ distOffset,
					"Yes");

			distOffset = board.regions[nextArrow].pressed ? 3.0f:0.0f;
			textBatch.drawCentered(board.regions[nextArrow].x + distOffset, board.regions[nextArrow].y
					+ distOffset,
					"No");


			gl.glColor4f(1, 1, 1, 1);
		}
		
	}
		

}
