/*
 * Reports the end of one leaderboard score submission: the instance keeps the score and
 * leaderboard it was sent with, and when the result arrives it passes them, with the outcome, to
 * the library delegate under its manager type.
 */
package com.vellafen.nwresultslib.Google;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.vellafen.nwresultslib.NwGenericResultsManager;
import com.vellafen.nwresultslib.NwResultsLibConstants;
import com.vellafen.nwresultslib.NwResultsLibDelegate;
import com.vellafen.nwresultslib.Utils.NwLog;

/**
 * This class is used as callback for score send operation
 */
public class NwGoogleResultsSendScoreDelegate extends NwGenericResultsManager implements ResultCallback<Leaderboards.SubmitScoreResult> {

    private static final String TAG = "NWSL_TYPE_GOOGLE";
    private long score;
    private String leaderboardId;

    public NwGoogleResultsSendScoreDelegate(NwResultsLibConstants.NwResultsManagerType managerType, NwResultsLibDelegate nwResultsLibDelegate, long score, String leaderboardId) {
        super(managerType, nwResultsLibDelegate);
        this.score = score;
        this.leaderboardId = leaderboardId;
    }

    @Override
    public void onResult(Leaderboards.SubmitScoreResult result) {
        // A failed status is only logged here; the delegate is still told, with success false.
        if (!result.getStatus().isSuccess()) {
            // With no format arguments NwLog prints the text as it is, so a percent sign in the
            // status is not read as a format.
            NwLog.e(TAG, "SubmitScoreResult error " + result.getStatus().toString());
        }

        nwResultsLibDelegate.sendScoreFinishedCallback(getManagerType(), score, leaderboardId, result.getStatus().isSuccess());
    }
}
