package com.vellafen.nwresultslib.Amazon;

import com.vellafen.nwresultslib.Model.NwResultsScoreData;

/**
 * This class is used as a delegate for fetching score data fetched from Amazon GameCircleLib
 */

public interface NwAmazonGCResultsGetScoresDelegate {

	/**
	 * This method will be called with the array of score items,
	 * @param scoreData returned score data
	 * @param leaderBoardId leaderboard the scores belong to
	 * @param success	-TRUE if all items are fetched, FALSE otherwise
	 */
	void onScoresFetched(NwResultsScoreData[] scoreData, String leaderBoardId, boolean success);
}
