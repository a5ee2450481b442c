// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: a page of a leaderboard, from the rank at index `first`;
// c() its scores.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;

import java.util.List;

public class GetScoresResponse extends RequestResponse {

	final String leaderboardId;
	final int collection;
	final int first;
	private final List<Score> scores;

	GetScoresResponse(ErrorCode error, String leaderboardId, int collection, int first, List<Score> scores) {
		super(error);
		this.leaderboardId = leaderboardId;
		this.collection = collection;
		this.first = first;
		this.scores = scores;
	}

	public List<Score> c() {
		return scores;
	}
}
