package com.vellafen.nwresultslib.Amazon;

import com.amazon.ags.api.achievements.Achievement;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;

/**
 * This class is used as delegate for retrieving a buffer with achievement
 */


public interface NwAmazonGCResultsGetAchievementsDelegate {

    /**
     * This method will be called with the list of {@link NwResultsAchievementData} of
     * achievements
     *
     * @param achievementData each item data and its status
     * @param success         -TRUE if all are fetched, FALSE otherwise
     */
    void onAchievementsFetched(NwResultsAchievementData[] achievementData, boolean success);

    /**
     * Gets the matching achievement, or null when no id matched or the fetch failed. achievementId
     * and progress come back as they were passed in.
     */
    void onAchievementBufferFetched(Achievement achievement, String achievementId, int progress);
}
