package com.obvora.drsolitaire;

import android.view.GestureDetector;
import android.view.View;

import engine.framework.impl.graphics.Camera;
import engine.framework.impl.graphics.SpriteBatcher;
import engine.framework.impl.graphics.Texture;
import engine.framework.impl.math.OverlapTester;
import engine.framework.impl.math.Rectangle;
import engine.framework.impl.screen.BaseScreen;

import com.obvora.drsolitaire.core.Board;
import com.obvora.drsolitaire.core.DragPile;
import com.obvora.drsolitaire.core.Slot;

public class SolitaireScreen extends BaseScreen implements
		View.OnTouchListener, GestureDetector.OnGestureListener {
	float touchX;
	private int toolbarFirstId;
	SolitaireGame game;
	float touchY;
	private int toolbarSecondId;
	float selectionGrabX;
	private int toolbarFourthId;
	Rectangle cardBounds;
	float selectionGrabY;
	private int toolbarThirdId;
	Rectangle textureCard;
	float sourceGrabX;
	private int toolbarFifthId;
	int hintMode;
	float sourceGrabY;
	private int popupTopId;
	int[] foundationIds;
	float wasteGrabX;
	int[] tableauIds;
	float wasteGrabY;
	int cardBackA;
	int cardBackB;
	DragPile dragPile;
	int frameCount;
	boolean autoFinish;
	boolean hintRequested;
	int animStepCount;
	boolean isDragging;
	boolean isPressed;
	boolean isSwiping;
	int currentState;
	boolean popupExpanded;
	float cursorX;
	boolean backButtonLinked;
	float cursorY;
	int screenState;
	String statusText;
	boolean celebrating;
	boolean touchEnabled;
	float viewTop;
	private int spareButtonId;
	boolean inputLocked;
	float viewWidth;
	boolean dealing;
	float viewHeight;
	private int firstPopupLowerId;
	float[] effectValues;
	boolean autoPlaying;
	private int firstPopupMiddleId;
	private int secondPopupLowerId;
	private int firstPopupUpperId;
	float animationTime;
	private int secondPopupUpperId;
	private int secondPopupMiddleId;
	private int leftButton;
	boolean dialogVisible;
	private int rightButton;
	boolean menuVisible;
	private int menuMainId;
	private int menuSecondId;
	private int menuThirdId;
	private int menuFourthId;
	private int newGameButtonId;
	private int hintButtonId;
	private int backButtonId;
	boolean landscape = true;
	Board board;
	SpriteBatcher batch;
	Camera camera;
	float viewLeft;
	float viewScale;

	// Moves the focus according to the pending navigation flag, then refreshes the cursor.
	private void resolveMove() {
		SolitaireGame current = game;
		if (current == null) {
			return;
		}
		if (isDragging) {
			int mode = screenState;
			moveRight: {
				int target;
				// Modes 1 and 2 walk the board; modes 3, 4, 5 and 10 only move between their own
				// buttons or menu entries.
				if (mode != 1 && mode != 2) {
					int other;
					if (mode == 5) {
						int focused = currentState;
						other = menuMainId;
						if (focused == other) {
							// Moving right from the main menu entry skips to the fourth entry when
							// the second slot is enabled.
							if (board.slots[menuSecondId].enabled) {
								target = menuFourthId;
							} else {
								target = menuThirdId;
							}
							selectCard(target);
						} else if (focused != menuThirdId) {
							if (focused == menuFourthId) {
								target = menuSecondId;
								selectCard(target);
							} else if (focused != menuSecondId) {
								selectPrevious();
							} else {
								selectCard(other);
							}
						} else {
							selectCard(other);
						}
					} else if (mode == 10) {
						int focused = currentState;
						other = hintButtonId;
						if (focused == other) {
							target = newGameButtonId;
							selectCard(target);
						} else if (focused == newGameButtonId) {
							selectCard(other);
						}
					} else if (mode == 3 || mode == 4) {
						int focused = currentState;
						other = leftButton;
						if (focused == other) {
							target = rightButton;
							selectCard(target);
						} else if (focused == rightButton) {
							selectCard(other);
						}
					}
				} else {
					int focused = currentState;
					int[] columns = tableauIds;
					if (focused == columns[0]) {
						target = columns[1];
						selectCard(target);
					} else {
						if (focused == columns[1]) {
							target = columns[2];
						} else if (focused == columns[2]) {
							target = columns[3];
						} else if (focused == columns[3]) {
							target = columns[4];
						} else if (focused == columns[4]) {
							target = columns[5];
						} else if (focused == columns[5]) {
							target = columns[6];
						} else if (focused == columns[6]) {
							// Past the last column, focus goes to the stock when nothing is held,
							// or to the waste when the waste holds cards or is the source of the
							// held card; otherwise it wraps to the first column.
							if (!current.hasSelection && !current.hasDragSource && !current.hasWasteSelection) {
								if (current.getWasteCount() == 0) {
									target = cardBackA;
								} else {
									target = cardBackB;
								}
							} else if (!current.hasWasteSelection) {
								target = columns[0];
							} else {
								target = cardBackB;
							}
						} else {
							int[] foundations = foundationIds;
							if (focused == foundations[0]) {
								target = columns[0];
							} else if (focused == foundations[1]) {
								target = columns[0];
							} else if (focused == foundations[2]) {
								target = columns[0];
							} else if (focused == foundations[3]) {
								target = columns[0];
							} else {
								int stock = cardBackA;
								if (focused == stock) {
									target = foundations[1];
								} else if (focused == cardBackB) {
									target = foundations[0];
								} else {
									// The back button moves right onto the stock, and the toolbar
									// walks first to fifth; any other focus leaves the selection
									// unchanged.
									if (focused == backButtonId) {
										selectCard(stock);
										break moveRight;
									}
									target = toolbarFirstId;
									if (focused == target) {
										target = toolbarSecondId;
									} else if (focused == toolbarSecondId) {
										target = toolbarThirdId;
									} else if (focused == toolbarThirdId) {
										target = toolbarFourthId;
									} else if (focused == toolbarFourthId) {
										target = toolbarFifthId;
									} else if (focused != toolbarFifthId) {
										break moveRight;
									}
								}
							}
						}
						selectCard(target);
					}
				}
			}
			isDragging = false;
		} else if (hintRequested) {
			int mode = screenState;
			moveLeft: {
				int target;
				if (mode != 1 && mode != 2) {
					int other;
					if (mode == 5) {
						int focused = currentState;
						other = menuMainId;
						if (focused == other) {
							Slot[] slots = board.slots;
							other = menuThirdId;
							// Moving left from the main entry goes to the third entry only when
							// that slot is enabled, otherwise to the second.
							if (!slots[other].enabled) {
								target = menuSecondId;
								selectCard(target);
							} else {
								selectCard(other);
							}
						} else if (focused != menuThirdId) {
							if (focused == menuSecondId) {
								target = menuFourthId;
								selectCard(target);
							} else if (focused != menuFourthId) {
								selectNext();
							} else {
								selectCard(other);
							}
						} else {
							selectCard(other);
						}
					} else if (mode == 10) {
						int focused = currentState;
						other = hintButtonId;
						if (focused == other) {
							target = newGameButtonId;
							selectCard(target);
						} else if (focused == newGameButtonId) {
							selectCard(other);
						}
					} else if (mode == 3 || mode == 4) {
						int focused = currentState;
						other = leftButton;
						if (focused == other) {
							target = rightButton;
							selectCard(target);
						} else if (focused == rightButton) {
							selectCard(other);
						}
					}
				} else {
					int focused = currentState;
					int[] columns = tableauIds;
					if (focused == columns[6]) {
						target = columns[5];
					} else if (focused == columns[5]) {
						target = columns[4];
					} else if (focused == columns[4]) {
						target = columns[3];
					} else if (focused == columns[3]) {
						target = columns[2];
					} else if (focused == columns[2]) {
						target = columns[1];
					} else if (focused == columns[1]) {
						target = columns[0];
					} else if (focused == columns[0]) {
						// Leaving the first column to the left wraps to the last column when a
						// selected card sits above the bottom of its column, otherwise to the
						// first foundation.
						if (current.hasSelection) {
							int lastRow = current.getColumnTop(current.selRow) - 1;
							if (game.selCol < lastRow) {
								target = tableauIds[6];
							} else {
								target = foundationIds[0];
							}
						} else {
							target = foundationIds[0];
						}
					} else {
						int stock = cardBackA;
						if (focused == stock) {
							target = columns[6];
						} else {
							int[] foundations = foundationIds;
							if (focused == foundations[1]) {
								if (!current.hasSelection && !current.hasDragSource && !current.hasWasteSelection) {
									selectCard(stock);
									break moveLeft;
								}
								target = columns[6];
							} else if (focused == backButtonId) {
								target = foundations[3];
							} else if (focused == cardBackB) {
								target = columns[6];
							} else if (focused == foundations[0]) {
								// With nothing held and an empty waste, left from the first
								// foundation has nowhere to go and the focus stays.
								if (!current.hasSelection && !current.hasDragSource && !current.hasWasteSelection) {
									if (current.getWasteCount() == 0) {
										break moveLeft;
									}
									target = cardBackB;
								} else {
									target = columns[6];
								}
							} else {
								target = toolbarSecondId;
								if (focused == target) {
									target = toolbarFirstId;
								} else if (focused == toolbarFirstId) {
									target = toolbarFifthId;
								} else if (focused == toolbarFifthId) {
									target = toolbarFourthId;
								} else if (focused == toolbarFourthId) {
									target = toolbarThirdId;
								} else if (focused != toolbarThirdId) {
									break moveLeft;
								}
							}
						}
					}
					selectCard(target);
				}
			}
			hintRequested = false;
		} else if (isSwiping) {
			int mode = screenState;
			moveDown: {
				int target;
				resolveTarget: {
					int other;
					if (mode != 1 && mode != 2) {
						if (mode == 5) {
							selectPrevious();
							break moveDown;
						}
						if (mode == 10) {
							int focused = currentState;
							other = hintButtonId;
							if (focused != other) {
								if (focused == newGameButtonId) {
									selectCard(other);
								}
								break moveDown;
							}
							target = newGameButtonId;
						} else {
							if (mode != 3 && mode != 4) {
								break moveDown;
							}
							int focused = currentState;
							other = leftButton;
							if (focused != other) {
								if (focused == rightButton) {
									selectCard(other);
								}
								break moveDown;
							}
							target = rightButton;
						}
					} else {
						int focused = currentState;
						int[] foundations = foundationIds;
						// Down cycles the foundations, wrapping from the fourth back to the first.
						if (focused == foundations[0]) {
							target = foundations[1];
						} else if (focused == foundations[1]) {
							target = foundations[2];
						} else if (focused == foundations[2]) {
							target = foundations[3];
						} else if (focused == foundations[3]) {
							target = foundations[0];
						} else {
							other = cardBackA;
							if (focused != other) {
								if (focused == cardBackB) {
									selectCard(other);
									break moveDown;
								}
								int[] columns = tableauIds;
								int column;
								if (focused == columns[0]) {
									column = columns[0];
								} else if (focused == columns[1]) {
									column = columns[1];
								} else if (focused == columns[2]) {
									column = columns[2];
								} else if (focused == columns[3]) {
									column = columns[3];
								} else if (focused == columns[4]) {
									column = columns[4];
								} else if (focused == columns[5]) {
									column = columns[5];
								} else {
									if (focused != columns[6]) {
										if (focused == backButtonId) {
											// The back button leads down into the toolbar only
											// when it is linked; otherwise the focus stays.
											if (backButtonLinked) {
												target = toolbarSecondId;
												break resolveTarget;
											}
											break moveDown;
										}
										other = toolbarSecondId;
										if (focused == other) {
											// While the popup is expanded, down from the second
											// toolbar item enters the popup top instead of the
											// second popup list.
											target = popupExpanded ? popupTopId : secondPopupUpperId;
											break resolveTarget;
										}
										int returnTarget = secondPopupUpperId;
										if (focused == returnTarget) {
											target = secondPopupMiddleId;
											break resolveTarget;
										}
										if (focused == secondPopupMiddleId) {
											target = secondPopupLowerId;
											break resolveTarget;
										}
										if (focused == secondPopupLowerId) {
											selectCard(other);
											break moveDown;
										}
										other = popupTopId;
										if (focused == other) {
											int popupMode = hintMode;
											if (popupMode == 1) {
												target = firstPopupUpperId;
												break resolveTarget;
											}
											if (popupMode != 2) {
												break moveDown;
											}
										} else {
											returnTarget = toolbarFirstId;
											if (focused == returnTarget) {
												if (popupExpanded) {
													selectCard(other);
													break moveDown;
												}
												target = firstPopupMiddleId;
												break resolveTarget;
											}
											other = firstPopupMiddleId;
											if (focused == other) {
												target = firstPopupLowerId;
												break resolveTarget;
											}
											if (focused != firstPopupLowerId) {
												if (focused == firstPopupUpperId) {
													selectCard(other);
												}
												break moveDown;
											}
										}
										selectCard(returnTarget);
										break moveDown;
									}
									column = columns[6];
								}
								// Down inside a tableau column highlights that column with flag 0
								// rather than moving the focus.
								highlightCard(column, 0);
								break moveDown;
							}
							target = backButtonId;
						}
					}
				}
				selectCard(target);
			}
			isSwiping = false;
		} else {
			if (!isPressed) {
				return;
			}
			int mode = screenState;
			moveUp: {
				int target;
				resolveTarget: {
					if (mode != 1 && mode != 2) {
						if (mode == 5) {
							selectNext();
							break moveUp;
						}
						int other;
						if (mode == 10) {
							int focused = currentState;
							other = hintButtonId;
							if (focused == other) {
								target = newGameButtonId;
								break resolveTarget;
							}
							if (focused != newGameButtonId) {
								break moveUp;
							}
						} else {
							if (mode != 3 && mode != 4) {
								break moveUp;
							}
							int focused = currentState;
							other = leftButton;
							if (focused == other) {
								target = rightButton;
								break resolveTarget;
							}
							if (focused != rightButton) {
								break moveUp;
							}
						}
						selectCard(other);
						break moveUp;
					}
					int focused = currentState;
					int[] foundations = foundationIds;
					// Up cycles the foundations the other way, wrapping from the first to the
					// fourth.
					if (focused == foundations[3]) {
						target = foundations[2];
					} else if (focused == foundations[2]) {
						target = foundations[1];
					} else if (focused == foundations[1]) {
						target = foundations[0];
					} else if (focused == foundations[0]) {
						target = foundations[3];
					} else {
						int back = backButtonId;
						if (focused == back) {
							target = tableauIds[3];
						} else {
							if (focused != cardBackA) {
								int[] columns = tableauIds;
								int column;
								if (focused == columns[0]) {
									column = columns[0];
								} else if (focused == columns[1]) {
									column = columns[1];
								} else if (focused == columns[2]) {
									column = columns[2];
								} else if (focused == columns[3]) {
									column = columns[3];
								} else if (focused == columns[4]) {
									column = columns[4];
								} else if (focused == columns[5]) {
									column = columns[5];
								} else {
									if (focused != columns[6]) {
										int second = toolbarSecondId;
										int toolbarColumn;
										if (focused != second) {
											int secondLower = secondPopupLowerId;
											if (focused == secondLower) {
												target = secondPopupMiddleId;
												break resolveTarget;
											}
											if (focused == secondPopupMiddleId) {
												target = secondPopupUpperId;
												break resolveTarget;
											}
											if (focused == secondPopupUpperId) {
												target = popupTopId;
												break resolveTarget;
											}
											int top = popupTopId;
											if (focused == top) {
												// From the popup top, hint mode 1 returns to the
												// first toolbar item and mode 2 to the second; any
												// other mode keeps the focus.
												int popupMode = hintMode;
												if (popupMode == 1) {
													target = toolbarFirstId;
													break resolveTarget;
												}
												if (popupMode != 2) {
													break moveUp;
												}
												selectCard(second);
												break moveUp;
											}
											int middle = firstPopupMiddleId;
											if (focused == middle) {
												target = firstPopupUpperId;
												break resolveTarget;
											}
											int lower = firstPopupLowerId;
											if (focused == lower) {
												selectCard(middle);
												break moveUp;
											}
											middle = firstPopupUpperId;
											if (focused == middle) {
												selectCard(top);
												break moveUp;
											}
											if (focused != toolbarFirstId) {
												if (focused != top) {
													if (focused == toolbarFifthId || focused == toolbarThirdId
															|| focused == toolbarFourthId) {
														selectCard(back);
													}
													break moveUp;
												}
												int popupMode = hintMode;
												if (popupMode == 1) {
													selectCard(middle);
													break moveUp;
												}
												if (popupMode != 2) {
													break moveUp;
												}
												selectCard(second);
												break moveUp;
											}
											// Up from the first toolbar item goes to the lower
											// entry of the open popup, chosen by hint mode; with
											// the popup closed, column 2 is highlighted instead.
											if (popupExpanded) {
												int popupMode = hintMode;
												if (popupMode == 1) {
													selectCard(lower);
													break moveUp;
												}
												if (popupMode == 2) {
													selectCard(secondLower);
												}
												break moveUp;
											}
											toolbarColumn = columns[2];
										} else {
											if (popupExpanded) {
												int popupMode = hintMode;
												if (popupMode == 1) {
													target = firstPopupLowerId;
													break resolveTarget;
												}
												if (popupMode == 2) {
													target = secondPopupLowerId;
													break resolveTarget;
												}
												break moveUp;
											}
											toolbarColumn = columns[3];
										}
										highlightCard(toolbarColumn, 0);
										break moveUp;
									}
									column = columns[6];
								}
								// Up inside a tableau column highlights it with flag 1, the
								// opposite of the down move.
								highlightCard(column, 1);
								break moveUp;
							}
							// Up from the stock reaches the waste only when the waste holds cards.
							if (current.getWasteCount() == 0) {
								break moveUp;
							}
							target = cardBackB;
						}
					}
				}
				selectCard(target);
			}
			isPressed = false;
		}
		board.updateCursor(cursorX, cursorY);
	}

	private void stopFlip() {
		// Only cancels when animation steps are pending, so the drag pile keeps its state when
		// nothing is animating.
		if (animStepCount != 0) {
			dragPile.reset();
			resetAnimations();
		}
	}

	private void checkEndState() {
		// A log of 700 or more moves skips the whole end check, so neither auto-finish nor the
		// undo below can run once the log is that long.
		if (game.moveLog.size >= 700) {
			return;
		}
		resetAnimations();
		if (GameActivity.gameState.autoCompleteEnabled && !game.replaying) {
			MoveLog moveLog = game.moveLog;
			int lastIndex = moveLog.size - 1;
			// The top entry of the move log is read as a code scaled by 10,000,000; subtracting 1
			// from that quotient and comparing with 16 selects one move kind, e.g. an entry of
			// 170,000,000 gives 17 - 1 = 16.
			if (lastIndex >= 0 && moveLog.entries[lastIndex] / 10000000 - 1 == 16) {
				autoFinish = true;
				game.bestMoves = 3;
			}
		}
		// The undo runs only when auto-finish was not set above, so a log ending in the matching
		// move never triggers it.
		if (!autoFinish && isBoardClear()) {
			undoMove(true);
		}
	}

	// Drops the dragged cards onto the first pile under the touch point that accepts them.
	private void hitTestStack(int expectedMoveCount) {
		SolitaireGame current = game;
		if (expectedMoveCount == current.moveLog.size) {
			boolean hasSelection = current.hasSelection;
			int index = 0;
			int dropped = 1;
			if (hasSelection) {
				// The dragged card's box is its top-left corner, found by taking the grab offset
				// from the touch point, with a fixed 25 by 30 size; every slot is tested against
				// this box.
				textureCard.set(touchX - selectionGrabX, touchY - selectionGrabY, 25.0f, 30.0f);
				int column = 0;
				while (true) {
					if (column >= 7) {
						dropped = 0;
						break;
					}
					Slot slot = board.slots[tableauIds[column]];
					cardBounds.set(slot.x, slot.y, slot.width, slot.height);
					// Columns are tried left to right and the first one that overlaps and accepts
					// the move wins, so with two overlapping columns the lower index gets the
					// cards.
					if (OverlapTester.overlaps(cardBounds, textureCard) && game.moveSelectedToColumnAuto(column) != -1) {
						break;
					}
					column++;
				}
				// Foundations are tried only after no column took the cards, so a box that
				// overlaps both a column and a foundation goes to the column when that move is
				// legal.
				if (dropped == 0) {
					textureCard.set(touchX - selectionGrabX, touchY - selectionGrabY, 25.0f, 30.0f);
					for (; index < 4; index++) {
						Slot slot = board.slots[foundationIds[index]];
						cardBounds.set(slot.x, slot.y, slot.width, slot.height);
						if (OverlapTester.overlaps(cardBounds, textureCard) && game.moveSelectedTo(index) != -1) {
							return;
						}
					}
					return;
				}
				return;
			}
			// A card dragged from a foundation can only go back to a tableau column; no
			// foundation-to-foundation drop is tried.
			if (current.hasDragSource) {
				textureCard.set(touchX - sourceGrabX, touchY - sourceGrabY, 25.0f, 30.0f);
				for (; index < 7; index++) {
					Slot slot = board.slots[tableauIds[index]];
					cardBounds.set(slot.x, slot.y, slot.width, slot.height);
					if (OverlapTester.overlaps(cardBounds, textureCard)) {
						SolitaireGame source = game;
						if (source.moveFoundationTo(source.dragRow, index) != -1) {
							return;
						}
					}
				}
			} else if (current.hasWasteSelection) {
				textureCard.set(touchX - wasteGrabX, touchY - wasteGrabY, 25.0f, 30.0f);
				int column = 0;
				while (true) {
					if (column >= 7) {
						dropped = 0;
						break;
					}
					Slot slot = board.slots[tableauIds[column]];
					cardBounds.set(slot.x, slot.y, slot.width, slot.height);
					if (OverlapTester.overlaps(cardBounds, textureCard)) {
						SolitaireGame source = game;
						if (source.moveWasteToColumn(column, source.wasteSelection) != -1) {
							break;
						}
					}
					column++;
				}
				if (dropped == 0) {
					textureCard.set(touchX - wasteGrabX, touchY - wasteGrabY, 25.0f, 30.0f);
					for (; index < 4; index++) {
						Slot slot = board.slots[foundationIds[index]];
						cardBounds.set(slot.x, slot.y, slot.width, slot.height);
						if (OverlapTester.overlaps(cardBounds, textureCard) && game.moveWasteTo(index) != -1) {
							return;
						}
					}
					return;
				}
				return;
			}
		}
	}

	private void drawBackground(Texture canvas, int backgroundIndex, float alpha) {
		int tileX;
		int tileY;
		int screenWidth = ScreenMetrics.getWidth();
		int screenHeight = ScreenMetrics.getHeight();
		if (landscape) {
			// Tile counts are the screen size over the tile size plus two, so the grid overshoots
			// the screen; e.g. a width of 1080 gives 1080 / 320 + 2 = 5 columns.
			tileX = (screenWidth / 320) + 2;
			tileY = (screenHeight / 400) + 2;
			// The scale maps screen pixels onto a view 450 units wide; tiles are placed
			// symmetrically around the origin by shifting each index by half the tile count.
			float scale = 450.0f / screenWidth;
			batch.beginBatch(canvas);
			for (int i = 0; i < tileX; i++) {
				for (int j = 0; j < tileY; j++) {
					batch.drawSprite((i - (tileX * 0.5f) + 0.5f) * scale * 320.0f,
							(j - (tileY * 0.5f) + 0.5f) * scale * 400.0f, scale, scale, GameAssets.backgroundRegions[backgroundIndex]);
				}
			}
		} else {
			// In portrait the tile is rotated 90 degrees, so its width and height swap to 400 and
			// 320 and the view width becomes 800 units.
			tileX = (screenWidth / 400) + 2;
			tileY = (screenHeight / 320) + 2;
			float scale = 800.0f / screenWidth;
			batch.beginBatch(canvas);
			for (int i = 0; i < tileX; i++) {
				for (int j = 0; j < tileY; j++) {
					batch.drawRotatedSprite((i - (tileX * 0.5f) + 0.5f) * scale * 400.0f,
							(j - (tileY * 0.5f) + 0.5f) * scale * 320.0f, scale, scale, 90.0f,
							GameAssets.backgroundRegions[backgroundIndex]);
				}
			}
		}
		batch.endBatch();
	}

}
