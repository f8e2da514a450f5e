package com.obvora.drsolitaire;

import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.View;

import com.obvora.drsolitaire.core.Card;
import com.obvora.drsolitaire.core.HitRegionPool;
import com.obvora.drsolitaire.core.Slot;

import framework.game.engine.gl.SpriteBatcher;
import framework.game.engine.gl.TextRenderer;
import framework.game.engine.screen.GLScreen;

import javax.microedition.khronos.opengles.GL10;

public class SolitaireScreen extends GLScreen implements View.OnTouchListener, GestureDetector.OnGestureListener {

	boolean enabled;
	SolitaireGame game;
	boolean visible;
	float touchY;
	boolean autoPlay;
	StringBuffer logBuffer;

	// slot regions
	private int menuButtonIdH;
	private int menuButtonIdI;
	private int cardBackC;
	private int cardBackD;
	private int cardBackE;

	int score;
	int tickCounter;
	String[] labels2;
	String message;
	String hintText;
	int[] columnOffsets;
	String statusText;
	boolean inMotion;
	boolean hasExtra;
	private int animId;
	float[] numStats;
	float bounce2;
	float dragLimit;
	float moveTargetX;
	private int layerHeight;
	boolean isPending;
	boolean pressed;
	boolean boardLocked;
	private int foundationButtonId;
	private int menuSlotR;
	private int hintButtonId;
	int leftIndex;
	private int newGameButtonId;
	private int optionsButtonId;
	float scrollY;
	private int exitButtonId;
	float screenWidth;
	boolean connected;
	float screenHeight;
	boolean busy;
	float offsetY;
	HitRegionPool board;
	SpriteBatcher batch;
	float fallSpeed;
	float halfWidth;
	float fadeAlpha;
	float halfHeight;
	TextRenderer textBatch;

