package com.vellafen.nwresultslib.Amazon;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.leaderboards.GetScoresResponse;
import com.amazon.ags.api.leaderboards.Score;
import com.vellafen.nwresultslib.Model.NwResultsScoreData;
import com.vellafen.nwresultslib.Utils.NwLog;

import java.util.List;

/**
 * Singleton that loads a page of a leaderboard's scores and returns them via the delegate. Only
 * one fetch runs at a time.
 */
public class NwAmazonGCResultsScoresFetcher implements AGResponseCallback<GetScoresResponse> {

    private static final String TAG = "AGC_SCORES_FETCHER";
    private static NwAmazonGCResultsScoresFetcher sharedInstance = null;
    private NwAmazonGCResultsGetScoresDelegate resultsDelegate;
    private String leaderboardIDGetScores = null;
    private boolean fetchingScores = false;

    private NwAmazonGCResultsScoresFetcher() {
    }

    public static NwAmazonGCResultsScoresFetcher getSharedInstance() {
        if (sharedInstance == null)
            sharedInstance = new NwAmazonGCResultsScoresFetcher();
        return sharedInstance;
    }

    public boolean fetchScore(AmazonGamesClient agsClient, String leaderboardID, NwAmazonGCResultsGetScoresDelegate delegate,
            int maxNumOfScoresToLoad, int timeScope, boolean centerOnCurrentPlayer, int collection) {
        if (fetchingScores) {
            NwLog.e(TAG, "scores already fetching");
            return false;
        }
        fetchingScores = true;
        leaderboardIDGetScores = leaderboardID;
        resultsDelegate = delegate;
        agsClient.d().b(leaderboardID, maxNumOfScoresToLoad, centerOnCurrentPlayer, new Object[0]).a(this);
        return true;
    }

    @Override
    public void onComplete(GetScoresResponse response) {
        fetchingScores = false;
        if (response.a() != ErrorCode.NONE) {
            NwLog.e(TAG, "GetScoresResponse error " + response.a().toString());
            resultsDelegate.onScoresFetched(null, leaderboardIDGetScores, false);
            return;
        }
        List<Score> list = response.c();
        NwResultsScoreData[] scores = new NwResultsScoreData[list.size()];
        for (int i = 0; i < scores.length; i++) {
            Score score = list.get(i);
            scores[i] = new NwResultsScoreData();
            scores[i].setUserId(score.a());
            scores[i].setName(score.b());
            scores[i].setScore(score.c());
            scores[i].setRank(score.d());
        }
        resultsDelegate.onScoresFetched(scores, leaderboardIDGetScores, true);
    }
}
