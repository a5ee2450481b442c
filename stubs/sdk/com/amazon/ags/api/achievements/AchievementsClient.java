// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: the achievements part of the client. The game's achievements
// (added by a test or run, as the developer console would set them up) keep the signed-in player's
// progress in memory: it never goes back, and 100 percent unlocks. The overlay shows over the game
// and answers when it closes.
package com.amazon.ags.api.achievements;

import android.app.Activity;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.overlay.Overlay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AchievementsClient {

	private static final Map<String, Achievement> achievements = new LinkedHashMap<String, Achievement>();

	private final Activity activity;

	public AchievementsClient(Activity activity) {
		this.activity = activity;
	}

	public static synchronized void addAchievement(String id, String title) {
		achievements.put(id, new Achievement(id, title, 0));
	}

	public static synchronized void reset() {
		achievements.clear();
	}

	/** The player's achievements. */
	public AGResponseHandle<GetAchievementsResponse> a(Object... userData) {
		List<Achievement> copies = new ArrayList<Achievement>();
		synchronized (AchievementsClient.class) {
			for (Achievement achievement : achievements.values()) {
				copies.add(new Achievement(achievement.a(), achievement.b(), achievement.d()));
			}
		}
		return new AGResponseHandle<GetAchievementsResponse>(new GetAchievementsResponse(copies));
	}

	/** Sets an achievement's progress in percent. */
	public AGResponseHandle<UpdateProgressResponse> a(String id, float percent, Object... userData) {
		ErrorCode error = ErrorCode.UNKNOWN_ID;
		synchronized (AchievementsClient.class) {
			Achievement achievement = achievements.get(id);
			if (achievement != null) {
				achievement.progress = Math.max(achievement.progress, Math.min(percent, 100));
				error = ErrorCode.NONE;
			}
		}
		return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse(error));
	}

	/** Shows the achievements overlay. */
	public AGResponseHandle<RequestResponse> b(Object... userData) {
		return Overlay.show(activity, "Achievements");
	}
}
