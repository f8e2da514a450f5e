/*
 * Tests that SaveData keeps settings, stats and the move log when it is written to
 * SharedPreferences with save and read back through the (prefs, key) constructor. Each test builds
 * an instance, changes public fields, saves under "SaveData" and compares a fresh instance with
 * the original. The raw rating field includes the static GameActivity.ratingOffset, and the tests
 * expect getRating to return the rating without it. Because that offset is static and one test
 * changes it, setUp resets it before each test.
 */
package com.obvora.drsolitaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveDataTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        GameActivity.ratingOffset = 37;
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
    }

    /**
     * Saves to the shared preferences, then builds a new instance from them. A field that save or
     * the loading constructor fails to carry over shows up as a mismatch against the original.
     */
    private SaveData reload(SaveData data) {
        data.save(prefs, "SaveData");
        return new SaveData(prefs, "SaveData");
    }

    @Test
    public void nothingSavedGivesDefaults() {
        SaveData data = new SaveData(prefs, "SaveData");
        assertEquals(8000, data.getRating());
        // The no-argument constructor and one given a null string must give the same defaults as
        // loading from empty preferences.
        assertEquals(8000, new SaveData().getRating());
        assertEquals(8000, new SaveData((String) null).getRating());
        assertFalse(data.card3Draw || data.musicDisabled || data.soundDisabled);
        assertEquals(0, data.getGameCount());
        assertEquals(0, data.notation.size);
        assertNull(data.notation.deal);
    }

    @Test
    public void settingsAndStatsSurviveSaveAndLoad() {
        SaveData data = new SaveData(prefs, "SaveData");
        data.musicDisabled = true;
        data.soundDisabled = true;
        data.card3Draw = true;
        data.orientation = 2;
        data.rating = 8450 + GameActivity.ratingOffset;
        data.wins = 5;
        data.losses = 3;
        data.draws = 1;
        data.streak = -2;
        data.bestStreak = 4;
        data.resets = 1;
        data.disconnectWins = 2;
        data.playerId = "p1";
        // The expected game count of 9 equals 5 wins plus 3 losses plus 1 draw. The test therefore
        // expects these two results to change only recentResults and not the counters.
        data.recordResult(1);
        data.recordResult(3);
        data.save(prefs, "SaveData");
        assertFalse(prefs.getString("SaveData", "").contains("iRating")); // stored encrypted

        GameActivity.ratingOffset = 500;                    // rating is kept offset by the new id
        SaveData loaded = new SaveData(prefs, "SaveData");
        assertTrue(loaded.musicDisabled && loaded.soundDisabled && loaded.card3Draw);
        assertEquals(2, loaded.orientation);
        assertEquals(8450, loaded.getRating());
        // Worked numbers: the save stores 8450 + 37. Loading under offset 500 must give a raw
        // rating of 8950, while getRating still returns 8450.
        assertEquals(8450 + 500, loaded.rating);
        assertEquals(9, loaded.getGameCount());
        assertEquals(5, loaded.wins);
        assertEquals(3, loaded.losses);
        assertEquals(-2, loaded.streak);
        assertEquals(4, loaded.bestStreak);
        assertEquals(1, loaded.resets);
        assertEquals(2, loaded.disconnectWins);
        assertEquals("p1", loaded.playerId);
        assertArrayEquals(data.recentResults, loaded.recentResults);
    }

    @Test
    public void moveLogSurvivesSaveAndLoad() {
        SaveData data = new SaveData(prefs, "SaveData");
        data.notation.record(15, 0, 0, 0, false);
        data.notation.record(16, 0, 0, 0, false);
        data.notation.record(9, 11, 2, 5, true);
        data.notation.deal = "0,1,2,";
        data.notation.time = 95;
        data.notation.moveCount = 3;
        SaveData loaded = reload(data);
        assertEquals(3, loaded.notation.size);
        assertArrayEquals(data.notation.entries, loaded.notation.entries);
        assertEquals("0,1,2,", loaded.notation.deal);
        assertEquals(95, loaded.notation.time);
        assertEquals(3, loaded.notation.moveCount);
    }

    @Test
    public void pendingPenaltyIsChargedOnceOnTheNextLoad() {
        SaveData data = new SaveData(prefs, "SaveData");
        data.rating = 8300 + GameActivity.ratingOffset;
        data.losses = 1;
        data.streak = 2;
        // The expected results after one reload: 8300 - 120 = 8180, losses go from 1 to 2, the
        // winning streak of 2 becomes -1, the newest recentResults slot (index 9) holds 3, and
        // minusRating is cleared.
        data.minusRating = 120;                         // e.g. left an online match
        SaveData loaded = reload(data);
        assertEquals(8180, loaded.getRating());
        assertEquals(2, loaded.losses);
        assertEquals(-1, loaded.streak);
        assertEquals(3, loaded.recentResults[9]);
        assertEquals(0, loaded.minusRating);

        // A second save and load must not charge the penalty again, because minusRating was zeroed
        // by the first load.
        SaveData again = reload(loaded);
        assertEquals(8180, again.getRating());
        assertEquals(2, again.losses);
    }
}
