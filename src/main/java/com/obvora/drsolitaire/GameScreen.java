package com.obvora.drsolitaire;

import android.util.Log;
import android.view.GestureDetector;
import android.view.View;

import engine.core.base.gfx.Graphics;
import engine.core.base.screen.Screen;

import com.obvora.drsolitaire.core.Card;
import com.obvora.drsolitaire.objects.HintMove;
import com.obvora.drsolitaire.objects.HitRegion;
import com.obvora.drsolitaire.core.HitRegionPool;
import com.obvora.drsolitaire.core.MoveAnimation;

/**
 * Solitaire play screen: each frame animates the fades, the score and the shake, and turns touches
 * on stock, waste, foundations and tableau into moves. Pile numbers are 0-3 for foundations, 7-13
 * for tableau columns (column + 7), 15 for the waste and 16 for the stock.
 */
public class GameScreen extends Screen implements View.OnTouchListener, GestureDetector.OnGestureListener {
	float touchX;
	SolitaireGame game;
	float touchY;
	SolitaireGame gameBackup;
	boolean autoPlay;
	float tableauGrabX;
	private int undoButtonId;
	float tableauGrabY;
	private int hintButtonId;
	float foundationGrabX;
	float foundationGrabY;
	int[] foundationIds;
	float wasteGrabX;
	int[] tableauIds;
	float wasteGrabY;
	int stockId;
	float shakeOffset;
	int wasteId;
	float shakeTime;
	float[][] cardOffsets;
	float hintTime;
	MoveAnimation dragPile;
	int shakePile;
	MoveAnimation animPile;
	int shakeIndex;
	boolean shaking;
	boolean autoUndoing;
	boolean undoRequested;
	boolean noMovesLeft;
	boolean hintRequested;
	HintMove[] hintMoves;
	boolean hintShowing;
	int hintCount;
	boolean autoCompleteReady;
	int hintIndex;
	boolean autoCompleteDone;
	boolean dragging;
	boolean boardActive;
	int currentState;
	int focusIndex;
	boolean fadingOut;
	int gameMode;
	String[] labels;
	String scoreText;
	int targetScore;
	float deltaTime;
	String timeText;
	float frameDelta;
	String movesText;
	boolean gameOverShown;
	boolean paused;
	private int selectedMenu;
	float menuAlpha;
	boolean showTime;
	float elapsedTime;
	boolean showScore;
	float scrollY;
	private int selectedOption;
	float[] positions;
	boolean showMoves;
	float foundationCountTime;
	boolean soundOn;
	float scoreAnimTime;
	boolean musicOn;
	boolean vibrationOn;
	boolean leftHanded;
	float menuOffset;
	boolean landscape;
	float alpha;
	boolean foundationCountChanged;
	boolean menuOpen;
	boolean scoreAdjusting;
	boolean dialogOpen;
	boolean scoreIncreasing;
	int previousScore;
	boolean statsOpen;
	float dialogAlpha;
	boolean settingsOpen;
	float popScale;
	boolean helpOpen;
	HitRegionPool hitRegions;
	Graphics graphics;
	float scrollX;

