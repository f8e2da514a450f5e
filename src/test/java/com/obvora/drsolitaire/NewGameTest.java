/*
 * Checks the New Game choices in the toolbar: a random deal, and a winning deal that replays a
 * saved won deal once one exists and falls back to a random deal before that. Also checks that
 * three-card wins are kept apart from one-card wins, and that the game clock survives a restart
 * and keeps counting.
 */
package com.obvora.drsolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewGameTest {
    Launcher host = new Launcher().start(480, 800);

    void newGame(String deal) {
        host.tapRegion("toolbarHandle");
        host.tapRegion("toolbarNewGameButton");
        host.tapRegion(deal);
    }

    void assertFreshDeal(String before) {
        SolitaireGame game = host.screen().game;
        assertEquals(1, host.screen().screenState);
        assertEquals(0, game.moves);
        // 52 cards less the 28 on the tableau leave 24 in the stock.
        assertEquals(24, game.stockAndWaste.size() - game.getWasteCount());
        assertNotEquals(before, host.show());
    }

    @Test
    public void randomDealThenWinningDealDealsAWonGame() {
        SolitaireGame.savedGames.clear();
        host.runLine("tap 445 64");
        newGame("randomDealSlot");
        // No show() output is empty, so here only the fresh-deal checks matter.
        assertFreshDeal("");
        String before = host.show();
        host.runLine("tap 445 64");
        newGame("winningDealSlot");  // nothing won yet: a random deal
        assertFreshDeal(before);

        WinTest.finish(host);
        assertEquals(3, host.screen().screenState);
        host.tapRegion("rightButton");
        before = host.show();
        newGame("winningDealSlot");
        assertFreshDeal(before);
        SolitaireGame game = host.screen().game;
        // The replayed win comes back in value order: 0 first on the tableau, 27 in the last
        // tableau spot, and 28 first in the stock.
        assertEquals(0, game.tableau[0][0].value);
        assertEquals(27, game.tableau[6][6].value);
        assertEquals(28, game.stockAndWaste.get(0).value);
    }

    @Test
    public void threeCardWinsAreKeptForThreeCardWinningDeals() {
        SolitaireGame.savedGames.clear();
        SolitaireGame.savedGamesDrawThree.clear();
        GameActivity.gameState.card3Draw = true;
        WinTest.finish(host);
        assertEquals(3, host.screen().screenState);
        // With card3Draw on, the win is stored only in savedGamesDrawThree.
        assertTrue(SolitaireGame.savedGames.isEmpty());
        assertTrue(SolitaireGame.savedGamesDrawThree.containsKey(WinTest.DEAL));
        SolitaireGame game = host.screen().game;
        game.newGame(false, true, true, "");
        assertEquals(0, game.tableau[0][0].value);
        assertEquals(27, game.tableau[6][6].value);
    }

    @Test
    public void theClockComesBackAfterARestartAndCountsOn() {
        host.runSeconds(20);
        int seconds = (int) host.screen().game.currentStats.timeBank;
        assertTrue(seconds > 15);
        host.restart();
        float restored = host.screen().game.currentStats.timeBank;
        assertTrue(restored >= seconds && restored < seconds + 2);
        host.runSeconds(5);
        // Five more seconds add at least 4 to the clock, so it kept counting after the restore.
        assertTrue(host.screen().game.currentStats.timeBank >= restored + 4);
    }
}
