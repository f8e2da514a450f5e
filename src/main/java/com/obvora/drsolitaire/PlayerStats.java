/*
 * Holds one player's game counts, rating, streak and time bank, and turns them into display
 * strings built from localized resource suffixes. updateTexts must be called after the counts
 * change for the texts to match them. reset clears only the per-game values: foundation cards,
 * both rating changes and the time bank.
 */
package com.obvora.drsolitaire;

import android.content.res.Resources;

import com.obvora.drsolitaire.core.Vector2;

public class PlayerStats {
	int wins, losses, draws, totalWins, totalLosses, totalDraws, rating,
			flag, streak, shownRatingChange, ratingChange, matchResult, foundationCards;
	String recordText, ratingChangeText, streakText, totalText;
	public String name = "Player";
	float timeBank;
	int textSize = 24;
	Vector2 nameScroll = new Vector2();

	public void updateTexts(Resources resource) {
		int playerGames = totalWins + totalLosses + totalDraws;
		streakText = ((streak < 0 ? -streak : streak) + " " + (streak < 0 ? resource
				.getString(R.string.LosingStreak) : resource
				.getString(R.string.WinningStreak)));

		int t = wins + losses;
		int winPct = 0;
		// The win percentage is rounded to the nearest whole percent through tenths, and draws are
		// left out. For example, 2 wins and 1 loss gives 2000/3 = 666 tenths, and (666+5)/10 = 67.
		if (t > 0) {
			t = wins * 1000 / (wins + losses);
			winPct = (t + 5) / 10;
		}
		recordText = wins + losses + draws + resource.getString(R.string.G)
				+ " " + wins + resource.getString(R.string.W) + " " + losses
				+ resource.getString(R.string.L) + " " + draws
				+ resource.getString(R.string.D) + " (" + winPct + "%)";

		t = totalWins + totalLosses;
		winPct = 0;
		if (t > 0) {
			t = totalWins * 1000 / (totalWins + totalLosses);
			winPct = (t + 5) / 10;
		}
		totalText = totalWins + totalLosses + totalDraws
				+ resource.getString(R.string.G) + " " + totalWins
				+ resource.getString(R.string.W) + " " + totalLosses
				+ resource.getString(R.string.L) + " " + totalDraws
				+ resource.getString(R.string.D) + " (" + winPct + "%)";

		// The size is based on the lifetime totals and drops by one at 100, 1000 and 10000 games.
		// Each later check overrides the earlier ones, so 12000 games gives 21.
		textSize = 24;
		if (playerGames >= 100)
			textSize = 24 - 1;
		if (playerGames >= 1000)
			textSize = 24 - 2;
		if (playerGames >= 10000)
			textSize = 24 - 3;
	}

	public void reset() {
		foundationCards = shownRatingChange = ratingChange = 0;
		timeBank = 0;
	}

	public void setRatingChange(int totalScore) {
		ratingChange = totalScore;
		shownRatingChange = totalScore;
		// The text shows the change divided by ten and truncated toward zero, so 57 gives "5" and
		// -57 gives "-5".
		ratingChangeText = Integer.toString(ratingChange / 10);
	}
}