	/**
	 * Runs once per frame. Presses start a drag selection and later consumes finish it. A
	 * selection still set after the piles are checked is dropped, so at most one source is held
	 * between frames.
	 */
	private void updateFrame() {
		// Fade in or out
		if (fadingOut) {
			float alpha = this.alpha;
			// The 0.001 added to the eased step makes the fade reach its bound in finite time.
			// With alpha 0.5 and frameDelta 0.016, the step is 0.5 - (0.16 + 0.001) = 0.339.
			if ((this.alpha = alpha - (20.0F * alpha * frameDelta + 0.001F)) < 0.0F) {
				this.alpha = 0.0F;
			}
		} else {
			float alpha = this.alpha;
			if ((this.alpha = alpha + ((1.0F - alpha) * 20.0F * frameDelta + 0.001F)) > 1.0F) {
				this.alpha = 1.0F;
			}
		}

		// Step the shown score towards its target
		if (!scoreAdjusting) {
			Counter score = game.scoreCounter;
			int shown = score.value;
			int target = this.targetScore;
			// A rising score counts up by one per frame until it reaches the target. A falling
			// score jumps straight to the target, and the old value is kept in previousScore for
			// the decrease animation.
			if (shown < target) {
				scoreAnimTime = 0.0F;
				scoreAdjusting = true;
				scoreIncreasing = true;
				if ((score.value = shown + 1) > target) {
					score.value = target;
				}
			} else if (shown > target) {
				scoreAnimTime = 0.0F;
				scoreAdjusting = true;
				scoreIncreasing = false;
				previousScore = shown;
				score.value = target;
			}
		}

		// While auto-complete runs, the foundation counter rises by one per frame, capped at 52
		// cards, but not while a card is in flight.
		if (autoCompleteReady && !dragPile.active) {
			Counter cards = game.foundationCounter;
			int shown = cards.value;
			if (shown < 52) {
				int next = cards.value = shown + 1;
				foundationCountChanged = true;
				foundationCountTime = 0.0F;
				if (next > 52) {
					cards.value = 52;
				}
			}
		}

		float scale = this.popScale;
		// Pop scale eases towards 1.2 and is clamped there. The +0.01 keeps it from creeping
		// forever.
		if ((this.popScale = scale + ((1.2F - scale) * frameDelta * 10.0F + 0.01F)) > 1.2F) {
			this.popScale = 1.2F;
		}
		elapsedTime += deltaTime;
		if (!boardActive) {
			return;
		}
		// The move count from before this frame is saved so an unused drag can be rolled back
		// without counting as a move.
		int savedMoves = game.moveCounter.base;

		// Stock tapped: queue cards to draw
		if (hitRegions.consume(stockId, false)) {
			stopFlip();
			if (isBoardClear()) {
				// A new draw is queued only when no draws are pending, so repeated taps during a
				// three-card draw do not stack. With an empty stock the tap calls drawCard(true)
				// and the frame ends.
				if (game.pendingDraws == 0) {
					if (game.stockCount == 0) {
						game.drawCard(true);
						return;
					}
					if (GameActivity.options.drawThree && !game.replaying) {
						// During replay a single card is drawn even in draw-three mode.
						game.pendingDraws = game.stockAndWaste.size() > 0 ? 3 : 0;
					} else {
						game.pendingDraws = game.stockAndWaste.size() > 0 ? 1 : 0;
					}
				}
			}
		}

		// Deal one queued card from stock to waste
		if (game.pendingDraws > 0 && !dragPile.active) {
			game.cycleStock(true, false);
			drawStock();
			int card = game.getWasteCount() - 1;
			if (card >= 0) {
				dragPile.reset();
				dragPile.cards.add(game.stockAndWaste.get(card));
				HitRegion startRegion = hitRegions.regions[stockId];
				HitRegion endRegion = hitRegions.regions[wasteId];
				dragPile.start(startRegion.x, startRegion.y, endRegion.x, endRegion.y, 16);
				// The move is counted once, when the last queued card of the draw has been dealt,
				// not once per card.
				if (--game.pendingDraws <= 0) {
					game.pendingDraws = 0;
					game.incrementMoves();
				}
			}
			checkAutoComplete();
			if (autoCompleteDone) {
				applyGameResult(true);
			}
			// In draw-three mode, any draws still queued are dropped once the stock runs out.
			if (GameActivity.options.drawThree && game.stockCount == 0) {
				game.pendingDraws = 0;
			}
		}

		// Waste pile
		HitRegion waste = hitRegions.regions[wasteId];
		if (waste.pressed) {
			stopFlip();
			if (isBoardClear()) {
				// Grabbing the waste top is refused while any other selection exists or a draw is
				// still being dealt.
				if (!game.hasSelection && !game.hasDragSource && !game.hasWasteSelection && game.pendingDraws == 0) {
					int card = game.getWasteCount() - 1;
					if (card >= 0) {
						wasteGrabX = waste.centerX;
						wasteGrabY = waste.centerY;
						game.selectWaste(card);
						dragPile.reset();
						dragPile.cards.add(game.stockAndWaste.get(card));
					}
				}
			}
		} else if (hitRegions.consume(wasteId, false) && isBoardClear()) {
			if (game.hasWasteSelection) {
				int target = game.autoMoveWaste();
				// The auto-move results pack a location as pile * 100 + index, so 305 means pile
				// 3, index 5. The value -1 means no legal move, and it is checked before the
				// division so it is not read as pile 0.
				int foundation = target / 100;
				if (target == -1) {
					foundation = -1;
				}
				if (foundation == -1) {
					int slot = game.autoMoveWasteToColumn();
					int column = slot / 100;
					int row = slot % 100;
					if (slot != -1) {
						HitRegion endRegion = hitRegions.regions[tableauIds[column]];
						float endY = getStackCardY(endRegion, column, row);
						dragPile.start(touchX - wasteGrabX, touchY - wasteGrabY, endRegion.x, endY, 27);
						HitRegion stock = hitRegions.regions[stockId];
						HitRegion wasteRegion = hitRegions.regions[wasteId];
						animPile.start(stock.x, stock.y, wasteRegion.x, wasteRegion.y, 17);
					} else {
						// No legal target: a sound plays and the waste pile (15) shakes.
						GameAssets.playSoundAtVolume(9, 0.4F);
						shakeTime = 0.0F;
						shaking = true;
						shakePile = 15;
					}
				} else {
					HitRegion endRegion = hitRegions.regions[foundationIds[foundation]];
					dragPile.start(touchX - wasteGrabX, touchY - wasteGrabY, endRegion.x, endRegion.y, 24);
					HitRegion stock = hitRegions.regions[stockId];
					HitRegion wasteRegion = hitRegions.regions[wasteId];
					animPile.start(stock.x, stock.y, wasteRegion.x, wasteRegion.y, 17);
				}
				// With auto play, select the stock again once the waste is empty
				if (autoPlay && game.getWasteCount() == 0) {
					selectCard(stockId);
				}
			}
		}

		// Foundations
		for (int i = 0; i < 4; i++) {
			HitRegion region = hitRegions.regions[foundationIds[i]];
			if (region.pressed) {
				stopFlip();
				if (isBoardClear()) {
					// The loop stops if a selection is already held, so a second grab cannot start
					// on top of it.
					if (game.hasSelection || game.hasDragSource || game.hasWasteSelection) {
						break;
					}
					int top = game.getFoundationCount(i) - 1;
					if (top >= 0) {
						foundationGrabX = region.centerX;
						foundationGrabY = region.centerY;
						game.selectFoundation(i, top);
						dragPile.reset();
						dragPile.startX = touchX - foundationGrabX;
						dragPile.startY = touchY - foundationGrabY;
						dragPile.cards.add(game.foundations[i][top]);
						break;
					}
				}
			} else if (hitRegions.consume(foundationIds[i], false) && isBoardClear()) {
				if (game.hasWasteSelection) {
					if (game.moveWasteTo(i) != -1) {
						break;
					}
				} else if (game.hasDragSource) {
					int slot = game.autoMoveFoundation(i);
					int column = slot / 100;
					int row = slot % 100;
					if (slot != -1) {
						HitRegion endRegion = hitRegions.regions[tableauIds[column]];
						float endY = getStackCardY(endRegion, column, row);
						// A foundation card dragged onto its own foundation is sent to the first
						// column that accepts it, and it flies from where it currently is.
						dragPile.startFromCurrent(endRegion.x, endY, 47);
					} else {
						GameAssets.playSoundAtVolume(9, 0.4F);
						shakeTime = 0.0F;
						shaking = true;
						shakePile = game.dragRow;
						shakeIndex = game.dragCol;
					}
				} else if (game.hasSelection && game.moveSelectedTo(i) != -1) {
					break;
				}
			}
		}

		// Tableau columns
		for (int i = 0; i < 7; i++) {
			HitRegion region = hitRegions.regions[tableauIds[i]];
			if (region.pressed) {
				stopFlip();
				if (isBoardClear()) {
					if (!game.hasSelection && !game.hasDragSource && !game.hasWasteSelection) {
						int index = game.getColumnTop(i) - 1;
						// When the column holds more than one card, the touch Y decides which card
						// was grabbed. The last card takes the area from its top offset down to
						// the region's bottom. Each covered card owns the strip between its own
						// offset and the next card's. A touch outside every strip leaves index at
						// -1 and selects nothing.
						if (index > 0) {
							float lastTop = region.y - region.halfHeight + cardOffsets[i][index];
							if (touchY > lastTop && touchY < region.y + region.halfHeight) {
								tableauGrabX = region.cardX;
								// The 40.0 offset is added to the card's top edge to give the grab
								// point inside the card.
								tableauGrabY = touchY - (lastTop + 40.0F);
							} else {
								// Find the covered card whose visible strip was touched
								int found = -1;
								for (int v = 0; v < index; v++) {
									float top = region.y - region.halfHeight + cardOffsets[i][v];
									float bottom = region.y - region.halfHeight + cardOffsets[i][v + 1];
									if (touchY > top && touchY < bottom) {
										tableauGrabX = region.cardX;
										tableauGrabY = touchY - (top + 40.0F);
										found = v;
										break;
									}
								}
								index = found;
							}
						} else if (index == 0) {
							tableauGrabX = region.cardX;
							tableauGrabY = region.cardY;
						} else {
							index = -1;
						}
						if (index != -1 && game.selectTableau(i, index)) {
							dragPile.reset();
							dragPile.startX = touchX - tableauGrabX;
							dragPile.startY = touchY - tableauGrabY;
							// The grabbed card and every card below it in the column join the
							// drag, up to the 20-slot column limit.
							for (; index < 20; index++) {
								Card[][] tableau = game.tableau;
								if (tableau[i][index] == null) {
									break;
								}
								dragPile.cards.add(tableau[i][index]);
							}
						}
					}
					break;
				}
			} else if (hitRegions.consume(tableauIds[i], false) && isBoardClear()) {
				if (game.hasWasteSelection) {
					if (game.moveWasteToColumn(i, game.wasteSelection) != -1) {
						break;
					}
				} else if (game.hasDragSource) {
					if (game.moveFoundationToTableau(game.dragRow, i) != -1) {
						break;
					}
				} else if (game.hasSelection) {
					// Tapping the column a selection came from auto-moves it. A foundation is
					// tried first, then non-empty columns to the right, then to the left, and an
					// empty column only last, so a king is not moved into a space before a real
					// build is tried.
					if (i == game.selRow) {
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
									int slot = game.moveSelectedToColumn(v);
									if (slot != -1) {
										HitRegion endRegion = hitRegions.regions[tableauIds[v]];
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
										int slot = game.moveSelectedToColumn(v);
										if (slot != -1) {
											HitRegion endRegion = hitRegions.regions[tableauIds[v]];
											float endY = getStackCardY(endRegion, v, slot % 100);
											dragPile.startFromCurrent(endRegion.x, endY, 77);
											moved = true;
											break;
										}
									}
								}
							}
							if (!moved && emptyColumn != -1 && game.moveSelectedToColumn(emptyColumn) != -1) {
								HitRegion endRegion = hitRegions.regions[tableauIds[emptyColumn]];
								dragPile.startFromCurrent(endRegion.x, endRegion.y, 77);
								break;
							}
							if (!moved) {
								GameAssets.playSoundAtVolume(9, 0.4F);
								shakeTime = 0.0F;
								shaking = true;
								shakePile = game.selRow + 7;
								shakeIndex = game.selCol;
							}
						} else {
							HitRegion endRegion = hitRegions.regions[foundationIds[foundation]];
							dragPile.startFromCurrent(endRegion.x, endRegion.y, 74);
						}
					} else if (game.moveSelectedToColumn(i) != -1) {
						break;
					}
				}
			}
		}

		// Drop a selection that was not used
		if (game.hasSelection || game.hasDragSource || game.hasWasteSelection) {
			// This point is reached only when no drop above consumed the selection.
			Log.e("Error", dragging + "  " + game.hasWasteSelection);
			if (dragging) {
				// An unused drag is undone: the move count is rolled back and all three selections
				// are cleared before the board is laid out again.
				restoreMoveCount(savedMoves);
				game.clearSelection();
				game.clearDragSource();
				game.clearWasteSelection();
				layoutTableau();
				drawStock();
				checkAutoComplete();
				applyGameResult(autoCompleteDone);
				if (autoPlay) {
					int column = findColumnSlot(currentState);
					if (column != -1) {
						// If the keyboard focus row now points past the column's last card, it
						// moves to the top card, or to 0 when the column is empty.
						if (game.tableau[column][focusIndex] == null && (focusIndex = game.getColumnTop(column) - 1) < 0) {
							focusIndex = 0;
						}
						positionCard(currentState, column);
					}
				}
				if (checkLevelComplete()) {
					return;
				}
			}
		}

		drawBoard();

		if (hitRegions.consumeClick(undoButtonId) || undoRequested) {
			undo();
			if (autoPlay) {
				int column = findColumnSlot(currentState);
				if (column != -1) {
					int top = game.getColumnTop(column) - 1;
					if (focusIndex != top) {
						focusIndex = top;
						if (top < 0) {
							focusIndex = 0;
						}
						positionCard(currentState, column);
					}
				}
			}
			undoRequested = false;
			if (game.replaying) {
				applyGameResult(autoCompleteDone);
			}
		}

		// Queued undos run one per frame, each after the previous card has landed. The move
		// counter is incremented once, after the last undo.
		if (autoUndoing && !dragPile.active && game.pendingUndos > 0) {
			undoMove(false);
			if (--game.pendingUndos <= 0) {
				game.incrementMoves();
				game.pendingUndos = 0;
				autoUndoing = false;
			}
		}

		if (hitRegions.consumeClick(hintButtonId) || hintRequested) {
			resetHints();
			if (!autoCompleteDone && game.pendingDraws == 0) {
				buildHintMoves();
			}
			hintRequested = false;
		}

		updateDealAnimation();

		// Shake after an invalid move
		if (shaking) {
			// The shake flips between +1.5 and -1.5 every 0.1 of scaled time and stops at 0.6. At
			// rate 3.5 that is about 0.17 seconds, six flips.
			float time = shakeTime + deltaTime * 3.5F;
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
		game.adjustTime(deltaTime, gameMode);
		handleFling();

		// Hide the hint a while after all of its steps were shown
		if (hintShowing && hintCount == hintIndex && !dragPile.active && (hintTime += deltaTime) > 3.0F) {
			hintTime = 0.0F;
			hintShowing = false;
		}
	}

	private void setup() {
		setupBoard();
		setupScene();
	}

	/**
	 * Hints are found on the snapshot copy gameBackup, and the snapshot is refreshed after each
	 * trial move. Foundation moves are looked for first and, if any are found, returned alone.
	 * Then come column-to-column moves, then the waste top. At most 20 hints are kept.
	 */
	private void buildHintMoves() {
		resetHints();
		saveSnapshot();

		// Face-up tableau cards that can go to a foundation
		for (int column = 0; column < 7; column++) {
			for (int row = 0; row < 20; row++) {
				Card card = gameBackup.tableau[column][row];
				if (card == null) {
					break;
				}
				if (card.flipped) {
					gameBackup.clearSelection();
					if (gameBackup.selectTableau(column, row)) {
						int target = gameBackup.autoMoveSelected();
						if (target != -1 && hintCount < 20) {
							HintMove move = hintMoves[hintCount];
							move.fromPile = column + 7;
							move.fromIndex = row;
							move.toPile = target / 100;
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
				Card card = gameBackup.tableau[column][row];
				if (card == null) {
					break;
				}
				if (!card.flipped) {
					continue;
				}
				gameBackup.clearSelection();
				if (!gameBackup.selectTableau(column, row)) {
					continue;
				}
				for (int v = column + 1; v < 7; v++) {
					// The empty-column checks read the live game, while the move attempts use the
					// snapshot.
					if (game.tableau[v][0] == null) {
						if (emptyColumn == -1) {
							emptyColumn = v;
						}
					} else {
						int slot = gameBackup.moveSelectedToColumn(v);
						if (slot != -1 && hintCount < 20) {
							int targetColumn = slot / 100;
							int targetRow = slot % 100;
							Card[][] tableau = game.tableau;
							// A king already heading a column and an ace are not worth a column move
							boolean useful = (tableau[column][row].rank != 12 || row != 0 || targetRow != 0) && tableau[column][row].rank != 0;
							if (useful && row > 0 && targetRow > 0) {
								Card above = tableau[column][row - 1];
								Card targetAbove = tableau[targetColumn][targetRow - 1];
								// Moving onto an equal card gains nothing
								if (above.flipped && targetAbove.flipped && above.rank == targetAbove.rank && above.color == targetAbove.color) {
									useful = false;
								}
							}
							if (useful) {
								HintMove move = hintMoves[hintCount];
								move.fromPile = column + 7;
								move.fromIndex = row;
								move.toPile = targetColumn + 7;
								move.toIndex = targetRow;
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
							int slot = gameBackup.moveSelectedToColumn(v);
							if (slot != -1 && hintCount < 20) {
								int targetColumn = slot / 100;
								int targetRow = slot % 100;
								Card[][] tableau = game.tableau;
								boolean useful = (tableau[column][row].rank != 12 || row != 0 || targetRow != 0) && tableau[column][row].rank != 0;
								if (useful && row > 0 && targetRow > 0) {
									Card above = tableau[column][row - 1];
									Card targetAbove = tableau[targetColumn][targetRow - 1];
									if (above.flipped && targetAbove.flipped && above.rank == targetAbove.rank && above.color == targetAbove.color) {
										useful = false;
									}
								}
								if (useful) {
									HintMove move = hintMoves[hintCount];
									move.fromPile = column + 7;
									move.fromIndex = row;
									move.toPile = targetColumn + 7;
									move.toIndex = targetRow;
									hintCount++;
									saveSnapshot();
									break;
								}
								saveSnapshot();
							}
						}
					}
				}
				if (!moved && emptyColumn != -1) {
					game.moveSelectedToColumn(emptyColumn);
					saveSnapshot();
				}
			}
		}

		// Top waste card
		if (game.getWasteCount() > 0) {
			gameBackup.selectWaste(game.getWasteCount() - 1);
			// The snapshot's waste top is forced face up so the auto-move checks accept it.
			gameBackup.stockAndWaste.get(gameBackup.wasteSelection).flipped = true;
			int target = gameBackup.autoMoveWaste();
			if (target != -1) {
				if (hintCount < 20) {
					HintMove move = hintMoves[hintCount];
					move.fromPile = 15;
					move.fromIndex = game.getWasteCount() - 1;
					move.toPile = target / 100;
					move.toIndex = target % 100;
					hintCount++;
					saveSnapshot();
				}
			} else {
				for (int column = 0; column < 7; column++) {
					int slot = gameBackup.moveWasteToColumnAt(column, gameBackup.wasteSelection, false);
					if (slot != -1 && hintCount < 20) {
						HintMove move = hintMoves[hintCount];
						move.fromPile = 15;
						move.fromIndex = game.getWasteCount() - 1;
						move.toPile = slot / 100 + 7;
						move.toIndex = slot % 100;
						hintCount++;
						saveSnapshot();
					}
				}
			}
			gameBackup.clearWasteSelection();
		}

		// Nothing found: suggest drawing from the stock, if any stock card can still be played
		if (hintCount == 0) {
			hintMoves[0].fromPile = 16;
			hintCount = 1;
			int size = gameBackup.stockAndWaste.size();
			for (int i = 0; i < size; i++) {
				gameBackup.selectWaste(i);
				if (gameBackup.autoMoveWasteToColumn() != -1 || gameBackup.autoMoveWaste() != -1) {
					hintShowing = true;
					gameBackup.clearWasteSelection();
					return;
				}
			}
			noMovesLeft = true;
			gameBackup.clearWasteSelection();
		}
	}
}
