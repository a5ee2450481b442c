package com.vellafen.nwresultslib.Amazon;

import android.app.Activity;
import android.content.Intent;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.achievements.Achievement;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.player.RequestPlayerResponse;
import com.vellafen.nwloginlib.NwLoginLib;
import com.vellafen.nwloginlib.NwLoginLibConstants;
import com.vellafen.nwloginlib.NwLoginLibDelegate;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;
import com.vellafen.nwresultslib.Model.NwResultsScoreData;
import com.vellafen.nwresultslib.Model.NwResultsUserData;
import com.vellafen.nwresultslib.NwGenericResultsManager;
import com.vellafen.nwresultslib.NwResultsLibConstants;
import com.vellafen.nwresultslib.NwResultsLibDelegate;
import com.vellafen.nwresultslib.Utils.NwLog;
import com.vellafen.nwresultslib.Utils.NwResultsLibUtils;

import java.util.EnumSet;

/**
 * Results manager for Amazon GameCircle. agsClient is set only from resumeManager's ready callback
 * until pauseManager. Service calls check connectivity, login and the client, and return false
 * without calling when any check fails.
 */
public class NwAmazonGCResultsManager extends NwGenericResultsManager implements
        NwLoginLibDelegate, NwAmazonGCResultsGetAchievementsDelegate, NwAmazonGCResultsGetScoresDelegate {

    private static final String TAG = "NWRL_TYPE_AGC";

    /**
     * Only activity results with this request code are forwarded to NwLoginLib.
     */
    private static final int RC_SIGN_IN_AMAZON_GAME_CIRCLE = 9001;
    private Activity mAppActivity;
    AmazonGamesClient agsClient;

    /**
     * Features requested each time resumeManager creates a client.
     */
    EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.of(AmazonGamesFeature.Achievements,
            AmazonGamesFeature.Leaderboards);

    /*
        Constructor of the results manager
     */
    public NwAmazonGCResultsManager(NwResultsLibDelegate nwResultsLibDelegate, Activity activity) {
        super(NwResultsLibConstants.NwResultsManagerType.NWRL_TYPE_AMAZON_GAME_CIRCLE, nwResultsLibDelegate);

        // With a null activity, the manager is never registered with NwLoginLib for login
        // callbacks.
        if (activity != null) {
            this.mAppActivity = activity;
            // subscribe for login/logout callbacks
            NwLoginLib.sharedInstance().onCreateAmazonGameCircleClient(this.mAppActivity, this);
        } else {
            NwLog.e(managerType.toString(), "You must provide a valid context");
        }
    }


    /**
     * Client creation is asynchronous, so agsClient stays null until onServiceReady runs. Calls
     * made right after resume therefore return false. A null activity is only logged, and creation
     * is still attempted with it.
     */
    @Override
    public void resumeManager(){

        if(this.mAppActivity == null) {
            NwLog.e(TAG, "resumeManager initAGCClient failed; current activity is null");
        }

        // Skipped while a client is still held, which is the case when pauseManager has not run
        // since the last ready callback.
        if (this.agsClient == null) {

            // initialize a new client each time the manager is resumed
            AmazonGamesClient.a(mAppActivity, new AmazonGamesCallback() {
                @Override
                public void onServiceNotReady(AmazonGamesStatus status) {
                    NwLog.e(TAG, "resumeManager AmazonGamesCallback onServiceNotReady " + status.toString());
                }
                @Override
                public void onServiceReady(AmazonGamesClient amazonGamesClient) {
                    agsClient = amazonGamesClient;
                    agsClient.a(PopUpLocation.BOTTOM_CENTER);
                    NwLog.d(TAG, "resumeManager AmazonGamesCallback onServiceReady ");
                }
            }, myGameFeatures);
        }

    }

    /**
     * Clears agsClient so that resumeManager builds a new client. If h() throws
     * IllegalStateException, the exception is only printed and agsClient is kept.
     */
    @Override
    public void pauseManager() {

        // shut down the ags connection; it is initialized again in resumeManager
        try {
            if (this.agsClient != null) {
                AmazonGamesClient.h();
                this.agsClient =null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs in to user account.
     *
     * @return - TRUE, if login has been called, FALSE otherwise
     */
    @Override
    public boolean login() {
        //Check whether internet access is available
        if (!NwResultsLibUtils.hasInternetConnection(this.mAppActivity)) {

            NwLog.e(TAG, "No internet connection. The call will be ignored");
            return false;
        }else {
            NwLog.d(TAG, "login()");
            // This object is passed as the login delegate, so the outcome arrives later through
            // nwLogInFinishedCallback.
            return NwLoginLib.sharedInstance().requestLoginForObject(
                    NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_AMAZON_GAME_CIRCLE,
                    this, null);
        }
    }

    /**
     * Logs out the network
     *
     * @return -TRUE if logout is open, FALSE otherwise
     */
    @Override
    public boolean logout() {
        //Check whether internet access is available
        if (!NwResultsLibUtils.hasInternetConnection(this.mAppActivity)) {

            NwLog.e(TAG, "No internet connection. The call will be ignored");
            return false;
        }else {
            return NwLoginLib.sharedInstance().requestLogoutForObject(
                    NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_AMAZON_GAME_CIRCLE);
        }

    }


    /**
     * Offline counts as not logged in, so every caller that checks this also fails when there is
     * no connection.
     */
    @Override
    public boolean isServiceLoggedIn() {
        //Check whether internet access is available
        if (!NwResultsLibUtils.hasInternetConnection(this.mAppActivity)) {

            NwLog.e(TAG, "No internet connection. The call will be ignored");
            return false;
        }else {
            return NwLoginLib.sharedInstance().isManagerLoggedIn(
                    NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_AMAZON_GAME_CIRCLE);
        }
    }

    /**
     * Fetches the details of the current user
     * NOTE:
     * This method can only be called after a call to login() returns
     * with the status NW_LOGIN_STATUS.NW_LOGIN_STATUS_LOGGED_IN or a call to
     * isManagerLoggedIn(NwLoginServiceType) returns true.
     * Otherwise the call will be ignored
     */
    @Override
    public boolean fetchCurrentPlayerDetails() {

        //Check whether internet access is available
        if (!NwResultsLibUtils.hasInternetConnection(this.mAppActivity)) {

            NwLog.e(TAG, "No internet connection. The call will be ignored");
            return false;
        } else if (!isServiceLoggedIn()) {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
            return false;
        } else if (this.agsClient == null) {
            NwLog.e(TAG, "AGC client null or not ready");
            return false;
        } else {

            NwLog.d(TAG, "fetchCurrentPlayerDetails()");
            // Cached as me; onScoresFetched uses it to mark the player's own entry. A failed
            // request reports no player.
            this.agsClient.c().a(new Object[0]).a(new AGResponseCallback<RequestPlayerResponse>() {
                @Override
                public void onComplete(RequestPlayerResponse response) {
                    if (response.a() == ErrorCode.NONE) {
                        me = new NwResultsUserData(response.c().a(), response.c().b());
                    }
                    nwResultsLibDelegate.fetchCurrentPlayerDetailsFinishedCallback(managerType, response.a() == ErrorCode.NONE ? me : null);
                }
            });
        }

        return true;

    }

    /**
     * Submits a score value for specific leaderboard
     *
     * @param scoreValue    - score to be send
     * @param leaderboardId - score leaderboard ID(a ID generated in Results dashboard)
     * @return - TRUE, if score send is started otherwise FALSE
     */
    @Override
    public boolean sendScore(long scoreValue, String leaderboardId) {
        //Check whether internet access is available

        if (!NwResultsLibUtils.hasInternetConnection(this.mAppActivity)) {

            NwLog.e(TAG, "No internet connection. The call will be ignored");
            return false;
        } else if (!isServiceLoggedIn()) {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
            return false;
        } else if (leaderboardId == null || leaderboardId.length() == 0) {
            NwLog.e(TAG, "sendScore:leaderboardID is null");
            return false;
        } else if (this.mAppActivity == null || this.agsClient == null) {

            return false;
        } else {

            // NwAmazonGCResultsSendScoreDelegate reports the outcome. A true return here only
            // means the submit was issued.
            this.agsClient.d().a(leaderboardId, scoreValue, new Object[0])
                    .a(new NwAmazonGCResultsSendScoreDelegate(getManagerType(), nwResultsLibDelegate,
                    scoreValue, leaderboardId));

            return true;
        }
    }


    @Override
    public boolean getScores(String leaderboardId, int pageToken, int maxResults, NwResultsLibConstants.NwResultsTimeScope scope,
                             String[] playerList, boolean playerCentered, int collection) {
        //Check whether internet access is available
        if (!NwResultsLibUtils.hasInternetConnection(this.mAppActivity)) {

            NwLog.e(TAG, "No internet connection. The call will be ignored");
            return false;
        } else if (!isServiceLoggedIn()) {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
            return false;
        } else if (leaderboardId == null || leaderboardId.length() == 0) {
            NwLog.e(TAG, "getScores:leaderboardID is null");
            return false;
        } else {

            /**
             * The fetched scores are delivered to onScoresFetched.
             */
            NwLog.d(TAG, "getScores leaderboard %s", leaderboardId);

            if (this.agsClient == null) {
                NwLog.e(TAG, "getscores agcClient null or not ready");
                return false;
            } else {


                /*
                    The fetcher is a shared singleton
                 */

                return NwAmazonGCResultsScoresFetcher.getSharedInstance().fetchScore(this.agsClient, leaderboardId, this, maxResults,
                        pageToken, playerCentered, collection);
            }

        }
    }

    /**
     * On success, when me is set, only the first entry with the same user id as me gets setIsMe.
     * The array is then passed on in its original order. On failure scoreData goes straight to the
     * delegate.
     */
    @Override
    public void onScoresFetched(NwResultsScoreData[] scoreData, String leaderBoardId, boolean success) {


        if (success) {

            // check to see if one of these is the current players score
            for (int i = 0; i < scoreData.length; i++) {
                if (me != null && me.getUserId().equals(scoreData[i].getUserId())) {
                    scoreData[i].setIsMe();
                    break;
                }
            }

            // send out one array
            sendGetScoresCallback(scoreData, null, leaderBoardId, true);
        } else
        {
            nwResultsLibDelegate.getScoresFinishedCallback(getManagerType(), scoreData, leaderBoardId, success);
        }
    }


    /**
     * Copies scoreArray into a new array and appends myScore at the end when it is given. A null
     * scoreArray counts as empty. For example, 10 scores plus myScore give 11 entries, with
     * myScore at index 10.
     */
    private void sendGetScoresCallback(NwResultsScoreData[] scoreArray, NwResultsScoreData myScore, String leaderboardId, boolean success) {

        // capture size of scoreArray and the player score in case its in there

        int scoreArraySize = (scoreArray != null) ? scoreArray.length : 0;

        // create return array of results including my score
        NwResultsScoreData[] returnArray = (myScore != null) ? new NwResultsScoreData[scoreArraySize + 1] : new NwResultsScoreData[scoreArraySize];

        // set scores
        for (int i = 0; i < scoreArraySize; i++) {
            returnArray[i] = scoreArray[i];
        }

        // append my score at the end if one was given
        if (myScore != null) {
            returnArray[scoreArraySize] = myScore;
        }

        nwResultsLibDelegate.getScoresFinishedCallback(getManagerType(), returnArray, leaderboardId, success);
    }


    /**
     * Calls the overlay to show leaderboard for specified game
     *
     * @param leaderboardId - leaderboardId of the leaderboard which will be shown
     */
    @Override
    public boolean showLeaderboard(String leaderboardId) {

        //Check whether internet access is available
        if (!NwResultsLibUtils.hasInternetConnection(this.mAppActivity)) {

            NwLog.e(TAG, "No internet connection. The call will be ignored");
            return false;
        } else if (!isServiceLoggedIn()) {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
            return false;
        } else if (this.agsClient == null) {
            NwLog.e(TAG, "AGC client null or not ready");
            return false;
        } else if (leaderboardId == null || leaderboardId.length() == 0) {

            try {
                this.agsClient.d().a()
                        .a(new AGResponseCallback<RequestResponse>() {
                            @Override
                            public void onComplete(RequestResponse response) {
                                if (response.a() != ErrorCode.NONE) {
                                    NwLog.e(TAG, "showLeaderboardsOverlay failed " + response.a().toString());
                                }
                                nwResultsLibDelegate.leaderboardViewControllerDismissCallback(managerType, leaderboardId);
                            }
                        });
            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            }

        } else {

            try {
                this.agsClient.d().a(leaderboardId, new Object[0]).a(new AGResponseCallback<RequestResponse>() {
                    @Override
                    public void onComplete(RequestResponse response) {
                        if (response.a() == ErrorCode.NONE) {
                            NwLog.d(TAG, "showLeaderboardOverlay successful");
                        } else {
                            NwLog.e(TAG, "showLeaderboardOverlay failed " + response.a().toString());
                        }
                        nwResultsLibDelegate.leaderboardViewControllerDismissCallback(managerType, leaderboardId);
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Submits an achievement with given progress
     *
     * @param achValue - achievement progress percent(0 - 100%)
     * @param achId    - achievement ID(generated in Results dashboard)
     * @return -TRUE, if achievement send is started otherwise FALSE
     */
    @Override
    public boolean sendAchievement(String achId, int achValue) {

        //Check whether internet access is available
        if (!NwResultsLibUtils.hasInternetConnection(this.mAppActivity)) {

            NwLog.e(TAG, "No internet connection. The call will be ignored");
            return false;
        } else if (!isServiceLoggedIn()) {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
            return false;
        } else if (achId == null || achId.length() == 0) {
            NwLog.e(TAG, "sendAchievement: achievementID is null");
            return false;
        } else if (this.mAppActivity != null) {
            if (this.agsClient != null) {
                // The outcome is handled by NwAmazonGCResultsSendAchievementDelegate, which is
                // built with the same id and value.
                this.agsClient.e().a(achId, achValue, new Object[0])
                        .a(new NwAmazonGCResultsSendAchievementDelegate(getManagerType(), nwResultsLibDelegate, achId, achValue));
            }

            return this.agsClient != null;
        } else
            return false;
    }


    /**
     * Receives the fetcher's lookup result. The value is submitted under the found achievement's
     * a() value rather than achId. A null achievement, a client cleared by pauseManager and a
     * SecurityException report failure with achId.
     */
    @Override
    public void onAchievementBufferFetched(Achievement achievement, String achId, int achValue) {
        if(achievement != null) {
            if (this.agsClient != null) {

                try {
                    this.agsClient.e().a(achievement.a(), achValue, new Object[0])
                            .a(new NwAmazonGCResultsSendAchievementDelegate(getManagerType(), nwResultsLibDelegate, achievement.a(), achValue));
                } catch (SecurityException e) {
                    e.printStackTrace();
                    nwResultsLibDelegate.sendAchievementFinishedCallback(getManagerType(), achId, achValue, false);
                }
            } else {
                nwResultsLibDelegate.sendAchievementFinishedCallback(getManagerType(), achId, achValue, false);
            }
        } else {
            nwResultsLibDelegate.sendAchievementFinishedCallback(getManagerType(), achId, achValue, false);
        }
    }
    /**
     * Fetches achievements for current user and calls the information as delegate.
     *
     * @return -TRUE, if achievements fetching is started successfully otherwise FALSE
     */
    @Override
    public boolean getAchievements() {

        //Check whether internet access is available
        if (!NwResultsLibUtils.hasInternetConnection(this.mAppActivity)) {

            NwLog.e(TAG, "No internet connection. The call will be ignored");
            return false;
        } else if (!isServiceLoggedIn()) {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
            return false;
        } else if (this.agsClient == null) {
            return false;
        } else {
            /**
             * NOTE: The fetchAchievements method will retrieve the achievements asynchronously and
             * when they are available, onAchievementsFetched will be called.
             */
            NwLog.d(TAG, "getAchievements");
            boolean fetchResult = true;
            try {
                // A NullPointerException from this call is caught and reported as false. The
                // fetcher separately catches one thrown by the request itself, and answers false.
                fetchResult = NwAmazonGCResultsAchievementsFetcher.getSharedInstance().fetchAchievements(this.agsClient, this);
            } catch (NullPointerException e) {
                NwLog.e(TAG, e.getMessage());
                fetchResult = false;
            }
            return fetchResult;
        }

    }

    @Override
    public void onAchievementsFetched(NwResultsAchievementData[] achievementData, boolean success) {
        // Passes the fetcher's array through unchanged, which is null on failure.
        nwResultsLibDelegate.getAchievementsFinishedCallback(getManagerType(), achievementData, success);
        return;
    }

    /**
     * Shows the achievements defined for this game. Displays achievements overlay
     *
     * @return -TRUE, if overlay displaying is started successfully otherwise FALSE
     */
    @Override
    public boolean showAchievements() {
        //Check whether internet access is available

        boolean result;
        if (!NwResultsLibUtils.hasInternetConnection(this.mAppActivity)) {

            NwLog.e(TAG, "No internet connection. The call will be ignored");
            return false;
        } else if (!isServiceLoggedIn()) {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
            return false;
        } else if (this.agsClient == null) {
            NwLog.e(TAG, "AGC client null or not ready");
            return false;
        } else {
            // Once the checks pass, the result is true even if this call throws
            // NullPointerException, which is only printed.
            try {
                NwLog.d(TAG, "showAchievements");
                this.agsClient.e().b().a(new AGResponseCallback<RequestResponse>() {
                    @Override
                    public void onComplete(RequestResponse response) {
                        nwResultsLibDelegate.achievementsViewControllerDismissCallback(managerType);
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            result = true;
        }

        return result;
    }


    @Override
    public void onActivityResult(int requestCode, int responseCode,
                                 Intent intent) {
        // Other request codes are ignored.
        if (requestCode == RC_SIGN_IN_AMAZON_GAME_CIRCLE) {

            /**
             *  Grab the result from intent and notify your login manager about
             * the new changes
             */
            NwLoginLib.sharedInstance().onActivityResult(requestCode, responseCode, intent);
        }
    }


    @Override
    public void nwLogInFinishedCallback(NwLoginLibConstants.NwLoginServiceManager_Type loginServiceType, boolean result,
                                        NwLoginLibDelegate.NW_LOGIN_STATUS loginStatus) {
        // The result and loginStatus are forwarded unchanged under this manager's type.
        NwLog.d(TAG, "Amazon GC Results: nwLogInFinishedCallback with result " + loginStatus.toString());

        // no login manager type is passed on, so pass null
        nwResultsLibDelegate.nwResultsLogInFinishedCallback(getManagerType(), null, result, loginStatus);
    }

}
