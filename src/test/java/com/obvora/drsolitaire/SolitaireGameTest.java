package com.obvora.drsolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvora.drsolitaire.core.Card;

import org.junit.Before;
import org.junit.Test;

/**
 * Rules of SolitaireGame on one fixed deal. Card values: spades 0-12, hearts 13-25, suit 2 (red)
 * 26-38, suit 3 (black) 39-51. Deal positions: column tops 0, 2, 5, 9, 14, 20, 27; stock from 28,
 * drawn in that order.
 */
public class SolitaireGameTest {
    /**
     * Positions not listed are filled in ascending order, so the whole deal is fixed.
     */
    static final String DEAL = deal(
            0, 0,    // col0: A spade
            1, 4,    // col1: 5 spade down
            2, 1,    //       2 spade up
            4, 9,    // col2: 10 spade down
            5, 46,   //       8 black up
            9, 11,   // col3: Q spade up
            14, 21,  // col4: 9 heart up
            20, 2,   // col5: 3 spade up
            26, 50,  // col6: Q black down
            27, 25,  //       K heart up
            28, 13,  // stock: A heart, 2 heart, 7 heart first
            29, 14,
            30, 19);

    SolitaireGame game;

    /** Pairs of (position, card value); the other cards fill the rest in ascending order. */
    static String deal(int... pairs) {
        // order marks a free position with -1, and used marks a card already placed.
        int[] order = new int[52];
        boolean[] used = new boolean[52];
        java.util.Arrays.fill(order, -1);
        for (int i = 0; i < pairs.length; i += 2) {
            order[pairs[i]] = pairs[i + 1];
            used[pairs[i + 1]] = true;
        }
        // next only moves forward, because free positions take the unused cards in ascending
        // order. For example, deal(0, 5) gives "5,0,1,2,3,4,6,...".
        int next = 0;
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 52; i++) {
            if (order[i] < 0) {
                while (used[next])
                    next++;
                order[i] = next;
                used[next] = true;
            }
            // Comma-separated with no trailing comma, which is the form loadDeal takes.
            code.append(i == 0 ? "" : ",").append(order[i]);
        }
        return code.toString();
    }

    @Before
    public void setUp() {
        // SolitaireGame reads the draw mode from the static gameState, so a fresh one keeps tests
        // from sharing it.
        GameActivity.gameState = new SaveData();
        game = new SolitaireGame();
        game.loadDeal(DEAL);
    }

    /**
     * A negative column means auto-move to a foundation. The selection is cleared so the next
     * select starts fresh.
     */
    private int moveColumn(int col, int row, int to) {
        assertTrue(game.selectTableau(col, row));
        int result = to < 0 ? game.autoMoveSelected() : game.moveSelectedToColumn(to, true);
        game.clearSelection();
        return result;
    }

    private int value(Card card) {
        return card == null ? -1 : card.value;
    }

    @Test
    public void dealLaysOutSevenColumnsAndTheStock() {
        boolean[] seen = new boolean[52];
        for (int col = 0; col < 7; col++) {
            for (int row = 0; row <= col; row++) {
                Card card = game.tableau[col][row];
                // Only the last card of each column, at row == col, is face up.
                assertEquals(row == col, card.flipped);
                seen[card.value] = true;
            }
            assertNull(game.tableau[col][col + 1]);
            assertEquals(col + 1, game.getColumnTop(col));
        }
        assertEquals(24, game.stockAndWaste.size());
        assertEquals(0, game.getWasteCount());
        for (Card card : game.stockAndWaste) {
            assertFalse(card.flipped);
            seen[card.value] = true;
        }
        for (int f = 0; f < 4; f++)
            assertEquals(0, game.getFoundationCount(f));
        for (boolean s : seen)
            assertTrue(s);
        // the deal code's order is kept
        assertEquals(25, game.tableau[6][6].value);
        // Stock position 28 comes first, which is the A heart.
        assertEquals(13, game.stockAndWaste.get(0).value);
    }

    @Test
    public void wasteCardGoesToFoundationOrFittingColumn() {
        game.drawCard(true);
        // A foundation move returns the foundation index. A move onto a column returns column *
        // 100 + row of the first card moved, e.g. 203 is column 2, row 3.
        assertEquals(0, game.autoMoveWaste());          // A heart on empty foundation 0
        // A card onto a foundation scores +10, and a waste card onto a column scores +5.
        assertEquals(10, game.score);
        game.drawCard(true);
        assertEquals(1, game.autoMoveWaste());          // 2 heart on it
        assertEquals(20, game.score);
        game.drawCard(true);
        assertEquals(-1, game.autoMoveWaste());         // 7 heart fits no foundation
        assertEquals(-1, game.moveWasteToColumnAt(3, 0, true)); // not on Q spade
        assertEquals(20, game.score);
        assertEquals(1, game.getWasteCount());
        assertEquals(203, game.moveWasteToColumnAt(2, 0, true)); // on 8 black
        assertEquals(25, game.score);
        assertEquals(19, game.tableau[2][3].value);
        assertEquals(0, game.getWasteCount());
        // Draws count as moves, and failed moves do not.
        assertEquals(6, game.moves);                    // 3 draws, 3 moves
    }

    @Test
    public void columnCardGoesToFoundation() {
        assertEquals(-1, moveColumn(1, 1, -1));         // 2 spade: no ace up yet
        assertFalse(game.selectTableau(1, 0));          // face-down card
        assertEquals(0, moveColumn(0, 0, -1));          // A spade, nothing to turn up
        assertEquals(10, game.score);
        // +10 for the foundation and +5 for turning up the 5 spade: 10 + 15 = 25.
        assertEquals(1, moveColumn(1, 1, -1));          // 2 spade turns up the 5 spade
        assertEquals(25, game.score);
        assertTrue(game.tableau[1][0].flipped);
        assertEquals(2, game.getFoundationCount(0));
    }

    @Test
    public void runAndKingMoveBetweenColumns() {
        for (int i = 0; i < 3; i++)
            game.drawCard(true);
        game.moveWasteToColumnAt(2, 2, true);           // col2: 8 black, 7 heart
        assertEquals(5, game.score);
        assertEquals(-1, moveColumn(2, 2, 3));          // not on Q spade
        // Column 4, first moved card at row 5, which is 405. Turning up column 2's hidden card
        // adds 5.
        assertEquals(405, moveColumn(2, 2, 4));         // whole run on 9 heart
        assertEquals(19, game.tableau[4][6].value);
        assertNull(game.tableau[2][2]);
        assertTrue(game.tableau[2][1].flipped);
        assertEquals(10, game.score);
        assertEquals(-1, moveColumn(6, 6, 0));          // K heart: col0 not empty
        moveColumn(0, 0, -1);                           // A spade up, col0 empty
        assertEquals(-1, moveColumn(4, 4, 0));          // only a King goes on an empty column
        assertEquals(0, moveColumn(6, 6, 0));
        assertEquals(25, game.tableau[0][0].value);
        assertTrue(game.tableau[6][5].flipped);
        assertEquals(25, game.score);
    }

    @Test
    public void foundationTopGoesBackToFittingColumn() {
        for (int i = 0; i < 2; i++) {
            game.drawCard(true);
            game.autoMoveWaste();                       // A, 2 heart on foundation 0
        }
        assertEquals(20, game.score);
        game.setDragSource(0, 1);
        assertEquals(-1, game.moveFoundationTo(0, 3));  // 2 heart not on Q spade
        // Column 5, row 6. Taking a card back from a foundation costs 15, so 20 becomes 5.
        assertEquals(506, game.moveFoundationTo(0, 5)); // on 3 spade
        game.clearDragSource();
        assertEquals(14, game.tableau[5][6].value);
        assertEquals(1, game.getFoundationCount(0));
        assertEquals(5, game.score);
    }

    @Test
    public void recyclingTheWasteCostsByDrawMode() {
        // Each pass restarts the same deal at 500 points so the recycle cost can be read off.
        for (boolean threeCard : new boolean[] {false, true}) {
            GameActivity.gameState.card3Draw = threeCard;
            game.restart();
            game.setMoves(0);
            game.score = 500;
            for (int i = 0; i < 24; i++)
                game.drawCard(true);
            assertEquals(24, game.getWasteCount());
            assertTrue(game.stockAndWaste.get(23).flipped);
            assertEquals(500, game.score);
            game.drawCard(true);                        // stock empty: turn the waste over
            assertEquals(0, game.getWasteCount());
            assertFalse(game.stockAndWaste.get(0).flipped);
            // Turning the waste over costs 100 in one-card mode and 20 in three-card mode. It is
            // not counted as a move.
            assertEquals(threeCard ? 480 : 400, game.score);
            assertEquals(24, game.moves);
            game.drawCard(true);
            // After the turn-over the stock is in its original order again.
            assertEquals(13, game.stockAndWaste.get(0).value);
            assertTrue(game.stockAndWaste.get(0).flipped);
        }
    }
}
