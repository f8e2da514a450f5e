/*
 * Opens Options from the toolbar and checks that each setting takes effect at once, is saved to
 * preferences and is restored at the next start. Also checks that choosing the setting already in
 * force changes nothing, and checks the profile and record texts. Private fields of Music, Audio
 * and Robolectric's ShadowSoundPool are read by reflection to see whether music plays and how many
 * sounds were played.
 */
package com.obvora.drsolitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;

import app.framework.Audio;
import app.framework.Music;

import com.obvora.drsolitaire.core.Slot;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    /**
     * getDeclaredField finds only fields declared on owner itself, and a wrong name throws
     * NoSuchFieldException out to the test.
     */
    static Object field(Class<?> owner, String name, Object of) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    static boolean musicPlaying() throws Exception {
        return ((MediaPlayer) field(Music.class, "player", GameAssets.pianoMusic)).isPlaying();
    }

    static int soundsPlayed(Launcher host) throws Exception {
        Object pool = Shadow.extract(field(Audio.class, "soundPool", host.activity.audio));
        // Each sound played through the pool adds one entry to the shadow's playedSounds list, so
        // its size counts the sounds.
        return ((List<?>) field(ShadowSoundPool.class, "playedSounds", pool)).size();
    }

    static Launcher openOptions() throws Exception {
        Launcher host = new Launcher().start(480, 800);
        host.tapRegion("toolbarHandle");
        host.tapRegion("toolbarOptionButton");
        // State 5 is the options screen.
        assertEquals(5, host.screen().screenState);
        return host;
    }

    @Test
    public void settingsTakeEffectAreSavedAndComeBackAtTheNextStart() throws Exception {
        Launcher host = openOptions();
        SolitaireScreen screen = host.screen();
        // One move puts a game in progress, so a real change of draw mode shows as a redeal, with
        // moves back at 0.
        screen.game.incrementMoves();
        assertTrue(musicPlaying());
        host.tapRegion("soundEffectsButton"); // Effect off
        // The count is taken after Effect off, so the Music button's click must add nothing to it.
        int sounds = soundsPlayed(host);
        host.tapRegion("musicButton"); // Music off, its click silent
        assertFalse(musicPlaying());
        assertEquals(sounds, soundsPlayed(host));

        host.drag(100, 700, 100, 100); // scroll to the end
        Slot lowest = host.region("signInButton");
        // After scrolling to the end, the lowest button's bottom edge lies within halfHeight, so
        // the whole list can be reached.
        assertTrue(lowest.y + lowest.halfH <= screen.halfHeight);
        host.tapRegion("drawThreeButton"); // 3 Card: dealt anew
        assertEquals(0, screen.game.moves);
        host.tapRegion("orientationLandscapeButton"); // Landscape
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation());
        SaveData saved = new SaveData(host.activity.preferences, GameActivity.SAVE_KEY);
        assertTrue(saved.musicDisabled && saved.soundDisabled && saved.card3Draw);
        // Landscape is stored as orientation 2.
        assertEquals(2, saved.orientation);

        // Launcher's width and height must follow the turned surface, since pixels() turns world
        // positions into tap points with them.
        host.width = 800; // Android turns the surface
        host.height = 480;
        host.activity.onSurfaceChanged(host.gl, 800, 480);
        assertFalse(screen.portrait);
        host.tapRegion("optionsCloseButton");
        assertEquals(1, screen.screenState);
        // The options button is active exactly when the toolbar shows.
        assertEquals(screen.toolbarShown, host.region("toolbarOptionButton").active);
        host.tapRegion("stockPile");
        // With three-card draw, one tap on the stock turns three cards.
        assertEquals(3, screen.game.getWasteCount());

        host.restart();
        SaveData state = GameActivity.gameState;
        assertTrue(state.musicDisabled && state.soundDisabled && state.card3Draw);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation());
        assertFalse(host.screen().portrait);
        // The settings come back from the saved preferences at the new start.
        assertFalse(musicPlaying());
    }

    @Test
    public void choosingTheSettingInForceChangesNothingAndTheListStopsAtTheTop() throws Exception {
        Launcher host = openOptions();
        SolitaireScreen screen = host.screen();
        screen.game.incrementMoves();
        host.drag(100, 100, 100, 700);
        // Dragging down while already at the top leaves scrollY at 0.
        assertEquals(0, screen.scrollY, 0);
        host.drag(100, 700, 100, 100);
        host.tapRegion("drawOneButton"); // 1 Card, already
        host.tapRegion("orientationAutoButton"); // Auto, already
        assertEquals(1, screen.game.moves);
        // The move count stays at 1, so there was no redeal, and no orientation was requested.
        assertFalse(screen.orientationOrRematchRequested);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.activity.getRequestedOrientation());
    }

    @Test
    public void profileShowsTheSavedRatingLevelNameAndRecords() throws Exception {
        Launcher host = new Launcher().start(480, 800);
        SaveData state = GameActivity.gameState;
        // The profile shows the rating less ratingOffset, here 12345.
        state.rating = GameActivity.ratingOffset + 12345;
        state.wins = 7;
        state.losses = 2;
        state.draws = 1;
        state.recentResults[6] = 2;
        state.recentResults[7] = 2;
        state.recentResults[8] = 3;
        state.recentResults[9] = 1;
        // A saved player id makes the next start sign in again.
        state.playerId = "Ann";                 // signed in last time: signed in again at the start
        host.restart();
        host.tapRegion("toolbarHandle");
        host.tapRegion("toolbarOptionButton");

        SolitaireScreen screen = host.screen();
        PlayerStats me = screen.game.currentStats;
        assertTrue(GameActivity.signedIn);
        assertEquals(GameActivity.playerName, me.name);
        assertEquals(12345, me.rating);
        // The recent results 2, 2, 3 and 1 count as two wins, one loss and one draw. Draws stay
        // out of the percentage, so 2 of 3 is 66.7, shown as 67. For the totals, 7 of 9 is 77.8,
        // shown as 78.
        assertEquals("4G 2W 1L 1D (67%)", me.recordText);
        assertEquals("10G 7W 2L 1D (78%)", me.totalText);
        Method level = SolitaireScreen.class.getDeclaredMethod("getLevel", int.class);
        level.setAccessible(true);
        assertEquals("Class D", screen.levelNames[(int) level.invoke(screen, GameActivity.gameState.getRating())]);
        // A rating of 1999 falls in Class J, and both 24000 and 90000 give Senior Master.
        assertEquals("Class J", screen.levelNames[(int) level.invoke(screen, 1999)]);
        assertEquals("Senior Master", screen.levelNames[(int) level.invoke(screen, 24000)]);
        assertEquals("Senior Master", screen.levelNames[(int) level.invoke(screen, 90000)]);
    }

    @Test
    public void recordTextsRoundAndStandDrawsOnly() {
        PlayerStats stats = new PlayerStats();
        stats.draws = 3;
        stats.totalWins = 1;
        stats.totalLosses = 2;
        stats.totalDraws = 97;
        stats.updateTexts(RuntimeEnvironment.getApplication().getResources());
        // Draws alone give 0%. In the totals, 1 win out of 3 decided games gives 33%, and the 97
        // draws count toward the 100 games but not the percentage.
        assertEquals("3G 0W 0L 3D (0%)", stats.recordText);
        assertEquals("100G 1W 2L 97D (33%)", stats.totalText);
        assertEquals(23, stats.textSize);
    }
}
