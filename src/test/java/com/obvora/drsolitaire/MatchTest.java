/*
 * Plays online matches against the test MatchServer, whose opponent calls act for the other
 * player. Checks searching and cancelling, joining, progress and result messages in both
 * directions, the rating change, a rematch, and leaving back to the player's own table. Also
 * checks that a ranked match abandoned by restarting costs one loss only once, while a channel
 * match costs nothing.
 */
package com.obvora.drsolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import services.MatchServer;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {
    @Test
    public void matchRacesToAResultWithARematchThenLeaves() {
        Launcher host = new Launcher().start(480, 800);
        SolitaireScreen screen = host.screen();
        MatchServer server = host.activity.matchServer;
        // From "stock" onward, show() lists stock, waste, foundations and columns without the
        // status line and its running clock; the same text is compared after leaving the match.
        String ownTable = host.show().substring(host.show().indexOf("stock"));

        host.tapRegion("toolbarHandle");                    // toolbar
        host.tapRegion("toolbarGameButton");                   // Game
        host.tapRegion("channelMatchSlot");
        // A channel match search starts as an unranked game.
        assertTrue(screen.searchingForMatch && server.isSearching() && screen.unrankedGame);
        host.tapRegion("closeButton");                     // waiting overlay
        assertFalse(screen.searchingForMatch || server.isSearching());

        host.tapRegion("toolbarHandle");                    // toolbar
        host.tapRegion("toolbarNewGameButton");                   // New Game
        host.tapRegion("onlineMatchSlot");
        server.opponentJoins("Rival", 8200, 5);
        host.runSeconds(2);
        // State 2 is the online match screen.
        assertEquals(2, screen.screenState);
        assertEquals("Rival", screen.game.otherStats.name);
        assertEquals(GameActivity.playerName, screen.game.currentStats.name);
        assertTrue(screen.game.currentStats.timeBank < 299);
        server.opponentProgress(3);
        host.frames(1);
        assertEquals(3, screen.opponentCardCount);
        // the player's own count goes out: on a known deal, the ace of spades alone in the first column goes up
        screen.game.loadDeal(DrawAndMoveTest.deal(DrawAndMoveTest.DEAL));
        screen.game.restart();
        screen.layoutTableau();
        host.tapRegion("tableauIds", 0);
        // The one foundation card goes to the opponent as progress 1.
        assertTrue(server.sentToOpponent.contains("progress 1"));

        int rating = GameActivity.gameState.getRating();
        host.tapRegion("toolbarHandle");                    // toolbar
        host.tapRegion("toolbarGameButton");                   // resign
        assertEquals(4, screen.screenState);
        // Resigning opens the match result, state 4, sends result 5 and lowers the rating, and
        // that lowered rating is the score submitted.
        assertTrue(server.sentToOpponent.contains("result 5"));
        assertTrue(GameActivity.gameState.getRating() < rating);
        assertEquals(Long.valueOf(GameActivity.gameState.getRating()), host.activity.games.submittedScores.get(0));

        host.runSeconds(2);
        host.tapRegion("leftButton");                      // Rematch
        // After Rematch the test expects gameMode 7 until the opponent's own request starts the
        // match again in state 2.
        assertEquals(7, screen.gameMode);
        server.opponentRequestsRematch();
        host.runSeconds(1);
        assertEquals(2, screen.screenState);
        server.opponentResult(5);
        host.frames(1);
        assertEquals(4, screen.screenState);
        assertTrue(screen.game.currentStats.ratingChange > 0);

        host.runSeconds(2);
        host.tapRegion("rightButton");                     // Leave
        assertEquals(1, screen.screenState);
        assertTrue(server.sentToOpponent.contains("left"));
        // Leave returns to the table, state 1, with the player's board as it was before the match.
        assertEquals(ownTable, host.show().substring(host.show().indexOf("stock")));
    }

    @Test
    public void aRankedMatchLeftUnfinishedCostsTheLossOnceAChannelMatchNothing() {
        Launcher host = new Launcher().start(480, 800);
        int rating = GameActivity.gameState.getRating(), losses = GameActivity.gameState.losses;
        host.tapRegion("toolbarHandle");                    // toolbar
        host.tapRegion("toolbarNewGameButton");                   // New Game
        host.tapRegion("onlineMatchSlot");
        host.activity.matchServer.opponentJoins("Rival", 8000, 3);
        host.runSeconds(2);
        assertEquals(2, host.screen().screenState);
        // Restarting leaves the match unfinished, and the second restart checks that the loss is
        // not charged again.
        host.restart();
        host.restart();
        // 8000 against 8000: half of the 320 points at stake, taken once
        assertEquals(rating - 160, GameActivity.gameState.getRating());
        assertEquals(losses + 1, GameActivity.gameState.losses);
        assertEquals(-1, GameActivity.gameState.streak);

        host.tapRegion("toolbarHandle");                    // toolbar
        host.tapRegion("toolbarGameButton");                   // Game
        host.tapRegion("channelMatchSlot");
        // Joining from the channel slot makes an unranked match.
        host.activity.matchServer.opponentJoins("Friend", 8000, 3);
        host.runSeconds(2);
        assertEquals(2, host.screen().screenState);
        host.restart();
        // The restart leaves the rating and losses where the ranked loss left them.
        assertEquals(rating - 160, GameActivity.gameState.getRating());
        assertEquals(losses + 1, GameActivity.gameState.losses);
    }
}
