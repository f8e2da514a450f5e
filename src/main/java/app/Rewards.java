package app;

import app.math.RatingMath;

/** Coins for an online match: a base that grows with the player's rating, scaled by the chance of losing. */
public class Rewards {
    public static float getMultiplier(int opponentRating, int playerLevel) {
        return 1 - RatingMath.expectedScore(opponentRating, playerLevel);
    }

    public static int getBaseReward(int playerLevel) {
        return 10 + Math.max(0, playerLevel) / 1000;
    }
}
