package app.math;

/** Elo arithmetic on ratings stored times ten (8000 is a rating of 800). */
public class RatingMath {
    /** The own side's expected score, 0 to 1. */
    public static float expectedScore(int opponentRating, int ownRating) {
        // 4000 is 400 times ten. Equal ratings give 0.5, and an opponent 4000 higher gives 1 / 11,
        // about 0.09.
        return (float) (1 / (1 + Math.pow(10, (opponentRating - ownRating) / 4000.0)));
    }

    /** Points at stake in one game, times ten: stronger players gain and lose less. */
    public static float kFactor(int ownRating) {
        // In real ratings: below 2000 gives 32, below 2400 gives 24, otherwise 16.
        if (ownRating < 20000)
            return 320;
        if (ownRating < 24000)
            return 240;
        return 160;
    }
}
