/*
 * Keeps the state and rules of one Klondike game: seven tableau columns of up to 20 slots, four
 * foundations of 13 slots, and one list holding the waste followed by the stock. Every move method
 * first writes the arrays and then refreshes the cached next-free-slot counts that getColumnTop
 * and getFoundationCount read. Unless quietMode is set, it then scores, plays a sound and records
 * the move in moveLog. Moves act on a selection made beforehand (a tableau card, a waste card or a
 * foundation drag source). They return the destination column or foundation times 100 plus the
 * row, or -1 when nothing moved.
 */
package com.obvora.drsolitaire;

import com.obvora.drsolitaire.core.Card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SolitaireGame {
	static final int SINGLE_PLAYER = 1, TIMER = 2;
	static final byte SPADE = 0, HEART = 1, DIAMOND = 2, CLUB = 3;
	static final int ACE = 0, KING = 12;
	/**
	 * Saved deals are keyed by deal string, with one map per draw mode; the maps are static, so
	 * every instance shares them. newGame passes a key straight to loadDeal, so each key must be a
	 * comma-separated list of 52 card values.
	 */
	public static Map<String, Object> savedGames = new HashMap<String, Object>();
	public static Map<String, Object> savedGamesDrawThree = new HashMap<String, Object>();
	/**
	 * Row 0 is the bottom card of a column. Foundations fill in rank order, so slot i holds rank i
	 * and a filled slot 12 (KING) means the foundation is complete.
	 */
	public final Card[][] tableau = new Card[7][20];
	public final Card[][] foundations = new Card[4][13];
	/**
	 * Counts the stock cards, which sit at the end of stockAndWaste after the waste. The waste is
	 * indices 0 to size-wasteOffset-1, and its top card is the last of those.
	 */
	public int wasteOffset;
	/**
	 * Each foundation's and each column's first empty slot, or 13 and 20 when full. These go stale
	 * after any array write until updateFoundationLimits or updateColumnLimits runs.
	 */
	public final int[] foundationNext = new int[4];
	public final int[] tableauNext = new int[7];
	public PlayerStats currentStats, otherStats;
	/**
	 * Location codes passed to record are 0-3 for foundations, column+7 for tableau columns
	 * (7-13), 15 for the waste and 16 for a stock draw.
	 */
	public MoveLog moveLog;
	public String dealCode;
	public boolean hasSelection;
	public int selColumn;
	public int selRow;
	public boolean hasDragSource;
	public int dragFoundation;
	public int dragIndex;
	public boolean hasWasteSelection;
	public int wasteSelection;
	public String scoreText, movesText;
	public int moves, score, pendingUndos, pendingDraws;
	public boolean playingMatch;
	public boolean spreadMode, towerMode, wideMode;
	public int activeRow;
	public float countdown;
	public ArrayList<Card> allCards, stockAndWaste, shuffleBuffer;
	public Random random;
	public boolean quietMode;
	public boolean recordMoves;

	/**
	 * Card values run suit*13+rank, so each value equals the card's index in allCards; loadDeal
	 * relies on this to turn a deal string back into cards.
	 */
	public SolitaireGame() {
		currentStats = new PlayerStats();
		otherStats = new PlayerStats();
		moveLog = new MoveLog();
		allCards = new ArrayList<Card>(52);
		stockAndWaste = new ArrayList<Card>(24);
		shuffleBuffer = new ArrayList<Card>(52);
		random = new Random();
		recordMoves = true;
		// create 52 cards
		int i;
		for (i = 0; i < 13; ++i)
			allCards.add(new Card(SPADE, (short) i, (short) i));
		for (i = 0; i < 13; ++i)
			allCards.add(new Card(HEART, (short) i, (short) (i + 13)));
		for (i = 0; i < 13; ++i)
			allCards.add(new Card(DIAMOND, (short) i, (short) (i + 26)));
		for (i = 0; i < 13; ++i)
			allCards.add(new Card(CLUB, (short) i, (short) (i + 39)));
	}

	/**
	 * Only stockAndWaste is created here; allCards, shuffleBuffer, moveLog, random and both stats
	 * stay null unless assigned later.
	 */
	public SolitaireGame(boolean quiet) {
		recordMoves = false;
		quietMode = quiet;
		stockAndWaste = new ArrayList<Card>(24);
	}

	// Turn all cards face down and clear the tableau, foundations and stock
	private void clearTable() {
		for (Card card : allCards)
			card.flipped = false;
		for (int j = 0; j < 7; ++j)
			for (int i = 0; i < 20; ++i)
				tableau[j][i] = null;
		for (int j = 0; j < 4; ++j)
			for (int i = 0; i < 13; ++i)
				foundations[j][i] = null;
		stockAndWaste.clear();
	}

	/**
	 * The first source is kept, and later calls are ignored until clearDragSource runs.
	 */
	public void setDragSource(int foundation, int index) {
		if (!hasDragSource) {
			hasDragSource = true;
			dragFoundation = foundation;
			dragIndex = index;
		}
	}

	/**
	 * An existing selection blocks a new one, and a card is selected only when it and every card
	 * below it form a valid face-up run.
	 */
	public boolean selectTableau(int column, int row) {
		if (hasSelection)
			return false;
		if (isValidStack(column, row)) {
			hasSelection = true;
			selColumn = column;
			selRow = row;
			return true;
		}
		return false;
	}

	public void selectWaste(int index) {
		if (hasWasteSelection)
			return;
		hasWasteSelection = true;
		wasteSelection = index;
	}

	public int moveFoundationAuto(int fndnNum) {
		return moveFoundationToTableau(fndnNum, -1, true);
	}

	public int moveFoundationTo(int fndnNum, int colTo) {
		return moveFoundationToTableau(fndnNum, colTo, true);
	}

	// return user marker for move
	public int moveFoundationToTableau(int fndnNum, int colTo, boolean doMove) {
		// A drag source must be held, but the card taken comes from fndnNum, not dragFoundation.
		// With colTo -1, columns 0 to 6 are tried in order and the first fit wins. For example, if
		// column 3's top card sits at row 4 and accepts the card, the card lands at row 5 and 305
		// is returned. The move costs 15 points.
		if (!hasDragSource)
			return -1;
		int index = getFoundationCount(fndnNum) - 1;
		if (index < 0 || index >= 13)
			return -1;
		int end, first;
		if (colTo == -1) {
			first = 0;
			end = 7;
		} else {
			first = colTo;
			end = colTo + 1;
		}
		for (int j = first; j < end && j < 7; ++j) {
			int i = getColumnTop(j) - 1;
			// An empty column takes only a king, placed at row 0.
			if (i < 0) {
				// tableau empty
				if (tableau[j][0] == null) {
					if (foundations[fndnNum][index].rank == KING) {
						tableau[j][0] = foundations[fndnNum][index];
						foundations[fndnNum][index] = null;
						updateFoundationLimits();
						updateColumnLimits();
						if (!quietMode) {
							addScore(-15);
							if (doMove) {
								GameAssets.playSound(10);
								moveLog.record(fndnNum, j + 7, index, 0, false);
							}
						}
						return j * 100;
					}
				}
			} else {
				// see if card i fits stack
				if (tableau[j][i].rank != ACE
						&& tableau[j][i].canStackOn(foundations[fndnNum][index])) {
					// move card to tableau if free spot exists
					if (i + 1 < 20) {
						// Columns topped by an ace were skipped just above. canStackOn is asked of
						// the column's top card with the moving card as its argument.
						tableau[j][i + 1] = foundations[fndnNum][index];
						foundations[fndnNum][index] = null;
						updateFoundationLimits();
						updateColumnLimits();
						if (!quietMode) {
							addScore(-15);
							if (doMove) {
								GameAssets.playSound(10);
								moveLog.record(fndnNum, j + 7, index, i + 1, false);
							}
						}
						return j * 100 + i + 1;
					}
				}
			}
		}
		return -1;
	}

	public int autoMoveSelected() {
		return moveSelectedToFoundation(-1, true);
	}

	public int moveSelectedTo(int fndnNum) {
		return moveSelectedToFoundation(fndnNum, true);
	}

	// return user marker
	public int moveSelectedToFoundation(int fndnNum, boolean doMove) {
		// An ace goes to the first empty foundation in range. Any other card must be the last card
		// in its column, match the suit of the foundation's top card and be one rank higher. The
		// move scores 10, or 15 when removing the card turns up a face-down one.
		if (!hasSelection)
			return -1;
		Card src = tableau[selColumn][selRow];
		if (src == null) {
			return -1;
		}
		int end, first;
		if (src.rank == ACE) {
			if (fndnNum == -1) {
				first = 0;
				end = 4;
			} else {
				first = fndnNum;
				end = fndnNum + 1;
			}
			for (int j = first; j >= 0 && j < end && j < 4; ++j) {
				if (foundations[j][0] == null) {
					foundations[j][0] = src;
					tableau[selColumn][selRow] = null;
					updateFoundationLimits();
					updateColumnLimits();
					if (!quietMode) {
						boolean flipped = flipTopCard(selColumn);
						addScore(flipped ? 15 : 10);
						if (doMove) {
							GameAssets.playSound(10);
							moveLog.record(selColumn + 7, j, selRow, 0, flipped);
							incrementMoves();
						}
					}
					return j * 100;
				}
			}
		} else {
			if (selRow + 1 >= 20)
				return -1;
			if (tableau[selColumn][selRow + 1] != null)
				return -1;
			if (fndnNum == -1) {
				first = 0;
				end = 4;
			} else {
				first = fndnNum;
				end = fndnNum + 1;
			}
			for (int j = first; j >= 0 && j < end && j < 4; ++j) {
				int i = getFoundationCount(j) - 1;
				// An empty foundation takes no non-ace card, and a foundation whose top index is
				// 12 already holds its king.
				if (i < 0 || i >= KING)
					continue;
				if (src.suit == foundations[j][i].suit
						&& src.rank == (foundations[j][i].rank + 1)) {
					i += 1;
					if (i < 13) {
						foundations[j][i] = src;
						tableau[selColumn][selRow] = null;
						updateFoundationLimits();
						updateColumnLimits();
						if (!quietMode) {
							boolean flipped = flipTopCard(selColumn);
							addScore(flipped ? 15 : 10);
							if (doMove) {
								GameAssets.playSound(10);
								moveLog.record(selColumn + 7, j, selRow, i,
										flipped);
								incrementMoves();
							}
						}
						return j * 100 + i;
					}
				}
			}
		}
		return -1;
	}

	public int moveSelectedToColumnAuto(int colTo) {
		return moveSelectedToColumn(colTo, true);
	}

	/**
	 * Moves the selected card and every card below it in its column onto colTo, copying slot by
	 * slot until a null is reached. For example, with a selection at row 3 of column 2 holding
	 * cards in rows 3 to 5, and column 5 topped at row 2, rows 3 to 5 of column 5 receive the
	 * cards and 503 is returned. Only a king may go to an empty column, and the move scores 5 only
	 * when it turns up a card.
	 */
	public int moveSelectedToColumn(int colTo, boolean doMove) {
		if (!hasSelection)
			return -1;
		Card src = tableau[selColumn][selRow];
		if (src == null) {
			return -1;
		}
		int index = getColumnTop(colTo) - 1;
		if (index < 0)
			index = 0;
		if (index >= 20)
			index = 19;
		boolean moved = false;
		int m = -1;
		if (tableau[colTo][index] == null
				|| tableau[colTo][index].canStackOn(src)) {
			int off = 0;
			if (tableau[colTo][index] == null) {
				if (src.rank != KING)
					return -1;
				// Starting the copy at index+1, which is 0, puts the king on the empty column's
				// bottom slot.
				index = -1;
			}
			for (int j = index + 1; j < 20; ++j) {
				if (tableau[colTo][j] == null) {
					// make sure you can move valid stacking stuff
					if (selRow + off < 20)
						if (tableau[selColumn][selRow + off] == null)
							break;
						else {
							// move card i to tableau[col][j]
							tableau[colTo][j] = tableau[selColumn][selRow + off];
							tableau[selColumn][selRow + off] = null;
							off++;
							if (!moved) {
								moved = true;
								m = colTo * 100 + j;
							}
						}
					else
						break;
				}
			}
		}
		if (moved) {
			updateColumnLimits();
			if (!quietMode) {
				boolean flipped = flipTopCard(selColumn);
				if (flipped)
					addScore(5);
				if (doMove) {
					GameAssets.playSound(10);
					moveLog.record(selColumn + 7, colTo + 7, selRow, index + 1,
							flipped);
					incrementMoves();
				}
			}
		}
		return m;
	}

	/**
	 * Takes the top waste card, the last one before the stock, and tries each foundation in turn.
	 */
	public int autoMoveWaste() {
		int count = getWasteCount();
		int index = count - 1;
		if (index < 0)
			return -1;
		Card src = null;
		try {
			src = stockAndWaste.get(index);
		} catch (Exception e) {
			return -1;
		}
		return moveWasteCard(-1, index, src, true);
	}

	public int moveWasteTo(int fndnNum) {
		Card src = null;
		// An index outside the list makes get throw IndexOutOfBoundsException, which is turned
		// into -1.
		try {
			src = stockAndWaste.get(wasteSelection);
		} catch (Exception e) {
			return -1;
		}
		return moveWasteCard(fndnNum, wasteSelection, src, true);
	}

	/**
	 * Removing the card shifts every later entry, stock included, down by one while wasteOffset
	 * stays the same. The waste therefore shrinks by one and the stock count is unchanged. The
	 * move scores 10 whatever the card.
	 */
	public int moveWasteCard(int fndnNum, int index, Card src, boolean doMove) {
		// Put source card on foundation
		int end, first;
		if (src.rank == ACE) {
			if (fndnNum == -1) {
				first = 0;
				end = 4;
			} else {
				first = fndnNum;
				end = fndnNum + 1;
			}
			for (int j = first; j >= 0 && j < end && j < 4; ++j) {
				if (foundations[j][0] == null) {
					foundations[j][0] = src;
					foundations[j][0].flipped = true;
					stockAndWaste.remove(index);
					updateFoundationLimits();
					if (!quietMode) {
						addScore(10);
						if (doMove) {
							GameAssets.playSound(10);
							moveLog.record(15, j, index, 0, false);
							incrementMoves();
						}
					}
					return j * 100;
				}
			}
		} else {
			if (fndnNum == -1) {
				first = 0;
				end = 4;
			} else {
				first = fndnNum;
				end = fndnNum + 1;
			}
			for (int j = first; j >= 0 && j < end && j < 4; ++j) {
				int i = getFoundationCount(j) - 1;
				// After checking for ace, need to be at least index 0
				if (i < 0 || i >= KING)
					continue;
				if (src.suit == foundations[j][i].suit
						&& src.rank == (foundations[j][i].rank + 1)) {
					i += 1;
					if (i < 13) {
						foundations[j][i] = src;
						stockAndWaste.remove(index);
						updateFoundationLimits();
						if (!quietMode) {
							addScore(10);
							if (doMove) {
								GameAssets.playSound(10);
								moveLog.record(15, j, index, i, false);
								incrementMoves();
							}
						}
						return j * 100 + i;
					}
				}
			}
		}
		
		return -1;
	}

	// return user marker
	public int moveWasteCardTo(int fndnNum, boolean doMove) {
		Card src = null;
		try {
			src = stockAndWaste.get(wasteSelection);
		} catch (Exception e) {
			return -1;
		}
		return moveWasteCard(fndnNum, wasteSelection, src, doMove);
	}

	public int autoMoveWasteToColumn() {
		
		// An empty waste gives index -1, which moveWasteToColumnAt rejects.
		int count = getWasteCount();
		int index = count - 1;
		return moveWasteToColumnAt(-1, index, true);
	}

	public int moveWasteToColumn(int colTo, int index) {
	
		return moveWasteToColumnAt(colTo, index, true);
	}

	// return user marker
	// Move card at index to tableau[colTo][?]
	public int moveWasteToColumnAt(int colTo, int index, boolean doMove) {
		// 24 is the stock size after a deal, so no waste index can reach it.
		if (index < 0 || index >= 24)
			return -1;
		if (index >= stockAndWaste.size())
			return -1;
		Card src = stockAndWaste.get(index);
		if (src == null)
			return -1;
		int end, first;
		if (colTo == -1) {
			first = 0;
			end = 7;
		} else {
			first = colTo;
			end = colTo + 1;
		}
		for (int j = first; j >= 0 && j < end && j < 7; ++j) {
			// see what is at the top of the column
			int i = getColumnTop(j) - 1;
			if (i < 0) {
				// tableau empty
				if (i == -1)
					{
					// Only a king may start an empty column; it scores 5 like any waste-to-tableau
					// move.
					if (src.rank == KING) {
						src.flipped = true;
						tableau[j][0] = src;
						stockAndWaste.remove(index);
						updateColumnLimits();
						if (!quietMode) {
							addScore(5);
							if (doMove) {
								GameAssets.playSound(10);
								moveLog.record(15, j + 7, index, 0, false);
								incrementMoves();
							}
						}
						return j * 100;
					}
				}
			} else {
				// A top card at row 19 leaves no slot 20 to fill, so that column is skipped.
				if (i >= 19)
					continue;
				// see if card i fits stack
				if (tableau[j][i].canStackOn(src)) {
					src.flipped = true;
					tableau[j][i + 1] = src;
					stockAndWaste.remove(index);
					updateColumnLimits();
					if (!quietMode) {
						addScore(5);
						if (doMove) {
							GameAssets.playSound(10);
							moveLog.record(15, j + 7, index, i + 1, false);
							incrementMoves();
						}
					}
					return j * 100 + i + 1;
				}
			}
		}
		return -1;
	}

	/**
	 * Assumes slots fill without gaps, so the first null is the card count; for example, an ace
	 * and a two give 2. A filled king slot short-cuts to 13.
	 */
	public void updateFoundationLimits() {
		for (int j = 0; j < 4; ++j) {
			if (foundations[j][KING] == null) {
				for (int i = 0; i < 13; ++i) {
					if (foundations[j][i] == null) {
						foundationNext[j] = i;
						break;
					}
				}
			} else
				foundationNext[j] = 13;
		}
	}

	/**
	 * Uses the same first-null rule, giving 20 when the last row is filled.
	 */
	public void updateColumnLimits() {
		for (int j = 0; j < 7; ++j) {
			if (tableau[j][19] == null) {
				for (int i = 0; i < 20; ++i) {
					if (tableau[j][i] == null) {
						tableauNext[j] = i;
						break;
					}
				}
			} else
				tableauNext[j] = 20;
		}
	}

	public void incrementMoves() {
		setMoves(moves + 1);
	}

	/**
	 * The score never goes below zero; newGame and restart pass -1000000 to force it to 0 and
	 * refresh scoreText.
	 */
	public void addScore(int add) {
		score += add;
		if (score < 0)
			score = 0;
		scoreText = Integer.toString(score);
	}

	public void clearDragSource() {
		if (!hasDragSource)
			return;
		hasDragSource = false;
		dragFoundation = dragIndex = -1;
	}

	public void clearSelection() {
		if (!hasSelection)
			return;
		hasSelection = false;
		selColumn = selRow = -1;
	}

	public void clearWasteSelection() {
		if (!hasWasteSelection)
			return;
		hasWasteSelection = false;
		wasteSelection = -1;
	}

	/**
	 * Timer mode counts down both banks and floors them at 0; single-player mode counts up the
	 * current bank to a cap of 3599 seconds.
	 */
	public void adjustTime(float change, int gameMode) {
		if (gameMode == TIMER) {
			// Only the current player's bank drives the beeps. For example, 6.2 minus 0.5 gives
			// 5.7, which crosses only the 6 boundary, so there is one half-volume beep.
			float previous = currentStats.timeBank;
			currentStats.timeBank -= change;
			otherStats.timeBank -= change;
			if (currentStats.timeBank < 0)
				currentStats.timeBank = 0;
			if (otherStats.timeBank < 0)
				otherStats.timeBank = 0;
			// beep each time the remaining time passes one of the last seconds
			if (!GameActivity.gameState.soundDisabled) {
				// Each boundary beeps once, as a tick falls across it or lands on it; the last three
				// are louder.
				if (previous > 6 && currentStats.timeBank <= 6)
					GameAssets.playSoundAtVolume(2, 0.5f);
				if (previous > 5 && currentStats.timeBank <= 5)
					GameAssets.playSoundAtVolume(2, 0.5f);
				if (previous > 4 && currentStats.timeBank <= 4)
					GameAssets.playSoundAtVolume(2, 0.5f);
				if (previous > 3 && currentStats.timeBank <= 3)
					GameAssets.playSoundAtVolume(2, 1f);
				if (previous > 2 && currentStats.timeBank <= 2)
					GameAssets.playSoundAtVolume(2, 1f);
				if (previous > 1 && currentStats.timeBank <= 1)
					GameAssets.playSoundAtVolume(2, 1f);
			}
		} else if (gameMode == SINGLE_PLAYER) {
			currentStats.timeBank += change;
			if (currentStats.timeBank > 3599)
				currentStats.timeBank = 3599;
		}
	}

	public int getFoundationCount(int i) {
		return foundationNext[i];
	}

	public int getColumnTop(int j) {
		return tableauNext[j];
	}

	public int getFoundationCards() {
		return currentStats.foundationCards;
	}

	/**
	 * Right after a deal, 24 cards with a wasteOffset of 24 give an empty waste.
	 */
	public int getWasteCount() {
		return stockAndWaste.size() - wasteOffset;
	}

	/**
	 * Builds a deal string in the format loadDeal parses. The shuffled cards stay in
	 * shuffleBuffer, where dealCards(false) can deal them.
	 */
	public String shuffleDeckCode() {
		shuffleBuffer.clear();
		int count = allCards.size();
		for (int i = 0; i < count; ++i)
			shuffleBuffer.add(allCards.get(i));
		Collections.shuffle(shuffleBuffer, random);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < count; ++i) {
			builder.append(shuffleBuffer.get(i).value);
			if (i < count - 1)
				builder.append(",");
		}
		return builder.toString();
	}

	String buildDealCode() {
		// A match deal gets no new code, so the empty string is returned.
		if (playingMatch)
			return "";
		// load values into compact string
		int count = shuffleBuffer.size();
		// Only a full 52-card buffer yields a code, in the same comma format as shuffleDeckCode.
		dealCode = "";
		if (count == 52) {
			for (int i = 0; i < count - 1; ++i)
				dealCode += shuffleBuffer.get(i).value + ",";
			dealCode += shuffleBuffer.get(count - 1).value;
		}
		return dealCode;
	}

	/**
	 * Key order follows the HashMap's iteration order, and an index past the end is replaced by a
	 * random one. On an empty map, nextInt(0) throws IllegalArgumentException; newGame avoids this
	 * by checking the size first.
	 */
	public String getSavedGameName(int index, boolean drawThree) {
		Map<String, Object> map;
		if (drawThree)
			map = savedGamesDrawThree;
		else
			map = savedGames;
		Object[] keys = map.keySet().toArray();
		if (index >= keys.length)
			index = GameActivity.random.nextInt(keys.length);
		return keys[index].toString();
	}

	/**
	 * Resets both players' per-game values, the counters, selections, log and table before
	 * dealing. clearTable must run first because dealCards appends to stockAndWaste. A match gives
	 * each bank 300 seconds and deals the given string. Otherwise nothing is dealt unless
	 * tryLoading is set; then forceNewGame picks a random saved deal for the current draw mode.
	 */
	public void newGame(boolean match, boolean tryLoading,
			boolean forceNewGame, String deal) {
		playingMatch = match;
		currentStats.reset();
		otherStats.reset();
		countdown = 60;
		setMoves(0);
		addScore(-1000000);
		clearSelection();
		clearDragSource();
		clearWasteSelection();
		moveLog.clear();
		clearTable();
		currentStats.timeBank = match ? 5 * 60 : 0;
		otherStats.timeBank = match ? 5 * 60 : 0;
		// a match loads its deal
		if (match)
			loadDeal(deal);
		else {
			if (tryLoading) {
				if (forceNewGame) {
					Map<String, Object> map;
					if (GameActivity.gameState.card3Draw)
						map = savedGamesDrawThree;
					else
						map = savedGames;
					int size = map.size();
					if (size > 0) {
						int index = GameActivity.random.nextInt(size);
						String name = getSavedGameName(index,
								GameActivity.gameState.card3Draw);
						loadDeal(name);
					} else
						dealCards(true); // Just randomly deal
				} else
					dealCards(true); // Deal random cards
			}
		}
	}

	/**
	 * The string needs at least 52 comma-separated integers, each from 0 to 51. A non-number
	 * throws NumberFormatException, and too few entries throw ArrayIndexOutOfBoundsException. An
	 * empty string deals a fresh shuffle.
	 */
	public void loadDeal(String fileName) {
		if(fileName.isEmpty())
		{
			dealCards(true);
			return;
		}
		String[] dealStr = fileName.split(",");
		shuffleBuffer.clear();
		for (int i = 0; i < 52; ++i)
			shuffleBuffer.add(allCards.get(Integer.parseInt(dealStr[i])));
		dealCards(false);
	}

	/**
	 * Column j takes j+1 cards in order from buffer positions 0 to 27, and only its last card, at
	 * row j, is turned up. The other 24 cards become the stock, with wasteOffset 24. With shuffle
	 * false it deals whatever shuffleBuffer holds, which restart and loadDeal rely on.
	 */
	public void dealCards(boolean shuffle) {
		score = 0;
		if (shuffle) {
			shuffleBuffer.clear();
			int count = allCards.size();
			for (int i = 0; i < count; ++i)
				shuffleBuffer.add(allCards.get(i));
			Collections.shuffle(shuffleBuffer, random);
		}
		tableau[0][0] = shuffleBuffer.get(0);
		tableau[1][0] = shuffleBuffer.get(1);
		tableau[1][1] = shuffleBuffer.get(2);
		tableau[2][0] = shuffleBuffer.get(3);
		tableau[2][1] = shuffleBuffer.get(4);
		tableau[2][2] = shuffleBuffer.get(5);
		tableau[3][0] = shuffleBuffer.get(6);
		tableau[3][1] = shuffleBuffer.get(7);
		tableau[3][2] = shuffleBuffer.get(8);
		tableau[3][3] = shuffleBuffer.get(9);
		tableau[4][0] = shuffleBuffer.get(10);
		tableau[4][1] = shuffleBuffer.get(11);
		tableau[4][2] = shuffleBuffer.get(12);
		tableau[4][3] = shuffleBuffer.get(13);
		tableau[4][4] = shuffleBuffer.get(14);
		tableau[5][0] = shuffleBuffer.get(15);
		tableau[5][1] = shuffleBuffer.get(16);
		tableau[5][2] = shuffleBuffer.get(17);
		tableau[5][3] = shuffleBuffer.get(18);
		tableau[5][4] = shuffleBuffer.get(19);
		tableau[5][5] = shuffleBuffer.get(20);
		tableau[6][0] = shuffleBuffer.get(21);
		tableau[6][1] = shuffleBuffer.get(22);
		tableau[6][2] = shuffleBuffer.get(23);
		tableau[6][3] = shuffleBuffer.get(24);
		tableau[6][4] = shuffleBuffer.get(25);
		tableau[6][5] = shuffleBuffer.get(26);
		tableau[6][6] = shuffleBuffer.get(27);
		for (int i = 0; i < 24; ++i)
			stockAndWaste.add(shuffleBuffer.get(i + 28));
		for (int i = 0; i < 7; ++i)
			tableau[i][i].flipped = true;
		wasteOffset = 24;
		updateFoundationLimits();
		updateColumnLimits();
	}

	/**
	 * The game is won once every foundation has its king slot filled; a win also stores the deal
	 * string in dealCode.
	 */
	public boolean isGameWon() {
		for (int j = 0; j < 4; ++j)
			if (foundations[j][KING] == null)
				return false;
		buildDealCode();
		return true;
	}

	/**
	 * Reads the cached column top, so updateColumnLimits must run first, as the move methods do.
	 * Returns true only when a face-down card was turned up.
	 */
	public boolean flipTopCard(int col) {
		int check = getColumnTop(col);
		int tableUpper = check - 1;
		if (tableUpper < 0)
			return false;
		if (!tableau[col][tableUpper].flipped) {
			tableau[col][tableUpper].flipped = true;
			return true;
		}
		return false;
	}

	public void drawCard(boolean doMove) {
		cycleStock(doMove, true);
	}

	/**
	 * Each call lowers wasteOffset by one and turns up the card that becomes the waste's top. For
	 * example, with 24 cards the offset goes from 24 to 23 and card 0 is flipped. When the stock
	 * is already empty, the offset goes negative and every card returns to the stock face down. If
	 * any cards remain, this recycle costs 100 points, or 20 with three-card draw, and it is
	 * logged but not counted as a move.
	 */
	public void cycleStock(boolean doMove, boolean incMoves) {
		// Flips one card at a time
		if (stockAndWaste.isEmpty())
			return;
		--wasteOffset;
		if (wasteOffset < 0) {
			// flip back stockAndWaste facing down
			wasteOffset = stockAndWaste.size();
			for (int i = 0; i < wasteOffset; ++i)
				stockAndWaste.get(i).flipped = false;
			if (!quietMode) {
				if (doMove)
					moveLog.record(16, 0, 0, 0, false);
				if (wasteOffset > 0)
					addScore(GameActivity.gameState.card3Draw ? -20 : -100);
				if (score < 0)
					score = 0;
			}
		} else {
			// flip next card up on stockAndWaste
			int index = getWasteCount() - 1;
			if (index < 0)
				return;
			stockAndWaste.get(index).flipped = true;
			if (!quietMode) {
				if (doMove) {
					if (incMoves)
						incrementMoves();
					GameAssets.playSound(10);
					moveLog.record(16, 0, 0, 0, false);
				}
			}
		}
	}

	/**
	 * Walks down from topIndex. Each card must accept the next through canStackOn, called on the
	 * card beneath, in the same order the move methods use.
	 */
	public boolean isValidStack(int column, int topIndex) {
		Card target = tableau[column][topIndex];
		if (target == null)
			return false;
		if (!target.flipped)
			return false;
		// check if it's valid stacking above it source position
		Card check;
		int j = topIndex + 1;
		for (; j < 20; ++j) {
			check = tableau[column][j];
			if (check == null)
				break;
			if (!target.canStackOn(check))
				return false;
			target = check;
		}
		return true;
	}

	/**
	 * Redeals the cards left in shuffleBuffer without reshuffling, so the same deal starts over;
	 * moves, log and selections are left unchanged.
	 */
	public void restart() {
		addScore(-1000000);
		clearTable();
		dealCards(false);
	}

	public void setMoves(int i) {
		moves = i;
		movesText = Integer.toString(moves);
	}

}
