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
 * Singleton that retrieves a leaderboard's scores, the top ones or those around the player, and
 * keeps loading more pages of 25 until the requested count is reached or no more scores are
 * available; the scores are then returned via the delegate. Only one fetch runs at a time.
 */
public class NwAmazonGCResultsScoresFetcher implements AGResponseCallback<GetScoresResponse> {

    private static final String TAG = "AGC_SCORES_FETCHER";
    // the most scores one page holds
    private static final int SCORES_PER_PAGE = 25;
    private static NwAmazonGCResultsScoresFetcher sharedInstance = null;
    private NwAmazonGCResultsGetScoresDelegate resultsDelegate;
    private AmazonGamesClient agsClient;
    private String leaderboardIDGetScores = null;
    // scores wanted, and scores asked for so far
    private int nScoresCount;
    private int nScoresRequested;
    private boolean fetchingScores = false;

    private NwAmazonGCResultsScoresFetcher() {
    }

    public static NwAmazonGCResultsScoresFetcher getSharedInstance() {
        if (sharedInstance == null)
            sharedInstance = new NwAmazonGCResultsScoresFetcher();
        return sharedInstance;
    }

    /**
     * Scores are read for all time whatever timeScope says.
     */
    public boolean fetchScore(AmazonGamesClient agsClient, String leaderboardID, NwAmazonGCResultsGetScoresDelegate delegate,
            int maxNumOfScoresToLoad, int timeScope, boolean centerOnCurrentPlayer, int collection) {
        if (fetchingScores) {
            NwLog.e(TAG, "scores already fetching");
            return false;
        }
        this.agsClient = agsClient;
        leaderboardIDGetScores = leaderboardID;
        resultsDelegate = delegate;
        nScoresCount = maxNumOfScoresToLoad;
        nScoresRequested = Math.min(nScoresCount, SCORES_PER_PAGE);
        if (centerOnCurrentPlayer) {
            agsClient.d().c(leaderboardID, collection, nScoresRequested, new Object[0]).a(this);
        } else {
            agsClient.d().b(leaderboardID, collection, nScoresRequested, new Object[0]).a(this);
        }
        fetchingScores = true;
        return true;
    }

    @Override
    public void onComplete(GetScoresResponse response) {
        if (response.a() != ErrorCode.NONE) {
            NwLog.e(TAG, "GetScoresResponse error " + response.a().toString());
            fetchingScores = false;
            resultsDelegate.onScoresFetched(null, leaderboardIDGetScores, false);
            return;
        }
        // Each page read holds the earlier ones as well. It is the last when it holds the count
        // wanted, or fewer scores than were asked for.
        List<Score> list = response.c();
        if (list.size() < nScoresCount && list.size() == nScoresRequested) {
            int more = Math.min(nScoresCount - list.size(), SCORES_PER_PAGE);
            nScoresRequested += more;
            agsClient.d().d(response, more, new Object[0]).a(this);
            return;
        }
        NwResultsScoreData[] scores = new NwResultsScoreData[list.size()];
        for (int i = 0; i < scores.length; i++) {
            Score score = list.get(i);
            scores[i] = new NwResultsScoreData();
            scores[i].setUserId(score.a());
            scores[i].setName(score.b());
            scores[i].setScore(score.c());
            scores[i].setRank(score.d());
        }
        fetchingScores = false;
        resultsDelegate.onScoresFetched(scores, leaderboardIDGetScores, true);
    }
}
