package com.vellafen.nwresultslib.Google;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.achievement.Achievements;
import com.vellafen.nwresultslib.NwGenericResultsManager;
import com.vellafen.nwresultslib.NwResultsLibConstants;
import com.vellafen.nwresultslib.NwResultsLibDelegate;
import com.vellafen.nwresultslib.Utils.NwLog;

/**
 * This class is used as callback for achievement send operation
 */
public class NwGoogleResultsSendAchievementDelegate extends NwGenericResultsManager implements ResultCallback<Achievements.UpdateAchievementResult> {

    private static final String TAG = "NWSL_TYPE_GOOGLE";
    private String achievementId;
    private int progress;

    /**
     * One instance per send. It holds the achievement id and progress so the result callback can
     * report them back.
     */
    public NwGoogleResultsSendAchievementDelegate(NwResultsLibConstants.NwResultsManagerType managerType, NwResultsLibDelegate nwResultsLibDelegate, String achievementId, int progress) {
        super(managerType, nwResultsLibDelegate);
        this.achievementId = achievementId;
        this.progress = progress;
    }

    @Override
    public void onResult(Achievements.UpdateAchievementResult result) {
        if (!result.getStatus().isSuccess()) {
            NwLog.e(TAG, "UpdateAchievementResult error " + result.getStatus().toString());
        }

        nwResultsLibDelegate.sendAchievementFinishedCallback(getManagerType(), achievementId, progress, result.getStatus().isSuccess());
    }
}
