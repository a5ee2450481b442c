/*
 * Forwards each callback from the results library to a matching native method so native code
 * receives login, player, score, achievement and dismissal events. sharedInstance creates one
 * instance lazily and keeps it in a static field, so the library and the native side share a
 * single delegate object. Arguments pass through by position without change; the one conversion is
 * the login status enum, which becomes its integer value. No other state is kept between calls.
 */
package com.norvitra.nwresults;

import com.vellafen.nwloginlib.NwLoginLibDelegate;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;
import com.vellafen.nwresultslib.Model.NwResultsScoreData;
import com.vellafen.nwresultslib.Model.NwResultsUserData;
import com.vellafen.nwresultslib.NwResultsLibConstants;
import com.vellafen.nwresultslib.NwResultsLibDelegate;

public class NwResultsLibDelegateNative implements NwResultsLibDelegate {

    /**
     * Holds the single instance; stays null until the first call to sharedInstance.
     */
    private static NwResultsLibDelegateNative mSharedInstance;

    /**
     * Private so that the only way to get an instance is through sharedInstance.
     */
    private NwResultsLibDelegateNative() {

    }

    public static NwResultsLibDelegateNative sharedInstance() {
        // Check-then-create without locking: the first caller builds the object and every later
        // call returns that same object.
        if (null == mSharedInstance) {
            mSharedInstance = new NwResultsLibDelegateNative();
        }
        return mSharedInstance;
    }

    @Override
    public void nwResultsLogInFinishedCallback(final NwResultsLibConstants.NwResultsManagerType nwResultsManagerType, NwResultsUserData nwResultsUserData, boolean success, NwLoginLibDelegate.NW_LOGIN_STATUS nw_login_status) {
        // The native signature takes an int, so the enum is reduced to getValue(); a null status
        // would throw NullPointerException here before native code is reached.
        onLoggedInFinishedCallback(nwResultsManagerType, nwResultsUserData, success, nw_login_status.getValue());
    }

    @Override
    public void fetchCurrentPlayerDetailsFinishedCallback(final NwResultsLibConstants.NwResultsManagerType nwResultsManagerType, NwResultsUserData nwResultsUserData) {
        onFetchCurrentUserDataFinishedCallback(nwResultsManagerType, nwResultsUserData);
    }

    @Override
    public void getScoresFinishedCallback(final NwResultsLibConstants.NwResultsManagerType nwResultsManagerType, NwResultsScoreData[] nwResultsScoreDatas, String leaderboardId, boolean success) {
        // Arguments keep their order, so leaderboardId arrives as the native lastId and success as hasMore.
        onGetScoresFinishedCallback(nwResultsManagerType, nwResultsScoreDatas, leaderboardId, success);
    }

    @Override
    public void getAchievementsFinishedCallback(final NwResultsLibConstants.NwResultsManagerType nwResultsManagerType, NwResultsAchievementData[] nwResultsAchievementDatas, boolean success) {
        // The achievement array and success flag pass through unchanged; a null array reaches
        // native code as null.
        onGetAchievementsFinishedCallback(nwResultsManagerType, nwResultsAchievementDatas, success);
    }

    @Override
    public void leaderboardViewControllerDismissCallback(final NwResultsLibConstants.NwResultsManagerType nwResultsManagerType, String leaderboardId) {
        // The id of the dismissed leaderboard is handed on so native code can tell which view
        // closed.
        onShowLeaderboardDismissedCallback(nwResultsManagerType, leaderboardId);
    }

    @Override
    public void achievementsViewControllerDismissCallback(final NwResultsLibConstants.NwResultsManagerType nwResultsManagerType) {
        // Only the manager type is passed, since the dismissal carries no other data.
        onAchievementsViewDismissed(nwResultsManagerType);
    }

    @Override
    public void sendAchievementFinishedCallback(final NwResultsLibConstants.NwResultsManagerType managerType, final String achievementId, int newAchievementTotalPercent, boolean success) {
        // newAchievementTotalPercent is passed as given, with no range check on this side.
        onSendAchievementFinished(managerType, achievementId, newAchievementTotalPercent, success);
    }

    @Override
    public void sendScoreFinishedCallback(final NwResultsLibConstants.NwResultsManagerType managerType, long value, String scoreId, boolean success) {
        // The score value stays a long all the way to native code, so large scores are not
        // narrowed.
        onSendScoreFinished(managerType, value, scoreId, success);
    }

    /**
     * These bodies are supplied by a native library; if none is linked when a callback fires, Java
     * throws UnsatisfiedLinkError from the calling override.
     */
    public native void onLoggedInFinishedCallback(NwResultsLibConstants.NwResultsManagerType type, NwResultsUserData data, boolean success, int status);
    public native void onFetchCurrentUserDataFinishedCallback(NwResultsLibConstants.NwResultsManagerType type, NwResultsUserData data);
    public native void onGetScoresFinishedCallback(NwResultsLibConstants.NwResultsManagerType type, NwResultsScoreData scoreDatas[], String lastId, boolean hasMore);
    public native void onGetAchievementsFinishedCallback(NwResultsLibConstants.NwResultsManagerType type, NwResultsAchievementData achievementDatas[], boolean success);
    public native void onShowLeaderboardDismissedCallback(NwResultsLibConstants.NwResultsManagerType type, String leaderBoardId);
    public native void onAchievementsViewDismissed(NwResultsLibConstants.NwResultsManagerType type);
    public native void onSendAchievementFinished(NwResultsLibConstants.NwResultsManagerType type, String achievementId, int newAchievementTotalPercent, boolean success);
    public native void onSendScoreFinished(NwResultsLibConstants.NwResultsManagerType type, long value, String scoreId, boolean success);
}
