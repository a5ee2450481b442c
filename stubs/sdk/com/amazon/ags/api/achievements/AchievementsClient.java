// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: the achievements part of the client.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.RequestResponse;

public interface AchievementsClient {
	/** The player's achievements. */
	AGResponseHandle<GetAchievementsResponse> a(Object... userData);

	/** Sets an achievement's progress in percent. */
	AGResponseHandle<UpdateProgressResponse> a(String id, float percent, Object... userData);

	/** Shows the achievements overlay. */
	AGResponseHandle<RequestResponse> b(Object... userData);
}
