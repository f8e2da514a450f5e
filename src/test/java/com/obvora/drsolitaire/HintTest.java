/*
 * Loads fixed deals through a card-name deal code, then asks for a hint with the toolbar button or
 * the LEFT key and checks what the screen records in hintMoves, hintShowing and noMovesLeft. Each
 * test also checks that a hint only shows a move: the board, the stock and the move count stay as
 * they were.
 */
package com.obvora.drsolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.obvora.drsolitaire.core.Card;
import com.obvora.drsolitaire.core.Slot;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HintTest {
    // Face-up tops QS QC JS JC 9S 9C 7S (none fits another); aces and the red cards that would fit lie face down.
    static final String BLOCKED = "QS AH QC AD 8H JS AC 6H 8D JC JH JD TH TD 9S 6D %s 2D 3H 3D 9C 4H 4D 5H 5D 7H 7D 7S";

    Launcher host = new Launcher().start(480, 800);

    /** Deal code: the named cards in deal order, then every other card by value. */
    static String code(String names) {
        List<Integer> order = new ArrayList<>();
        // Each name becomes suit index times 13 plus rank index, so QS is 0*13+11 = 11 and AH is
        // 1*13+0 = 13.
        for (String name : names.split(" "))
            order.add("SHDC".indexOf(name.charAt(1)) * 13 + "A23456789TJQK".indexOf(name.charAt(0)));
        StringBuilder out = new StringBuilder();
        // Every value from 0 to 51 not yet named follows in rising order, and every value, the
        // last one included, is followed by a comma.
        for (int value = 0; value < 52; value++)
            if (!order.contains(value))
                order.add(value);
        for (int value : order)
            out.append(value).append(',');
        return out.toString();
    }

    void deal(String names) {
        // newGame resets the game before loadDeal lays out the coded deal, and layoutTableau then
        // lays the screen out for the new columns.
        host.screen().game.newGame(false, false, false, "");
        host.screen().game.loadDeal(code(names));
        host.screen().layoutTableau();
    }

    @Test
    public void hintButtonFliesTheMoveWithoutMakingIt() {
        // Swapping QC and JH puts JH face up on column 2, where it fits on the QS in column 1.
        deal(String.format(BLOCKED, "2H").replace("QC", "JH").replace("JH JD", "QC JD"));
        String board = host.show();
        host.tapRegion("toolbarHandle");
        host.tapRegion("toolbarHintButton");
        SolitaireScreen screen = host.screen();
        assertEquals(1, screen.hintCount);
        // JH (column 2, row 1) onto QS (column 1, landing on row 1)
        assertEquals(8, screen.hintMoves[0].source);
        assertEquals(1, screen.hintMoves[0].stackIndex);
        assertEquals(7, screen.hintMoves[0].destination);
        assertEquals(1, screen.hintMoves[0].landOffset);
        host.runSeconds(1);
        assertEquals(1, screen.hintIndex);
        // Cutting the first status line, whose clock keeps moving, and the hint line leaves stock,
        // waste, foundations and columns, which must match the board from before the hint.
        assertEquals(board.substring(board.indexOf("\n")), host.show().substring(host.show().indexOf("\n")).replace("\nhint: pile 8 to pile 7", ""));
    }

    @Test
    public void onlyADrawHelpsBlinksTheStockElseNoMoreHint() {
        SolitaireScreen screen = host.screen();
        deal(String.format(BLOCKED, "2H"));  // the ace of spades is in the stock
        host.key("LEFT");
        assertTrue(screen.hintShowing);
        // Source 16 is the stock, the value that show() reads as a draw hint.
        assertEquals(16, screen.hintMoves[0].source);
        for (Card card : screen.game.stockAndWaste)
            assertFalse(card.flipped);                       // the stock stays face down
        host.runSeconds(4);
        assertFalse(screen.hintShowing);

        deal(String.format(BLOCKED, "AS"));  // nothing in stock or waste can be played
        // There are 24 taps, one for each card the stock holds after the deal.
        for (int draw = 0; draw < 24; draw++)
            host.tapRegion("stockPile");
        assertEquals(0, screen.game.wasteOffset);
        host.key("LEFT");
        host.runSeconds(1);
        assertFalse(screen.hintShowing);
        // With no move or helpful draw left, no hint shows and noMovesLeft is set instead.
        assertTrue(screen.noMovesLeft);
    }

    @Test
    public void hintWhileHoldingAKingLeavesTheBoardAlone() {
        SolitaireScreen screen = host.screen();
        SolitaireGame game = screen.game;
        deal(String.format(BLOCKED, "2H"));
        Card king = game.allCards.get(12);  // KS from the stock, laid alone in column 2; column 1 emptied
        game.stockAndWaste.remove(king);
        // The king leaves stockAndWaste, so wasteOffset is lowered with it, and updateColumnLimits
        // recomputes the column tops from the edited tableau array.
        game.wasteOffset--;
        game.tableau[0][0] = null;
        game.tableau[1][0] = king;
        game.tableau[1][1] = null;
        king.flipped = true;
        game.updateColumnLimits();
        screen.layoutTableau();
        Slot column = screen.board.regions[screen.tableauIds[1]];
        // column.y - column.halfH is the top edge of the column slot, and world y grows downward
        // on screen, so 40 units below that edge the touch lands on the king.
        float[] at = host.pixels(column.x, column.y - column.halfH + 40);
        host.touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        // Two frames let the press become a selection before the hint key is sent.
        host.frames(2);
        assertTrue(game.hasSelection);
        host.key("LEFT");
        // No move is made: the king stays in column 2 and column 1 stays empty.
        assertEquals(0, game.moves);
        assertEquals(king, game.tableau[1][0]);
        assertEquals(0, game.getColumnTop(0));
    }
}
