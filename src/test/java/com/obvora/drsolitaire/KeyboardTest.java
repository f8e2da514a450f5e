/*
 * Runs the game in television mode with a fixed deal and checks the D-pad. Arrow keys move a
 * cursor over the columns, stock, waste and toolbar. Centre plays the card or run under the
 * cursor, draws from the stock, or opens the toolbar, depending on where the cursor stands.
 */
package com.obvora.drsolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    /** Face up: 9S, 8H, TD, 9C, QS, 5H, KH; the rest in card order. */
    static final String DEAL = "8,0,20,1,2,35,3,4,5,47,6,7,9,10,11,12,13,14,15,16,17,18,19,21,22,23,24,25,"
            + "26,27,28,29,30,31,32,33,34,36,37,38,39,40,41,42,43,44,45,46,48,49,50,51";

    /** Starts the game on a television with the deal above. */
    static Launcher startOnTv() {
        UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // The UI mode is set before the activity starts, so the screen comes up in tvMode.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Launcher host = new Launcher().start(480, 800);
        SolitaireGame game = host.screen().game;
        game.newGame(false, false, false, "");
        game.loadDeal(DEAL);
        host.screen().layoutTableau();
        return host;
    }

    @Test
    public void dpadMovesTheCursorAndCentreMovesTheCardUnderIt() {
        Launcher host = startOnTv();
        SolitaireScreen screen = host.screen();
        SolitaireGame game = screen.game;
        assertTrue(screen.tvMode);

        host.key("RIGHT");
        assertEquals(screen.tableauIds[1], screen.cursorSlot);
        // The cursor's x is the centre x of the column's region.
        assertEquals(screen.board.regions[screen.tableauIds[1]].x, screen.cursorX, 0.01f);
        host.key("CENTER");
        // 8H leaves column 2 for the first fitting column to its right, the 9C
        assertEquals(1, game.getColumnTop(1));
        assertEquals(5, game.getColumnTop(3));
        assertEquals(7, game.tableau[3][4].rank);
        assertEquals(1, game.moves);
    }

    @Test
    public void centrePressesRunsStockAndToolbarWhereTheCursorStands() {
        Launcher host = startOnTv();
        SolitaireScreen screen = host.screen();
        SolitaireGame game = screen.game;
        host.key("RIGHT");
        host.key("CENTER");
        assertEquals(5, game.getColumnTop(3));

        // entering column 4 the cursor takes the first face-up card, so the whole run 9C 8H moves
        host.key("RIGHT");
        host.key("RIGHT");
        // Rows 0 to 2 of column 4 are face down, so depth 3 points at the 9C.
        assertEquals(3, screen.cursorDepth);
        host.key("CENTER");
        assertEquals(3, game.getColumnTop(3));
        // The two-card run lands on the TD: column 4 drops from 5 cards to 3 and column 3 grows
        // from 3 to 5.
        assertEquals(5, game.getColumnTop(2));

        for (int step = 0; step < 4; step++)
            host.key("RIGHT");
        assertEquals(screen.stockPile, screen.cursorSlot);
        host.key("CENTER");
        assertEquals(1, game.getWasteCount());
        host.key("UP");
        assertEquals(screen.wastePile, screen.cursorSlot);

        host.key("DOWN");
        host.key("DOWN");
        assertFalse(screen.toolbarShown);
        host.key("CENTER");
        assertTrue(screen.toolbarShown);
        // The two tableau moves and the draw make 3, and opening the toolbar adds none.
        assertEquals(3, game.moves);
    }
}
