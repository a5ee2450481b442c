package com.vellafen.nwresultslib.Google;

import com.google.android.gms.games.achievement.Achievement;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;

/**
 * Receives the answers of NwGoogleResultsAchievementsFetcher.
 */
public interface NwGoogleResultsGetAchievementsDelegate {

    /**
     * The player's achievements; success false (with null) when the load failed.
     */
    void onAchievementsFetched(NwResultsAchievementData[] achievements, boolean success);

    /**
     * The achievement looked up before progress is sent, or null when it was not found or the
     * load failed.
     */
    void onAchievementBufferFetched(Achievement achievement, String achievementId, int progress);
}
