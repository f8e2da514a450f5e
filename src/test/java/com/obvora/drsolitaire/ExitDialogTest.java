/*
 * Drives BACK presses and taps on named screen regions through Launcher. The tests check the exit
 * dialog (screen state 10) and the order in which BACK closes open layers.
 */
package com.obvora.drsolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvora.drsolitaire.core.Slot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    /** Taps the centre of a screen region named by its (private) field. */
    @Test
    public void backOpensTheDialogNoReturnsToTheTableYesQuits() {
        Launcher host = new Launcher().start(480, 800);
        SolitaireScreen screen = host.screen();
        host.key("BACK");
        assertEquals(10, screen.screenState);

        host.tapRegion("exitNoButton");
        // No returns to state 1 without finishing the activity.
        assertEquals(1, screen.screenState);
        assertFalse(host.activity.isFinishing());
        // the table takes touches again: the stock deals a card
        Slot stock = screen.board.regions[screen.stockPile];
        float[] at = host.pixels(stock.x, stock.y);
        host.tap(at[0], at[1]);
        assertEquals(1, screen.game.getWasteCount());

        // A second BACK opens the dialog again, and Yes finishes the activity.
        host.key("BACK");
        assertEquals(10, screen.screenState);
        host.tapRegion("exitYesButton");
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void backShutsPanelThenToolbarThenOptionsAndTheDialogItself() {
        Launcher host = new Launcher().start(480, 800);
        SolitaireScreen screen = host.screen();
        host.tapRegion("toolbarHandle");
        host.tapRegion("toolbarGameButton");
        // The toolbar handle followed by its game button leaves both the toolbar and the menu
        // open.
        assertTrue(screen.toolbarShown && screen.menuShown);

        // BACK closes the menu first and then the toolbar, and the screen stays in state 1.
        host.key("BACK");
        assertFalse(screen.menuShown);
        assertTrue(screen.toolbarShown);
        host.key("BACK");
        assertFalse(screen.toolbarShown);
        assertEquals(1, screen.screenState);

        host.tapRegion("toolbarHandle");
        host.tapRegion("toolbarOptionButton");
        // The options button moves to state 5, and BACK from there returns to state 1.
        assertEquals(5, screen.screenState);
        host.key("BACK");
        assertEquals(1, screen.screenState);

        // the toolbar stayed out behind the options: BACK shuts it, then opens the dialog
        host.key("BACK");
        assertFalse(screen.toolbarShown);
        host.key("BACK");
        assertEquals(10, screen.screenState);
        // BACK inside the dialog returns to the state before it, without quitting.
        host.key("BACK");
        assertEquals(1, screen.screenState);
        assertFalse(host.activity.isFinishing());
    }
}
