package services;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the online games service (player sign-in, leaderboard, achievements), which these
 * machines cannot reach: the local user signs in as the player, and the boards record what they
 * were shown and sent instead of showing them.
 */
public class GamesService {
    public final List<String> shown = new ArrayList<>();
    public final List<Long> submittedScores = new ArrayList<>();
    String playerName;

    /** Signs the local user in and returns the player's name. */
    public String signIn() {
        playerName = System.getProperty("user.name", "Player");
        return playerName;
    }

    public void signOut() {
        playerName = null;
    }

    public boolean isSignedIn() {
        return playerName != null;
    }

    public void submitScore(long score) {
        if (isSignedIn())
            submittedScores.add(score);
    }

    public void showLeaderboard() {
        shown.add("leaderboard");
    }

    public void showAchievements() {
        shown.add("achievements");
    }
}
