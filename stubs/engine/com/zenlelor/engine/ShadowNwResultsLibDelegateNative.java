// Part of the engine stand-in: the native callbacks of the results library's delegate.
package com.zenlelor.engine;

import com.norvitra.nwresults.NwResultsLibDelegateNative;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;
import com.vellafen.nwresultslib.Model.NwResultsScoreData;
import com.vellafen.nwresultslib.Model.NwResultsUserData;
import com.vellafen.nwresultslib.NwResultsLibConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The eight callbacks pass their manager type and results to Engine.record and return nothing.
 * onLoggedInFinishedCallback is recorded under the same name as the social delegate's, so only its
 * arguments tell the two apart.
 */
@Implements(NwResultsLibDelegateNative.class)
public class ShadowNwResultsLibDelegateNative {

	@Implementation
	protected void onLoggedInFinishedCallback(NwResultsLibConstants.NwResultsManagerType type, NwResultsUserData data, boolean success, int status) {
		Engine.record("onLoggedInFinishedCallback", type, data, success, status);
	}

	@Implementation
	protected void onFetchCurrentUserDataFinishedCallback(NwResultsLibConstants.NwResultsManagerType type, NwResultsUserData data) {
		Engine.record("onFetchCurrentUserDataFinishedCallback", type, data);
	}

	@Implementation
	protected void onGetScoresFinishedCallback(NwResultsLibConstants.NwResultsManagerType type, NwResultsScoreData[] scores, String lastId, boolean hasMore) {
		Engine.record("onGetScoresFinishedCallback", type, scores, lastId, hasMore);
	}

	@Implementation
	protected void onGetAchievementsFinishedCallback(NwResultsLibConstants.NwResultsManagerType type, NwResultsAchievementData[] achievements, boolean success) {
		Engine.record("onGetAchievementsFinishedCallback", type, achievements, success);
	}

	@Implementation
	protected void onShowLeaderboardDismissedCallback(NwResultsLibConstants.NwResultsManagerType type, String leaderboardId) {
		Engine.record("onShowLeaderboardDismissedCallback", type, leaderboardId);
	}

	@Implementation
	protected void onAchievementsViewDismissed(NwResultsLibConstants.NwResultsManagerType type) {
		Engine.record("onAchievementsViewDismissed", type);
	}

	@Implementation
	protected void onSendAchievementFinished(NwResultsLibConstants.NwResultsManagerType type, String achievementId, int percent, boolean success) {
		Engine.record("onSendAchievementFinished", type, achievementId, percent, success);
	}

	@Implementation
	protected void onSendScoreFinished(NwResultsLibConstants.NwResultsManagerType type, long value, String scoreId, boolean success) {
		Engine.record("onSendScoreFinished", type, value, scoreId, success);
	}
}
