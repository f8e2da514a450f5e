/*
 * Robolectric tests that start the game through Launcher on a 480 by 800 surface with one fixed
 * deal. They then tap and drag at screen points, or call SolitaireGame directly, and check draws,
 * stock turnover, score, move counts and refused moves. The helpers turn a board slot, or a card's
 * row in a column, into pixels, and step frames so that animations settle before the assertions.
 */
package com.obvora.drsolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.obvora.drsolitaire.core.MoveAnimation;
import com.obvora.drsolitaire.core.Slot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawAndMoveTest {
    // columns 1-7 end AS, AH, 7H, 8S, 9D, 2S, 3H; the stock starts 6C 3S 4S 5S 6S 7S 9S ...
    static final String DEAL = "AS KC AH QC JC 7H 2C 3C 4C 8S 2D 3D 4D 5D 9D 5C 6H 7C 8C 9C 2S TC JD QD KD TH JH 3H 6C";

    Launcher host;
    SolitaireGame game;

    /** A deal code with the given cards first, the rest in value order. */
    static String deal(String cards) {
        java.util.List<Integer> order = new java.util.ArrayList<>();
        for (String card : cards.split(" "))
            order.add("SHDC".indexOf(card.charAt(1)) * 13 + "A23456789TJQK".indexOf(card.charAt(0)));
        // The values not yet used follow in ascending order, so the code lists all 52.
        for (int value = 0; value < 52; value++)
            if (!order.contains(value))
                order.add(value);
        // The list prints as "[0, 51, 1, ...]" for "AS KC"; stripping brackets and spaces leaves
        // "0,51,1,...".
        return order.toString().replaceAll("[\\[\\] ]", "");
    }

    static Launcher startWith(String deal) {
        Launcher host = new Launcher().start(480, 800);
        // A new game starts and is then overwritten with the fixed deal. layoutTableau and two
        // frames then place the cards before any touch.
        host.screen().game.newGame(false, false, false, "");
        host.screen().game.loadDeal(deal(deal));
        host.screen().layoutTableau();
        host.frames(2);
        return host;
    }

    @Before
    public void setUp() {
        host = startWith(DEAL);
        game = host.screen().game;
    }

    float[] at(int id) {
        Slot slot = host.screen().board.regions[id];
        return host.pixels(slot.x, slot.y);
    }

    /** A point on the visible part of the card at row of column. */
    float[] card(int column, int row) {
        Slot slot = host.screen().board.regions[host.screen().tableauIds[column]];
        // Starts from the column slot's edge at y minus halfH, then adds the card's offset within
        // the column and 10 more, so the point lands on the visible strip of that card.
        return host.pixels(slot.x, slot.y - slot.halfH + host.screen().cardOffsets[column][row] + 10);
    }

    float[] foundation(int i) {
        return at(host.screen().foundationIds[i]);
    }

    void tap(float[] p) {
        host.tap(p[0], p[1]);
    }

    void drag(float[] from, float[] to) {
        host.drag(from[0], from[1], to[0], to[1]);
    }

    /** Drags and gives the pile that shook right after the drop (the shake lasts a few frames), or -1. */
    int dragShaking(float[] from, float[] to) {
        // Ten even steps with a frame after each make the screen see a real drag. The shake is
        // read two frames after release, and 60 more frames let it finish.
        host.touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        host.frames(1);
        for (int step = 1; step <= 10; step++) {
            host.touch(MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * step / 10, from[1] + (to[1] - from[1]) * step / 10);
            host.frames(1);
        }
        host.touch(MotionEvent.ACTION_UP, to[0], to[1]);
        host.frames(2);
        int pile = host.screen().shaking ? host.screen().shakePile : -1;
        host.frames(60);
        return pile;
    }

    int stock() {
        // stockAndWaste holds both piles; whatever is not counted as waste is the face-down stock.
        return game.stockAndWaste.size() - game.getWasteCount();
    }

    String top(int column) {
        // getColumnTop is the column's card count, so one less is the index of its top card.
        return Launcher.card(game.tableau[column][game.getColumnTop(column) - 1]);
    }

    String wasteTop() {
        return Launcher.card(game.stockAndWaste.get(game.getWasteCount() - 1));
    }

    @Test
    public void drawsOneOrThreeAndTurnsTheEmptyStockOverAtItsCost() {
        tap(card(0, 0));
        tap(card(1, 1));
        // The two aces sent up score 25 together.
        assertEquals(25, game.score);
        float[] stock = at(host.screen().stockPile);
        tap(stock);
        assertEquals("6C", wasteTop());
        // 24 stock cards, less the one just drawn; the draw is the third move.
        assertEquals(23, stock());
        assertEquals(3, game.moves);

        // Draw three takes effect on the next tap: 3S 4S 5S come off, which leaves 5S on top and
        // 20 in the stock.
        GameActivity.gameState.card3Draw = true;
        tap(stock);
        assertEquals("5S", wasteTop());
        assertEquals(20, stock());
        assertEquals(4, game.moves);
        // Seven taps take the last 20 cards, six full draws and one of two, so all 24 cards are
        // waste.
        for (int taps = 0; taps < 7; taps++)
            tap(stock);
        assertEquals(0, stock());
        assertEquals(24, game.getWasteCount());

        // Tapping the empty stock turns the waste back face down; over these taps the score goes
        // from 25 to 5.
        tap(stock);
        assertEquals(24, stock());
        assertEquals(0, game.getWasteCount());
        assertFalse(game.stockAndWaste.get(0).flipped);
        assertEquals(5, game.score);
    }

    @Test
    public void dragsWasteRunsAndFoundationTopsAndRefusedDropsLeaveTheCards() {
        tap(at(host.screen().stockPile));
        drag(at(host.screen().wastePile), card(2, 2));
        assertEquals("6C", top(2));
        assertEquals(0, game.getWasteCount());
        // Grabbing 7H at row 2 carries the 6C on it too, so column 3 grows from 4 to 6 cards and
        // JC is uncovered.
        drag(card(2, 2), card(3, 3));
        assertEquals(6, game.getColumnTop(3));
        assertEquals("6C", top(3));
        assertEquals("JC", top(2));

        // AS goes up, then 2S from column 5 onto it, then AH on its own. 2S is then dragged back
        // onto 3H, which leaves one card on foundation 0.
        drag(card(0, 0), foundation(0));
        drag(card(5, 5), foundation(0));
        drag(card(1, 1), foundation(1));
        assertEquals(2, game.getFoundationCount(0));
        assertEquals(1, game.getFoundationCount(1));
        drag(foundation(0), card(6, 6));
        assertEquals("2S", top(6));
        assertEquals(1, game.getFoundationCount(0));

        // AS onto the AH foundation: no foundation-to-foundation move and no red 2 to go on
        int moves = game.moves;
        assertEquals(0, dragShaking(foundation(0), foundation(1)));
        assertEquals("AS", Launcher.card(game.foundations[0][0]));
        assertEquals("AH", Launcher.card(game.foundations[1][0]));
        assertEquals("2S", top(6));
        // 9D dropped on KC is refused too, and none of the refused drops counted as a move.
        drag(card(4, 4), card(1, 0));
        assertEquals("9D", top(4));
        assertEquals("KC", top(1));
        assertEquals(moves, game.moves);
        // Refused drops leave no selection, drag source or waste selection behind.
        assertFalse(game.hasSelection || game.hasDragSource || game.hasWasteSelection);
    }

    @Test
    public void tapSendsACardToAFoundationElseToAColumnElseShakes() {
        // A tap sends AS straight to its foundation and empties column 0.
        tap(card(0, 0));
        assertEquals("AS", Launcher.card(game.foundations[0][0]));
        assertEquals(0, game.getColumnTop(0));
        // 7H has no foundation to go to, so the tap puts it on 8S in column 3.
        tap(card(2, 2));
        assertEquals("7H", top(3));
        tap(at(host.screen().stockPile));
        tap(at(host.screen().wastePile));
        assertEquals("6C", top(3));
        assertEquals(0, game.getWasteCount());

        float[] threeOfHearts = card(6, 6);
        // 3H can go nowhere: the tap shakes pile 13, and once the shake ends, the card and the
        // move count of 4 are unchanged.
        host.touch(MotionEvent.ACTION_DOWN, threeOfHearts[0], threeOfHearts[1]);
        host.frames(1);
        host.touch(MotionEvent.ACTION_UP, threeOfHearts[0], threeOfHearts[1]);
        host.frames(2);
        assertTrue(host.screen().shaking);
        assertEquals(13, host.screen().shakePile);
        host.frames(30);
        assertEquals("3H", top(6));
        assertEquals(4, game.moves);

        // A flight sent on again from its current start begins where the last start began
        MoveAnimation flight = new MoveAnimation();
        flight.start(10, 20, 300, 400, 77);
        flight.startFromCurrent(300, 20, 77);
        assertEquals(10, flight.x, 0);
        assertEquals(20, flight.y, 0);
    }

    @Test
    public void turningTheStockOverCostsAHundredInOneCardDrawAndNeedsCards() {
        // Starting at 150 points lets the turnover cost show.
        game.addScore(150);
        for (int draw = 0; draw < 24; draw++)
            game.drawCard(true);
        assertEquals(24, game.moveLog.size);
        // 24 draws empty the stock with one log entry each; the 25th turns the stock over, logs an
        // entry, sets wasteOffset to 24 and costs 100.
        game.drawCard(true);
        assertEquals(24, game.wasteOffset);
        assertEquals(25, game.moveLog.size);
        assertEquals(50, game.score);
        game.drawCard(true);
        game.cycleStock(true, false);
        assertEquals(22, game.wasteOffset);
        assertEquals(25, game.moves);

        // On a game that was never dealt, cycleStock logs nothing and leaves wasteOffset at 0.
        SolitaireGame empty = new SolitaireGame();
        empty.cycleStock(true, true);
        assertEquals(0, empty.moveLog.size);
        assertEquals(0, empty.wasteOffset);
    }

    int up(int column, int row, int foundation) {
        // Selects a tableau card, tries one move, and clears the selection so the next call starts
        // clean; the return value is -1 when the move is refused.
        game.selectTableau(column, row);
        int to = game.moveSelectedTo(foundation);
        game.clearSelection();
        return to;
    }

    int onto(int column, int row, int target) {
        game.selectTableau(column, row);
        int to = game.moveSelectedToColumnAuto(target);
        game.clearSelection();
        return to;
    }

    @Test
    public void illegalMovesAreRefusedAndChangeNothing() {
        up(0, 0, 0);
        onto(5, 5, 6);
        up(1, 1, 1);
        String before = host.show();                            // columns end -, KC, 7H, 8S, 9D, 9C, 3H 2S
        assertFalse(game.selectTableau(6, 5));                  // face down
        assertEquals(-1, onto(3, 3, 6));                        // 8S onto 2S
        assertEquals(-1, up(3, 3, 2));                          // 8S onto an empty foundation
        assertEquals(-1, onto(2, 2, 0));                        // 7H into an empty column
        assertEquals(-1, up(6, 7, 1));                          // 2S onto AH
        assertEquals(-1, up(6, 6, 0));                          // 3H from under 2S
        game.setDragSource(1, 0);
        assertEquals(-1, game.moveFoundationTo(1, 0));          // AH into an empty column
        game.clearDragSource();
        assertEquals(-1, game.moveWasteToColumn(0, game.getWasteCount() - 1)); // empty waste
        // The board printout is unchanged after all the refusals.
        assertEquals(before, host.show());
    }
}
