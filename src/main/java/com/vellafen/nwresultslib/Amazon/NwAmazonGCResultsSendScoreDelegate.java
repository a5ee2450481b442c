/*
 * Handles the result of one score submission. It carries the submitted score and leaderboard id so
 * that they can be passed back through sendScoreFinishedCallback. The delegate and manager type
 * are given to the superclass constructor and read back from it.
 */
package com.vellafen.nwresultslib.Amazon;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.vellafen.nwresultslib.NwGenericResultsManager;
import com.vellafen.nwresultslib.NwResultsLibConstants;
import com.vellafen.nwresultslib.NwResultsLibDelegate;
import com.vellafen.nwresultslib.Utils.NwLog;

/**
 * This class is used as callback for score send operation
 */


public class NwAmazonGCResultsSendScoreDelegate extends NwGenericResultsManager implements AGResponseCallback <SubmitScoreResponse>{

    private static final String TAG = "NWRL_TYPE_AGC";
    /**
     * Captured at construction, because the response is only checked for its error code.
     */
    private long score;
    private String leaderboardId;

    public NwAmazonGCResultsSendScoreDelegate(NwResultsLibConstants.NwResultsManagerType managerType, NwResultsLibDelegate nwResultsLibDelegate, long score, String leaderboardId) {
        super(managerType, nwResultsLibDelegate);
        this.score = score;
        this.leaderboardId = leaderboardId;
    }

    @Override
    public void onComplete(SubmitScoreResponse response) {

        if (response.a() != ErrorCode.NONE) {
            NwLog.e(TAG, "SubmitScoreResponse error " + response.a().toString());
        }

        // Success is reported only for ErrorCode.NONE; any other code is logged first and then
        // reported as false.
        nwResultsLibDelegate.sendScoreFinishedCallback(getManagerType(), score, leaderboardId, response.a() == ErrorCode.NONE);
    }
}