	private void drawOptions() {
		// fadeAlpha scales a whole-screen vertical offset that slides the panel. At fadeAlpha =
		// 0.5 on a 800-high screen, everything moves down 400.
		float upShift = fadeAlpha*screenHeight;
		GL10 gl = Display.getGL();
		Resources r=context.getResources();
		// The scroll is clamped to the range from offsetY to 0, so offsetY must be at most 0. The
		// slide offset is added only after the clamp, so sliding never changes the scroll limits.
		float shift = scrollY;
		if(shift<offsetY) shift = offsetY;
		else if(shift>0f) shift = 0f;
		shift += upShift;

		float y=-halfHeight+230f+shift;
		float x=-halfWidth+50f;
		float x2=-halfWidth+60f;
		drawBackground(GameAssets.optionTexture, 1, upShift);

		// separator lines
		batch.drawSprite(x, -halfHeight +120f +shift, 0.7f, 0.7f, GameAssets.uiIcons[10]);
		batch.drawSprite(0.f, -halfHeight +160f +shift, 20f, 1f, GameAssets.uiIcons[3]);
		batch.drawSprite(x, y+105f, 2f, 25f, GameAssets.uiIcons[1]);
		batch.drawSprite(x, y+175f, 2f, 25f, GameAssets.uiIcons[1]);
		// y already contains shift, which contains upShift, so upShift is counted twice on this
		// line.
		batch.drawSprite(x, y+upShift, 2f, 42f, GameAssets.uiIcons[1]);

		Slot soundButton= board.regions[foundationButtonId];
		batch.drawSprite(x, soundButton.y -80f +upShift, 0.7f, 0.7f, GameAssets.uiIcons[2]);
		batch.drawSprite(0.f, soundButton.y -40f +upShift, 20f, 1f, GameAssets.uiIcons[3]);
		batch.drawSprite(x, soundButton.y +upShift, 2f, 15f, GameAssets.uiIcons[1]);

		soundButton= board.regions[menuSlotR];
		batch.drawSprite(x, soundButton.y +upShift, 2f, 15f, GameAssets.uiIcons[1]);

		soundButton= board.regions[menuButtonIdH];
		batch.drawSprite(x, soundButton.y -80f +upShift, 0.7f, 0.7f, GameAssets.uiIcons[7]);
		batch.drawSprite(0.f, soundButton.y -40f +upShift, 20f, 1f, GameAssets.uiIcons[3]);

		soundButton= board.regions[menuButtonIdH];
		batch.drawSprite(x, soundButton.y +upShift, 2f, 15f, GameAssets.uiIcons[1]);

		soundButton= board.regions[menuButtonIdI];
		batch.drawSprite(x, soundButton.y +upShift, 2f, 15f, GameAssets.uiIcons[1]);

		if(!autoPlay) {
			soundButton = board.regions[cardBackC];
			batch.drawSprite(x, soundButton.y -80f +upShift, 0.7f, 0.7f, GameAssets.uiIcons[14]);
			batch.drawSprite(0.f, soundButton.y -40f +upShift, 20f, 1f, GameAssets.uiIcons[3]);

			soundButton = board.regions[cardBackC];
			batch.drawSprite(x, soundButton.y +upShift, 2f, 15f, GameAssets.uiIcons[1]);
			soundButton = board.regions[cardBackD];
			batch.drawSprite(x, soundButton.y +upShift, 2f, 15f, GameAssets.uiIcons[1]);
			soundButton = board.regions[cardBackE];
			batch.drawSprite(x, soundButton.y +upShift, 2f, 15f, GameAssets.uiIcons[1]);
		}

		// Icons of the profile buttons
		Slot levelSlot= board.regions[optionsButtonId];
		if(levelSlot.active) {
			float s= levelSlot.pressed?3f:0f;
			batch.drawSprite(levelSlot.x +s, levelSlot.y +upShift +s,
					0.5f, 0.5f, GameAssets.uiIcons[12]);
		}
		levelSlot= board.regions[newGameButtonId];
		if(levelSlot.active) {
			float s= levelSlot.pressed?3f:0f;
			batch.drawSprite(levelSlot.x +s, levelSlot.y +upShift +s,
					0.5f, 0.5f, GameAssets.uiIcons[12]);
		}
		levelSlot= board.regions[exitButtonId];
		if(levelSlot.active) {
			float s= levelSlot.pressed?3f:0f;
			batch.drawSprite(levelSlot.x +s, levelSlot.y +upShift +s,
					0.5f, 0.5f, GameAssets.uiIcons[11]);
		}
		levelSlot= board.regions[hintButtonId];
		if(levelSlot.active) {
			float s= levelSlot.pressed?3f:0f;
			batch.drawSprite(levelSlot.x +s, levelSlot.y +upShift +s,
					0.5f, 0.5f, GameAssets.uiIcons[13]);
		}

		// Profile icons use the option texture that drawBackground is expected to leave bound. The
		// batch must end before switching to the world texture.
		batch.endBatch();

		// Icon beside the level name
		batch.beginBatch(GameAssets.worldTexture);
		batch.drawSpriteAligned(-halfWidth + 60f, y-30f, 0.6f, 0.6f, 1,
				GameAssets.worldTiles[game.currentStats.bestMoves]);
		batch.endBatch();

		gl.glColor4f(0.91764706f, 0.91764706f, 0.91764706f, 1f);
		int rate=GameActivity.gameState.getRating();
		textBatch.drawText(-halfWidth + 95f, y-30f, labels2[getLevel(rate)],
				1, 22);

		logBuffer.setLength(0);
		// The rating is shown divided by 10 using integer division, so a rating of 1234 displays
		// as 123.
		logBuffer.append(r.getString(R.string.Rating)).append(" ").append(rate/10);
		textBatch.drawText(-halfWidth + 60f, y + 2f, logBuffer.toString(),
				1, 22);
		textBatch.drawText(-halfWidth + 60f, y + 32f, game.currentStats.name,
				1, 22);
		gl.glColor4f(0.84705883f, 0.6627451f, 0.33333334f, 1f);
		// Fake bold is a shared paint setting, so each bold run turns it back off before normal
		// text is drawn.
		textBatch.paint.setFakeBoldText(true);
		textBatch.drawText(-halfWidth + 60f, y + 90f, r.getString(R.string.LatestStats),
				1, 22);
		textBatch.drawText(-halfWidth + 60f, y + 160f, r.getString(R.string.OverallStats),
				1, 22);
		textBatch.paint.setFakeBoldText(false);
		gl.glColor4f(1f, 1f, 1f, 1f);
		textBatch.drawText(-halfWidth + 60f, y + 120f, game.currentStats.recordText,
				1, game.currentStats.textSize);
		textBatch.drawText(-halfWidth + 60f, y + 190f, game.currentStats.totalText,
				1, game.currentStats.textSize);

		levelSlot= board.regions[optionsButtonId];
		if(levelSlot.active)
			textBatch.drawText(levelSlot.x + (levelSlot.pressed?3f:0f),
					levelSlot.y +upShift + (levelSlot.pressed?3f:0f) +45f,
					r.getString(R.string.SignIn),
					0, 18);
		levelSlot= board.regions[newGameButtonId];
		if(levelSlot.active)
			textBatch.drawText(levelSlot.x + (levelSlot.pressed?3f:0f),
					levelSlot.y +upShift + (levelSlot.pressed?3f:0f) +45f,
					r.getString(R.string.SignOut),
					0, 18);
		levelSlot= board.regions[exitButtonId];
		if(levelSlot.active)
			textBatch.drawText(levelSlot.x + (levelSlot.pressed?3f:0f),
					levelSlot.y +upShift + (levelSlot.pressed?3f:0f) +45f,
					r.getString(R.string.ResetStats),
					0, 18);
		levelSlot= board.regions[hintButtonId];
		if(levelSlot.active)
			textBatch.drawText(levelSlot.x + (levelSlot.pressed?3f:0f),
					levelSlot.y +upShift + (levelSlot.pressed?3f:0f) +45f,
					r.getString(R.string.MoreApps),
					0, 18);

		gl.glColor4f(0.91764706f, 0.91764706f, 0.91764706f, 1f);
		textBatch.paint.setFakeBoldText(true);
		textBatch.drawText(-halfWidth + 80f, -halfHeight + 120f + shift, "Profile",
				1, 27);
		soundButton= board.regions[foundationButtonId];
		textBatch.drawText(-halfWidth + 80f, soundButton.y -80f +upShift, "Sound",
				1, 27);
		soundButton= board.regions[menuButtonIdH];
		textBatch.drawText(-halfWidth + 80f, soundButton.y -80f +upShift, "Draw",
				1, 27);
		if(!autoPlay) {
			soundButton = board.regions[cardBackC];
			textBatch.drawText(-halfWidth + 80f, soundButton.y - 80f + upShift, "Orientation",
					1, 27);
		}
		textBatch.paint.setFakeBoldText(false);
		soundButton= board.regions[foundationButtonId];
		textBatch.drawText(x2, soundButton.y +upShift, "Music",
				1, 27);
		soundButton= board.regions[menuSlotR];
		textBatch.drawText(x2, soundButton.y +upShift, "Effect",
				1, 27);
		soundButton= board.regions[menuButtonIdH];
		textBatch.drawText(-halfWidth + 60f, soundButton.y +upShift, "1 Card",
				1, 27);
		soundButton= board.regions[menuButtonIdI];
		textBatch.drawText(-halfWidth + 60f, soundButton.y +upShift, "3 Card",
				1, 27);
		if(!autoPlay) {
			soundButton = board.regions[cardBackC];
			textBatch.drawText(x2, soundButton.y + upShift, "Auto",
					1, 27);
			soundButton = board.regions[cardBackD];
			textBatch.drawText(x2, soundButton.y + upShift, "Portrait",
					1, 27);
			soundButton = board.regions[cardBackE];
			textBatch.drawText(x2, soundButton.y + upShift, "Landscape",
					1, 27);
		}
		gl.glColor4f(1f, 1f, 1f, 1f);

		batch.beginBatch(GameAssets.optionTexture);
		soundButton= board.regions[menuSlotR];
		batch.drawSprite(halfWidth - 60f, soundButton.y +upShift, 0.7f, 0.7f, GameAssets.uiIcons[4]);
		soundButton= board.regions[foundationButtonId];
		batch.drawSprite(halfWidth - 60f, soundButton.y +upShift, 0.7f, 0.7f, GameAssets.uiIcons[4]);
		batch.endBatch();

		textBatch.paint.setFakeBoldText(true);
		gl.glColor4f(0.84705883f, 0.6627451f, 0.33333334f, 1f);
		soundButton= board.regions[foundationButtonId];
		textBatch.drawText(halfWidth - 78f, soundButton.y +upShift, "ON", 0, 14);
		soundButton= board.regions[menuSlotR];
		textBatch.drawText(halfWidth - 78f, soundButton.y +upShift, "ON", 0, 14);

		gl.glColor4f(0.23529412f, 0.25490198f, 0.30980393f, 1f);
		soundButton= board.regions[foundationButtonId];
		textBatch.drawText(halfWidth - 42f, soundButton.y +upShift, "OFF", 0, 14);
		soundButton= board.regions[menuSlotR];
		textBatch.drawText(halfWidth - 42f, soundButton.y +upShift, "OFF", 0, 14);
		gl.glColor4f(1f, 1f, 1f, 1f);
		textBatch.paint.setFakeBoldText(false);

		batch.beginBatch(GameAssets.optionTexture);
		soundButton= board.regions[foundationButtonId];
		// dragLimit and moveTargetX slide the toggle knobs between the ON and OFF labels. A value
		// of 0 sits at -82, and 1 sits at -38.
		batch.drawSprite(halfWidth - 82f +dragLimit*44f, soundButton.y +upShift,
				0.7f, 0.7f,
				GameAssets.uiIcons[GameActivity.gameState.soundOn?5:6]);
		soundButton= board.regions[menuSlotR];
		batch.drawSprite(halfWidth - 82f +moveTargetX*44f, soundButton.y +upShift,
				0.7f, 0.7f,
				GameAssets.uiIcons[GameActivity.gameState.effectOn?5:6]);
		batch.drawSprite(halfWidth - 70f, -halfHeight+ 800f+shift,
				0.7f, 0.7f,
				GameAssets.uiIcons[GameActivity.gameState.hapticOn?8:9]);
		// Both haptic rows read hapticOn with opposite icons, so exactly one of them always shows
		// as selected.
		batch.drawSprite(halfWidth - 70f, -halfHeight+ 860f+shift,
				0.7f, 0.7f,
				GameAssets.uiIcons[GameActivity.gameState.hapticOn?9:8]);
		if(!autoPlay) {
			soundButton = board.regions[cardBackC];
			batch.drawSprite(halfWidth - 70f, soundButton.y + upShift,
					0.7f, 0.7f,
					GameAssets.uiIcons[GameActivity.gameState.orientation == 0 ? 9 : 8]);
			soundButton = board.regions[cardBackD];
			batch.drawSprite(halfWidth - 70f, soundButton.y + upShift,
					0.7f, 0.7f,
					GameAssets.uiIcons[GameActivity.gameState.orientation == 1 ? 9 : 8]);
			soundButton = board.regions[cardBackE];
			batch.drawSprite(halfWidth - 70f, soundButton.y + upShift,
					0.7f, 0.7f,
					GameAssets.uiIcons[GameActivity.gameState.orientation == 2 ? 9 : 8]);
		}
		// Title bar
		batch.drawSprite(0, -halfHeight + 30f + upShift, halfWidth+1f, 35f, GameAssets.uiIcons[1]);
		batch.drawSprite(-halfWidth + 40f, -halfHeight + 32f + upShift, 0.7f, 0.7f, GameAssets.uiIcons[0]);
		batch.endBatch();

		batch.beginBatch(GameAssets.uiTexture);
		batch.drawSprite(halfWidth - 50f, -halfHeight + 32f + upShift, 0.7f, 0.7f, GameAssets.uiRegions[9]);
		batch.endBatch();

		gl.glColor4f(0.91764706f, 0.91764706f, 0.91764706f, 1f);
		textBatch.paint.setFakeBoldText(true);
		textBatch.drawText(-halfWidth + 70f, -halfHeight + 32f + upShift, "Option",
				1, 34);
		textBatch.paint.setFakeBoldText(false);
		gl.glColor4f(1f, 1f, 1f, 1f);
	}

