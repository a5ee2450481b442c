// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: the leaderboards part of the client.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.RequestResponse;

public interface LeaderboardsClient {
	/** Sends a score. */
	AGResponseHandle<SubmitScoreResponse> a(String id, long score, Object... userData);

	/** Shows the overlay of all leaderboards. */
	AGResponseHandle<RequestResponse> a(Object... userData);

	/** Shows one leaderboard's overlay. */
	AGResponseHandle<RequestResponse> a(String id, Object... userData);

	/** A page of count scores: the top ones, or those around the player. */
	AGResponseHandle<GetScoresResponse> b(String id, int count, boolean aroundPlayer, Object... userData);
}
