package com.vellafen.nwresultslib.Amazon;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.vellafen.nwresultslib.NwGenericResultsManager;
import com.vellafen.nwresultslib.NwResultsLibConstants;
import com.vellafen.nwresultslib.NwResultsLibDelegate;
import com.vellafen.nwresultslib.Utils.NwLog;

/**
 * This class is used as callback for achievement send operation
 */
public class NwAmazonGCResultsSendAchievementDelegate extends NwGenericResultsManager implements AGResponseCallback<UpdateProgressResponse> {

    private static final String TAG = "NWRL_TYPE_AGC";
    private String achievementId;
    private int value;

    /**
     * One instance per send. It holds the achievement id and value so the result callback can
     * report them back.
     */
    public NwAmazonGCResultsSendAchievementDelegate(NwResultsLibConstants.NwResultsManagerType managerType, NwResultsLibDelegate nwResultsLibDelegate, String achievementId, int value) {
        super(managerType, nwResultsLibDelegate);
        this.achievementId = achievementId;
        this.value = value;
    }

    @Override
    public void onComplete(UpdateProgressResponse response) {
        if (response.a() != ErrorCode.NONE) {
            NwLog.e(TAG, "UpdateProgressResponse error " + response.a().toString());
        }

        nwResultsLibDelegate.sendAchievementFinishedCallback(getManagerType(), achievementId, value, response.a() == ErrorCode.NONE);
    }
}
