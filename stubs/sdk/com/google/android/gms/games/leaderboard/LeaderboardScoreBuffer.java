// Stand-in for Google Play services: a page of a leaderboard, from the rank at index `first` to
// `end`. Loading more pages from it gives a buffer that holds these entries and the new ones; once
// released, it holds nothing and no more pages can be loaded from it.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardScoreBuffer {

	final String leaderboardId;
	final int span;
	final int collection;
	final int first;
	final int end;
	private final List<LeaderboardScore> scores;
	boolean released;

	LeaderboardScoreBuffer(String leaderboardId, int span, int collection, int first, List<LeaderboardScore> scores) {
		this.leaderboardId = leaderboardId;
		this.span = span;
		this.collection = collection;
		this.first = first;
		this.end = first + scores.size();
		this.scores = new ArrayList<LeaderboardScore>(scores);
	}

	public int getCount() {
		return scores.size();
	}

	public LeaderboardScore get(int index) {
		return scores.get(index);
	}

	public void release() {
		released = true;
		scores.clear();
	}
}
