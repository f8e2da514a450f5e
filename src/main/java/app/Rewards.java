package app;

import app.math.RatingMath;

/** Coins for an online match: a base that grows with the player's rating, scaled by the chance of losing. */
public class Rewards {
    public static float getMultiplier(int opponentRating, int playerRating) {
        return 1 - RatingMath.expectedScore(opponentRating, playerRating);
    }

    public static int getBaseReward(int playerRating) {
        // Integer division on the stored rating: 2500 gives 10 + 2 = 12, and a negative rating
        // gives 10.
        return 10 + Math.max(0, playerRating) / 1000;
    }
}
