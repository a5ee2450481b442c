// Stand-in for Google Play services: one player's score on a leaderboard, with its rank and when it
// was sent.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {

	private final Player holder;
	private final long rawScore;
	private final long rank;
	final long timestampMillis;

	LeaderboardScore(Player holder, long rawScore, long rank, long timestampMillis) {
		this.holder = holder;
		this.rawScore = rawScore;
		this.rank = rank;
		this.timestampMillis = timestampMillis;
	}

	public Player getScoreHolder() {
		return holder;
	}

	public String getScoreHolderDisplayName() {
		return holder.getDisplayName();
	}

	public long getRawScore() {
		return rawScore;
	}

	/** Scores are sent without a tag. */
	public String getScoreTag() {
		return null;
	}

	public long getRank() {
		return rank;
	}
}