	private float getCardY(Slot column, boolean compressed,
						   int i, int j){
		float y=column.y;
		// Only cards after the first in a column are offset. The step is 8.1 when compressed and
		// 27 otherwise, measured from the bottom of the column's region minus 40.
		if(j-1>=0){
			int nDisp=game.getColumnTop(i)-1;
			float advance=compressed?8.1f:27f;
			if(nDisp-1>=0)
				y = column.y +column.height -40f +advance;
			else if(nDisp==0)
				y = column.y +advance;
		}
		return y;
	}

	private float getStackCardY(Slot column,
								int col, int n){
		float y;
		if(n-1<0)
			y = column.y +column.height -40f;
		else {
			// A face-up card below widens the step to 27, while a face-down one keeps it at 8.1.
			// When n is 0, the card sits at the column's base.
			float advance=game.tableau[col][n-1].flipped?
					27f:8.1f;
			y = column.y +column.height -40f + advance;
		}
		return y;
	}

	void replayMoves(int stepCount) {
		// Replay starts from a restarted deal and re-applies the first stepCount entries. Each
		// call passes false as its last argument, so replayed moves follow a different path from
		// live moves.
		game.restart();
		MoveLog log=game.moveLog;
		for(int i=0; i<stepCount; ++i){
			int packed=log.entries[i];
			int from=-1, to=-1, from0=-1;

			// each entry packs two pile codes and a card index into one int
			to=packed/10000000 -1;
			from=packed%10000000/100000;
			from0=packed%100000/1000 -1;

			// A "to" below 7 is a foundation and 7 to 14 is a tableau column. The value 16 replays
			// a stock draw, and any other value, 15 or 17 and up, replays a move out of the waste.
			if(to<15){
				if (to>=7) {
					game.selectTableau(to-7, from0);
					if(from<=3) game.moveSelectedToFoundation(from, false);
					else game.moveSelectedToColumn(from-7, false);
					game.clearSelection();
				} else {
					if(from>=7) {
						int column=from-7;
						// This branch sets the drag source from to-7 even though "to" is below 7
						// here. Only "from" at 7 or above is replayed, and entries whose "from"
						// names another foundation are skipped.
						game.setDragSource(to-7, from0);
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
		// The log is cut to the replayed length, so entries past stepCount are dropped on the next
		// append. A negative count runs no loop iterations and is clamped to an empty log here.
		game.moveLog.size=stepCount;
		if(stepCount<0) game.moveLog.size=0;
	}

	public void saveGameState(){
		// The copy is always 700 entries, so both logs must hold at least 700 ints whatever the
		// current size is. Only "size" tells how many of them are valid.
		System.arraycopy(game.moveLog.entries, 0,
				GameActivity.gameState.moveLog.entries, 0,
				700);
		GameActivity.gameState.moveLog.size=game.moveLog.size;
		// The time bank is truncated to a whole int when it is stored.
		GameActivity.gameState.moveLog.startMove= (int) game.currentStats.timeBank;
		GameActivity.gameState.moveLog.lastValue=game.moves;
		int bufSize=game.shuffleBuffer.size();
		// The shuffle order is stored as card values, each followed by a comma, so "3,41," has a
		// trailing separator. An empty buffer leaves an empty string.
		GameActivity.gameState.moveLog.label="";
		for (int i = 0; i < bufSize; ++i) {
			Card card=game.shuffleBuffer.get(i);
			GameActivity.gameState.moveLog.label+= (int)card.value+",";
		}
	}

	public void applyGameResult(boolean win){
		// Nothing happens unless the game is replaying.
		if(!game.replaying) return;
		if(!win){
			// On a loss, the cards now on the four foundations are compared with the stored count.
			// When the count is equal, the method returns before score is set.
			int foundation=0;
			for(int i=0; i<4; ++i)
				foundation+=game.getFoundationCount(i);
			int gp=game.currentStats.gamesPlayed;
			// The count grew, so the board locks while the tick animation counts up to the new
			// total.
			if(gp<foundation){
				game.currentStats.gamesPlayed=foundation;

				isPending=true;
				boardLocked=true;
				tickCounter=foundation;
				bounce2=0f;
			} else if(gp>foundation){
				// The count shrank, so the old value is kept in leftIndex, the board stays
				// unlocked, and the stored count is lowered.
				leftIndex=gp;
				game.currentStats.gamesPlayed=foundation;

				isPending = true;
				boardLocked = false;
				tickCounter = foundation;
				bounce2 = 0f;
			} else return;
		} else{
			// A win always counts all 52 cards.
			tickCounter=52;
			bounce2 = 0f;
		}
		score=1;
	}
}
