package com.vellafen.nwresultslib.Google;

import com.vellafen.nwresultslib.Model.NwResultsScoreData;

/**
 * Receives the scores NwGoogleResultsScoresFetcher loaded.
 */
public interface NwGoogleResultsGetScoresDelegate {

    /**
     * @param scoreData the scores, or null when the fetch failed
     * @param leaderboardId leaderboard the scores belong to
     * @param success true if the scores were fetched
     */
    void onScoresFetched(NwResultsScoreData[] scoreData, String leaderboardId, boolean success);
}
