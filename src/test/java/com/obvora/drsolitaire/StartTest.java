/*
 * Starts the game and checks that the intro leaves state 1 with a standard deal. Each column c
 * holds c + 1 cards with only the top one face up, and 24 cards remain undrawn. Two taps at one
 * point must count as two moves. The test then restarts the host and expects the same rendered
 * text, showing that the game in progress is saved and restored.
 */
package com.obvora.drsolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void introDealsTheTableAndASavedGameComesBack() {
        Launcher host = new Launcher().start(480, 800);
        SolitaireGame game = host.screen().game;
        assertEquals(1, host.screen().screenState);
        assertEquals(24, game.stockAndWaste.size() - game.getWasteCount());
        for (int column = 0; column < 7; column++) {
            assertEquals(column + 1, game.getColumnTop(column));
            assertTrue(game.tableau[column][column].flipped);
            if (column > 0)
                assertFalse(game.tableau[column][column - 1].flipped);
        }

        // Uses the host's scripted command form. The test expects each tap at this point to add
        // one move.
        host.runLine("tap 445 64");
        host.runLine("tap 445 64");
        String before = host.show();
        assertEquals(2, game.moves);
        // show returns a text snapshot of the screen, so an equal snapshot after restarting means
        // the saved game was restored.
        host.restart();
        assertEquals(before, host.show());
    }
}
