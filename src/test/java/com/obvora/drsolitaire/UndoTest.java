/*
 * Tests undo and log replay on the deal from DrawAndMoveTest. One test undoes through the toolbar
 * button and through a leftward fling. The other makes each kind of move directly on
 * SolitaireGame, then calls replayMoves on the screen and checks that rebuilding from the move log
 * gives the same show snapshot. Undo counts as a move but empties the log entry it reverses.
 */
package com.obvora.drsolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.obvora.drsolitaire.core.Slot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UndoTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly started host.
     */
    Launcher host = DrawAndMoveTest.startWith(DrawAndMoveTest.DEAL);
    SolitaireGame game = host.screen().game;

    /**
     * Taps 20 pixels inside the bottom edge of the column's slot, where the exposed top card lies.
     * In the first test, tapping column 0 sends the ace to the foundation.
     */
    void tapColumnTop(int column) {
        Slot slot = host.screen().board.regions[host.screen().tableauIds[column]];
        float[] p = host.pixels(slot.x, slot.y + slot.halfH - 20);
        host.tap(p[0], p[1]);
    }

    @Test
    public void undoButtonAndLeftFlingUndoAMoveAndAThreeCardDrawWhole() {
        tapColumnTop(0);
        assertEquals(1, game.getFoundationCount(0));
        host.tapRegion("toolbarHandle");
        assertTrue(host.screen().toolbarShown);
        host.tapRegion("toolbarUndoButton");
        assertEquals(0, game.getFoundationCount(0));
        assertEquals("AS", Launcher.card(game.tableau[0][0]));
        assertEquals(0, game.moveLog.size);
        assertEquals(0, game.score);
        // Moves is 2 rather than 0: the tap and the undo each count, while the score and the log
        // go back to their state before the move.
        assertEquals(2, game.moves);

        GameActivity.gameState.card3Draw = true;
        host.tapRegion("stockPile");
        assertEquals(3, game.getWasteCount());
        // A 300-unit leftward drag across the middle of the board, with a frame between down, move
        // and up, counts as a fling. That fling undoes the whole three-card draw.
        float[] from = host.pixels(150, 100), to = host.pixels(-150, 100);
        host.touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        host.frames(1);
        host.touch(MotionEvent.ACTION_MOVE, (from[0] + to[0]) / 2, from[1]);
        host.frames(1);
        host.touch(MotionEvent.ACTION_UP, to[0], to[1]);
        host.runSeconds(1);
        assertEquals(0, game.getWasteCount());
        assertEquals(24, game.wasteOffset);
        assertEquals(0, game.moveLog.size);
        assertEquals(4, game.moves);
    }

    @Test
    public void replayingTheLogRebuildsEveryKindOfMove() {
        game.drawCard(true);                                    // 6C
        game.selectWaste(0);
        game.moveWasteToColumn(2, 0);                           // onto 7H
        game.clearWasteSelection();
        game.selectTableau(2, 2);
        game.moveSelectedToColumnAuto(3);                       // 7H 6C onto 8S
        game.clearSelection();
        game.selectTableau(0, 0);
        game.moveSelectedTo(0);                                 // AS up
        game.clearSelection();
        game.selectTableau(5, 5);
        game.moveSelectedTo(0);                                 // 2S up
        game.clearSelection();
        game.setDragSource(0, 1);
        game.moveFoundationTo(0, 6);                            // 2S down onto 3H
        game.clearDragSource();
        for (int draw = 0; draw < 18; draw++)
            game.drawCard(true);                                // ... AD
        game.selectWaste(17);
        game.moveWasteTo(1);                                    // AD up
        game.clearWasteSelection();
        game.drawCard(true);
        String played = host.show();

        host.screen().replayMoves(game.moveLog.size);
        assertEquals(played, host.show());
        host.screen().replayMoves(game.moveLog.size - 1);
        // Worked count: 18 cards drawn, minus the ace moved up, leaves 17. The final draw, which
        // would make 18, is the entry left out of the replay.
        assertEquals(17, game.getWasteCount());
        assertEquals("AD", Launcher.card(game.foundations[1][0]));

        // Asks for one more entry than the log holds, then plays on from that state.
        host.screen().replayMoves(game.moveLog.size + 1);
        while (game.wasteOffset > 0)
            game.drawCard(true);
        // Drawing from an empty stock turns the waste over. Replaying must reproduce that step's
        // score cost as well.
        game.drawCard(true);                                    // turning the stock over costs points
        played = host.show();
        host.screen().replayMoves(game.moveLog.size);
        assertEquals(played, host.show());
    }
}
