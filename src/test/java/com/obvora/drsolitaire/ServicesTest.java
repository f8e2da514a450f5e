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
    // hit regions, in the order SolitaireScreen.initialize acquires them
    static final int GRID = 6, GAME = 18, NEW_GAME = 19, HANDLE = 22, OPTION = 23, LEADERBOARD = 30, ACHIEVEMENT = 29,
            RESET_STATS = 36, SIGN_OUT = 37, SIGN_IN = 38, MORE_APPS = 39;

    static void openOptionsAtTheBottom(Launcher host) {
        host.tapRegion(HANDLE);
        host.tapRegion(OPTION);
        host.runSeconds(1);
        host.drag(240, 700, 240, 100);
    }

    @Test
    public void signInShowsThePlayerAndResetStatsClearsTheRecords() {
        Launcher host = new Launcher().start(480, 800);
        SolitaireScreen screen = host.screen();
        GameActivity.gameState.wins = 3;
        openOptionsAtTheBottom(host);
        host.tapRegion(SIGN_IN);
        assertTrue(GameActivity.signedIn);
        assertEquals(GameActivity.playerName, screen.game.currentStats.name);
        assertTrue(screen.board.regions[SIGN_OUT].active);
        assertFalse(screen.board.regions[SIGN_IN].active);

        host.tapRegion(RESET_STATS);
        assertEquals(0, screen.game.currentStats.totalWins);
        assertEquals(1, GameActivity.gameState.resets);
        assertEquals(0, new SaveData(host.activity.preferences, GameActivity.SAVE_KEY).wins);

        host.tapRegion(SIGN_OUT);
        assertFalse(GameActivity.signedIn);
        assertTrue(screen.board.regions[SIGN_IN].active);
    }

    @Test
    public void leaderboardAndAchievementOpenTheServiceBoards() {
        Launcher host = new Launcher().start(480, 800);
        host.tapRegion(HANDLE);
        host.tapRegion(GAME);
        host.tapRegion(LEADERBOARD);
        host.tapRegion(GAME);
        host.tapRegion(ACHIEVEMENT);
        assertEquals(List.of("leaderboard", "achievements"), host.activity.games.shown);
    }

    @Test
    public void titleMoreAppsAndExitTilesOpenTheStore() {
        Launcher host = new Launcher().open(480, 800);
        host.frames(10);
        host.tap(240, 400);
        host.runSeconds(3);
        openOptionsAtTheBottom(host);
        host.tapRegion(MORE_APPS);
        host.key("BACK");                   // options closed
        host.key("BACK");                   // toolbar hidden
        host.key("BACK");                   // exit dialog
        host.runSeconds(2);
        assertEquals(10, host.screen().screenState);
        float[] firstTile = host.pixels(-150, -200);
        host.tap(firstTile[0], firstTile[1]);
        SolitaireScreen screen = host.screen();
        assertEquals(List.of("app:" + screen.modeTitle, "developer", "app:" + screen.deck.get(0).second), host.activity.store.opened);
    }
}
