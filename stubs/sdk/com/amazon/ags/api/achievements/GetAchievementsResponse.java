// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: the player's achievements: c() the list, d() its size.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;

import java.util.List;

public class GetAchievementsResponse extends RequestResponse {

	private final List<Achievement> achievements;

	GetAchievementsResponse(List<Achievement> achievements) {
		super(ErrorCode.NONE);
		this.achievements = achievements;
	}

	public List<Achievement> c() {
		return achievements;
	}

	public int d() {
		return achievements.size();
	}
}
