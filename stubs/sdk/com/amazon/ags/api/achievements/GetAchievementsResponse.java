// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: the player's achievements: c() the list, d() its size.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.RequestResponse;

import java.util.List;

public interface GetAchievementsResponse extends RequestResponse {
	List<Achievement> c();

	int d();
}
