// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: a page of a leaderboard: c() its scores.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.RequestResponse;

import java.util.List;

public interface GetScoresResponse extends RequestResponse {
	List<Score> c();
}
