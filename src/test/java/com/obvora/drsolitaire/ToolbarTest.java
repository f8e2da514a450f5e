/*
 * Tests the toolbar and its popup panels through named regions and drags on a 480x800 screen. The
 * toolbar handle and an upward fling each toggle the toolbar. Its buttons open the Game and New
 * Game panels, whose slots become active only while their panel is shown, and a close button or
 * the same button closes them.
 */
package com.obvora.drsolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {
    @Test
    public void handleAndFlingShowAndHideTheToolbarWhosePanelsOpenAndClose() {
        Launcher host = new Launcher().start(480, 800);
        SolitaireScreen screen = host.screen();
        assertFalse(screen.toolbarShown);
        host.tapRegion("toolbarHandle");
        assertTrue(screen.toolbarShown);
        // After the tap the slide animation has run long enough to exceed this time.
        assertTrue(screen.toolbarAnimTime > 0.058f); // slid into place
        host.tapRegion("toolbarGameButton"); // Game
        assertTrue(screen.menuShown);
        assertTrue(host.region("leaderboardSlot").active);
        host.tapRegion("panelCloseButton");
        assertFalse(screen.menuShown);
        host.tapRegion("toolbarNewGameButton"); // New Game
        assertTrue(host.region("randomDealSlot").active);
        host.tapRegion("panelCloseButton");
        assertFalse(screen.menuShown);
        assertFalse(host.region("randomDealSlot").active);
        host.tapRegion("toolbarHandle");
        assertFalse(screen.toolbarShown);
        // Hiding the toolbar also deactivates its buttons, so taps on them are no longer hit.
        assertFalse(host.region("toolbarOptionButton").active);

        host.drag(60, 700, 60, 300); // an upward fling shows it and hides it again
        assertTrue(screen.toolbarShown);
        assertTrue(host.region("toolbarOptionButton").active);
        host.drag(60, 700, 60, 300);
        assertFalse(screen.toolbarShown);
    }

    /**
     * A second toolbar button replaces the open panel and swaps which slots are active. Tapping
     * the open panel's own button closes it, and vertical drags made while a panel is open must
     * leave both the toolbar and the panel shown.
     */
    @Test
    public void anotherPanelSwitchesTheSameClosesAndNoFlingHidesAnOpenPanel() {
        Launcher host = new Launcher().start(480, 800);
        SolitaireScreen screen = host.screen();
        host.tapRegion("toolbarHandle");
        host.tapRegion("toolbarGameButton");
        host.tapRegion("toolbarNewGameButton");
        assertTrue(screen.menuShown);
        assertTrue(host.region("winningDealSlot").active);
        assertFalse(host.region("leaderboardSlot").active);
        host.tapRegion("toolbarNewGameButton");
        assertFalse(screen.menuShown);

        host.tapRegion("toolbarGameButton");
        host.drag(60, 80, 60, 500); // clear of the panel's rows
        host.drag(60, 500, 60, 80);
        assertTrue(screen.toolbarShown);
        assertTrue(screen.menuShown);
        // The panel opened by the Game button must still be the one shown after both drags.
        assertEquals(1, screen.popupKind);
    }
}
