/*
 * Drives the whole app through the Launcher test host, tapping named regions and pressing keys.
 * The online games service and the app store are replaced by stubs that record calls, so the tests
 * check sign-in state, a stats reset, which boards were shown and which store pages were opened.
 * The tests also read static GameActivity state: signedIn, playerName and gameState.
 */
package com.obvora.drsolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Opens the toolbar, then its options panel. It waits one second, then drags up from y 700 to
     * y 100 on the 480x800 screen. The tests that use it then reach the sign-in, reset-stats and
     * more-apps buttons.
     */
    static void openOptionsAtTheBottom(Launcher host) {
        host.tapRegion("toolbarHandle");
        host.tapRegion("toolbarOptionButton");
        host.runSeconds(1);
        host.drag(240, 700, 240, 100);
    }

    @Test
    public void signInShowsThePlayerAndResetStatsClearsTheRecords() {
        Launcher host = new Launcher().start(480, 800);
        SolitaireScreen screen = host.screen();
        // Sets a nonzero win count so that the reset has something to clear.
        GameActivity.gameState.wins = 3;
        openOptionsAtTheBottom(host);
        host.tapRegion("signInButton");
        assertTrue(GameActivity.signedIn);
        assertEquals(GameActivity.playerName, screen.game.currentStats.name);
        assertTrue(host.region("signOutButton").active);
        assertFalse(host.region("signInButton").active);

        host.tapRegion("resetStatsButton");
        assertEquals(0, screen.game.currentStats.totalWins);
        assertEquals(1, GameActivity.gameState.resets);
        // Reloads from the activity's preferences to check that the reset was written to storage,
        // not only changed in memory.
        assertEquals(0, new SaveData(host.activity.preferences, GameActivity.SAVE_KEY).wins);

        host.tapRegion("signOutButton");
        assertFalse(GameActivity.signedIn);
        assertTrue(host.region("signInButton").active);
    }

    @Test
    public void leaderboardAndAchievementOpenTheServiceBoards() {
        Launcher host = new Launcher().start(480, 800);
        host.tapRegion("toolbarHandle");
        host.tapRegion("toolbarGameButton");                  // Game
        host.tapRegion("leaderboardSlot");
        host.tapRegion("toolbarGameButton");
        host.tapRegion("achievementSlot");
        // The stub records each board in call order, so the list also checks that each slot opens
        // its own board.
        assertEquals(List.of("leaderboard", "achievements"), host.activity.games.shown);
    }

    @Test
    public void titleMoreAppsAndExitTilesOpenTheStore() {
        // Starts with open rather than start. The test then runs ten frames, taps the screen
        // centre and waits three seconds before opening the options.
        Launcher host = new Launcher().open(480, 800);
        host.frames(10);
        host.tap(240, 400);
        host.runSeconds(3);
        openOptionsAtTheBottom(host);
        host.tapRegion("moreAppsButton");
        host.key("BACK");                   // options closed
        host.key("BACK");                   // toolbar hidden
        host.key("BACK");                   // exit dialog
        host.runSeconds(2);
        assertEquals(10, host.screen().screenState);
        // pixels converts board coordinates to screen pixels, so the tap lands on the first tile
        // of the screen in state 10.
        float[] firstTile = host.pixels(-150, -200);
        host.tap(firstTile[0], firstTile[1]);
        SolitaireScreen screen = host.screen();
        // Three store pages are expected, in this order: the advertised app, the developer page,
        // then the app named by the first more-apps entry.
        assertEquals(List.of("app:" + screen.advertisedAppName, "developer", "app:" + screen.moreApps.get(0).second), host.activity.store.opened);
    }
}
