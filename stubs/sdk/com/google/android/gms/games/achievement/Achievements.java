// Stand-in for Google Play services' Achievements API. The game's achievements (added by a test or
// run, as the developer console would set them up) keep the player's progress in memory: one
// unlocked or with all its steps loads as unlocked. A load while no player is signed in is refused
// (SecurityException). The screen is an intent started for a result.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Achievements {

	public interface LoadAchievementsResult extends Result {
		AchievementBuffer getAchievements();
	}

	public interface UpdateAchievementResult extends Result {
	}

	private static final class Answer implements LoadAchievementsResult, UpdateAchievementResult {
		private final Status status;
		private final AchievementBuffer achievements;

		Answer(int statusCode, AchievementBuffer achievements) {
			this.status = new Status(statusCode);
			this.achievements = achievements;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		@Override
		public AchievementBuffer getAchievements() {
			return achievements;
		}
	}

	private final Map<String, Achievement> achievements = new LinkedHashMap<String, Achievement>();

	/** Adds one of the game's achievements: incremental with its total steps, or standard with 0. */
	public synchronized void addAchievement(String id, String name, int totalSteps) {
		achievements.put(id, new Achievement(id, name, totalSteps));
	}

	public synchronized void reset() {
		achievements.clear();
	}

	public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		Games.checkConnected(client);
		if (GoogleApiClient.account == null) {
			throw new SecurityException("Not signed in when calling API");
		}
		List<Achievement> copies = new ArrayList<Achievement>();
		for (Achievement achievement : achievements.values()) {
			copies.add(achievement.copy());
		}
		return new PendingResult<LoadAchievementsResult>(new Answer(GamesStatusCodes.STATUS_OK, new AchievementBuffer(copies)));
	}

	/** Steps never go back; reaching the total unlocks the achievement. */
	public synchronized PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
		Games.checkConnected(client);
		Achievement achievement = achievements.get(id);
		int status = GamesStatusCodes.STATUS_OK;
		if (achievement == null) {
			status = GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN;
		} else if (achievement.getType() != Achievement.TYPE_INCREMENTAL) {
			status = GamesStatusCodes.STATUS_ACHIEVEMENT_NOT_INCREMENTAL;
		} else {
			achievement.currentSteps = Math.max(achievement.currentSteps, Math.min(numSteps, achievement.totalSteps));
			if (achievement.currentSteps == achievement.totalSteps) {
				achievement.state = Achievement.STATE_UNLOCKED;
			}
		}
		return new PendingResult<UpdateAchievementResult>(new Answer(status, null));
	}

	public synchronized PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
		Games.checkConnected(client);
		Achievement achievement = achievements.get(id);
		if (achievement == null) {
			return new PendingResult<UpdateAchievementResult>(new Answer(GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN, null));
		}
		achievement.currentSteps = achievement.totalSteps;
		achievement.state = Achievement.STATE_UNLOCKED;
		return new PendingResult<UpdateAchievementResult>(new Answer(GamesStatusCodes.STATUS_OK, null));
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		Games.checkConnected(client);
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}
}
