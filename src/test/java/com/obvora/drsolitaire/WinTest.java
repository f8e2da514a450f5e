/*
 * Lays out a table one card short of a win, lets auto-complete finish it, and checks the win
 * screen and its two buttons. finish edits the tableau and stock arrays directly and then
 * recomputes column limits and layout so the screen matches. The left button must deal a fresh
 * game; the right button must leave state 3 while keeping the completed foundations.
 */
package com.obvora.drsolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvora.drsolitaire.core.Card;
import com.obvora.drsolitaire.core.Particle;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WinTest {
    /** The deal 0,1,...,51, whose deck is then laid out face up: each suit King to 2 in columns 1-4, three aces in 5-7, the ace of spades alone in the stock. */
    static final String DEAL = "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51";

    /** Lays out the nearly won table, then draws the last stock card, which starts the auto-complete. */
    static void finish(Launcher host) {
        SolitaireGame game = host.screen().game;
        game.newGame(false, false, false, "");
        game.loadDeal(DEAL);
        // Empties every column and the stock so that each card can be placed directly.
        for (Card[] column : game.tableau)
            Arrays.fill(column, null);
        game.stockAndWaste.clear();
        for (Card card : game.allCards) {
            card.flipped = true;
            // Non-aces (rank above 0) go to column suit at row 12 - rank, so the King sits at row
            // 0 and the 2 at row 11. Aces of suits 1 to 3 go to columns 4 to 6, and the ace of
            // spades goes to the stock.
            if (card.rank > 0)
                game.tableau[card.suit][12 - card.rank] = card;
            else if (card.suit > 0)
                game.tableau[3 + card.suit][0] = card;
            else
                game.stockAndWaste.add(card);
        }
        // The single stock card is face down and wasteOffset says one card is undrawn, so tapping
        // the stock draws it.
        game.stockAndWaste.get(0).flipped = false;
        game.wasteOffset = 1;
        // The arrays were changed directly, so column limits and on-screen positions are
        // recomputed before any input.
        game.updateColumnLimits();
        host.screen().layoutTableau();
        // Drawing the last card starts auto-complete, and twelve seconds gives it time to finish
        // and reach the win screen.
        host.tapRegion("stockPile");
        host.runSeconds(12);
    }

    @Test
    public void autoCompleteWinsThenTheWinScreenDealsOrReturns() {
        Launcher host = new Launcher().start(480, 800);
        SolitaireScreen screen = host.screen();
        finish(host);
        assertEquals(3, screen.screenState);
        for (int foundation = 0; foundation < 4; foundation++)
            assertEquals(13, screen.game.getFoundationCount(foundation));
        // 52 foundation moves at 10 points each give 520. The 53 moves are those 52 plus the
        // single draw.
        assertEquals(520, screen.game.score);
        assertEquals(53, screen.game.moves);
        assertTrue(screen.game.currentStats.timeBank > 0);
        boolean fireworks = false;
        for (Particle particle : screen.particles[0])
            fireworks |= particle.active;
        assertTrue(fireworks);

        // The left button must deal a new game: state 1, no moves, 24 undrawn cards and empty
        // foundations.
        host.tapRegion("leftButton");
        assertEquals(1, screen.screenState);
        assertEquals(0, screen.game.moves);
        assertEquals(24, screen.game.stockAndWaste.size());
        assertEquals(0, screen.game.getFoundationCount(0));

        finish(host);
        // After a second finish, the right button leaves the win screen but keeps the completed
        // foundation.
        host.tapRegion("rightButton");
        assertEquals(1, screen.screenState);
        assertEquals(13, screen.game.getFoundationCount(0));
    }
}
