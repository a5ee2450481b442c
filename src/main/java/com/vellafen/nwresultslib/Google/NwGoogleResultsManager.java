/*
 * Implements the Google Play Games side of the generic results manager. Most public requests first
 * check the internet connection, the login state and their arguments, then call the Games API
 * through the shared client from NwLoginLib. Results go to nwResultsLibDelegate tagged with
 * managerType. Login and logout are handed to NwLoginLib, which reports back through
 * nwLogInFinishedCallback. Score pages come from NwGoogleResultsScoresFetcher through
 * onScoresFetched, which marks the current player's entry, while a request for the current player
 * alone goes through getCurrentPlayerScore. Achievements pass through the shared
 * NwGoogleResultsAchievementsFetcher: sendAchievement looks the achievement up, then
 * onAchievementBufferFetched sets its steps or unlocks it. The dismissal of the leaderboard and
 * achievements screens is reported only when onActivityResult here receives their result.
 */
package com.vellafen.nwresultslib.Google;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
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

public class NwGoogleResultsManager extends NwGenericResultsManager implements NwLoginLibDelegate, NwGoogleResultsGetAchievementsDelegate, NwGoogleResultsGetScoresDelegate {
    private static final String TAG = "NWSL_TYPE_GOOGLE";

    /**
     * Request code whose results onActivityResult passes on to NwLoginLib.
     */
    private static final int  RC_SIGN_IN_GOOGLE_PLAY = 9001;

    private static final int RC_SIGN_IN_DENY = 0;
    private static final int RC_SIGN_IN_ACCEPT = -1;
    /**
     * This code and RC_DISPLAY_ACHIEVEMENTS are the request codes the screens are started with, so
     * onActivityResult can tell which screen closed.
     */
    private static final int RC_DISPLAY_LEADERBOARD = 9100;
    private static final int RC_DISPLAY_ACHIEVEMENTS = 9200;
    /**
     * Static, so it holds the collection of the latest getScores call across all instances.
     */
    private static int nLeaderboardCollection = 0;
    /**
     * Used for connection checks and to start the screens. It stays null when the constructor
     * receives null.
     */
    private Activity mAppActivity;
    /** The leaderboard the leaderboard screen shows, reported when it is dismissed. */
    private String mShownLeaderboardID;


    /**
     * The super call runs first, so managerType and the delegate are set even when the activity is
     * null. Only with a valid activity does NwLoginLib create the Google client, with
     * signInSilently passed through.
     */
    public NwGoogleResultsManager(NwResultsLibDelegate resultsLibDelegate, Activity appActivity, boolean signInSilently)
    {
        super(NwResultsLibConstants.NwResultsManagerType.NWRL_TYPE_GOOGLE, resultsLibDelegate);


        if (appActivity == null)
        {
            NwLog.e(managerType.toString(), "You must provide a valid context");
            return;
        }
        mAppActivity = appActivity;
        NwLoginLib.sharedInstance().onCreateGoogleClient(mAppActivity, signInSilently);


    }


    /**
     * Returns whether the login request was made. The outcome arrives later in
     * nwLogInFinishedCallback.
     */
    @Override
    public boolean login() {

        boolean res = false;

        if (!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else
        {
            NwLog.d(TAG, "login()");

            res = NwLoginLib.sharedInstance().requestLoginForObject(NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE, this, null);
        }
        return res;
    }


    /**
     * Returns false without a connection even when the player is signed in. The requests below
     * call this check, so being offline counts as being logged out.
     */
    @Override
    public boolean isServiceLoggedIn() {
        boolean res = false;

        if(!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG,"No internet connection. The call will be ignored");
        }
        else {
            res = NwLoginLib.sharedInstance().isManagerLoggedIn(NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE);
        }
        return res;
    }

    @Override
    public boolean logout()
    {
        boolean res = false;

        if (!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else {
            res = NwLoginLib.sharedInstance().requestLogoutForObject(NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE);
        }

        return res;
    }

    /**
     * Works synchronously. The player is read from the client and stored in the inherited field
     * me, and the delegate is called before true is returned. getScores and onScoresFetched both
     * read me.
     */
    @Override
    public boolean fetchCurrentPlayerDetails()
    {
        boolean res  = false;
        if (!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else
        {
            NwLog.d(TAG, "fetchCurrentPlayerDetails()");

            if (!isServiceLoggedIn())
            {
                NwLog.e(TAG, "User is not logged in. The call will be ignored");
            }
            else
            {
                Player currentPlayer = null;
                currentPlayer = Games.Players.getCurrentPlayer(NwLoginLib.getGoogleApiClient());
                if (currentPlayer == null)
                {
                        NwLog.e(TAG, "fetchCurrentPlayerDetails null currentPlayer");
                }
                else
                {
                    NwLog.d(TAG, "Google Games currentPlayer " + currentPlayer.getPlayerId()
                            + " name " + currentPlayer.getDisplayName()
                            + " icon " + currentPlayer.getIconImageUri());

                    me = new NwResultsUserData(currentPlayer.getPlayerId(), currentPlayer.getDisplayName());

                    nwResultsLibDelegate.fetchCurrentPlayerDetailsFinishedCallback(managerType, me);
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * True means the submission was started. The outcome goes to an
     * NwGoogleResultsSendScoreDelegate that carries the value and the leaderboard id. Any of the
     * three caught exceptions leaves the result false.
     */
    @Override
    public boolean sendScore(long value, String leaderboardID)
    {
        boolean res = false;
        if (!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else if (!isServiceLoggedIn())
        {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
        }
        else if (leaderboardID == null || leaderboardID.length() == 0)
        {
            NwLog.e(TAG,"sendScore:leaderboardID is null");
        }
        else
        {

            NwLog.d(TAG, "sendScore: leaderboardid %s", leaderboardID);

            try {
                if (NwLoginLib.getGoogleApiClient() == null)
                {
                    NwLog.e(TAG, "sendScore: null google api client");
                }
                else
                {
                    Games.Leaderboards.submitScoreImmediate(NwLoginLib.getGoogleApiClient(),
                            leaderboardID,value)
                            .setResultCallback(new NwGoogleResultsSendScoreDelegate(managerType, nwResultsLibDelegate, value, leaderboardID));
                    res = true;
                }
            }
            catch (NullPointerException ex)
            {
                ex.printStackTrace();
            }
            catch(IllegalStateException ex)
            {
                ex.printStackTrace();
            }
            catch(SecurityException ex)
            {
                ex.printStackTrace();
            }
        }

        return res;
    }


    /**
     * Example scope mapping: NWRL_WEEKLY gives time span 1, and any other scope gives 2.
     * requestedCollection is passed to the API as given, and a value of 1 only adds a warning to
     * the log.
     */
    @Override
    public boolean getScores(String leaderboardID, int pageToken, int maxResults, NwResultsLibConstants.NwResultsTimeScope scope, String[] specificPlayers,
                             boolean placeInMiddle, int requestedCollection
    )
    {
        boolean res = false;
        if (!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else if (!isServiceLoggedIn())
        {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
        }
        else if (leaderboardID == null || leaderboardID.length() == 0)
        {
            NwLog.e(TAG,"getScores:leaderboardID is null");
        }
        else
        {
            NwLog.d(TAG, "getScores leaderboard %s", leaderboardID);
            nLeaderboardCollection = requestedCollection;
            if (requestedCollection == 1)
            {
                NwLog.e(TAG, "Google Plus API deprecated; getScores FRIENDS_ONLY with Games API may return empty list! use scope ALL_PLAYERS instead");
            }
            // time span 1: weekly, 2: all time
            int timeSpan = (scope == NwResultsLibConstants.NwResultsTimeScope.NWRL_WEEKLY) ? 1 : 2;
            // When the first requested player is the current player, the leaderboard page is
            // skipped and only that player's own score is loaded. Only the first element is
            // checked.
            if (specificPlayers!= null && specificPlayers.length > 0 && specificPlayers[0]!= null
                    && me != null && me.getUserId() != null && specificPlayers[0].equals(me.getUserId()))
            {
                // No page is passed in, so the callback array holds only the player's own entry,
                // and success is always true here.
                getCurrentPlayerScore(leaderboardID, null, timeSpan, requestedCollection, true);
                res = true;
            }
            else
                res = NwGoogleResultsScoresFetcher.getSharedInstance().fetchScore(NwLoginLib.getGoogleApiClient(), leaderboardID, this, maxResults, timeSpan, placeInMiddle, requestedCollection);
        }

        return res;
    }
    /**
     * Called by the scores fetcher. If me is still unknown it is read from the client, and if that
     * throws, the page is passed on with success false. Only the first entry whose user id matches
     * me is marked.
     */
    @Override
    public void onScoresFetched(NwResultsScoreData[] data, String leaderboardID, boolean success)
    {
        if (success)
        {
            if (me == null)
            {
                try
                {
                    Player player = Games.Players.getCurrentPlayer(NwLoginLib.getGoogleApiClient());
                    me = new NwResultsUserData(player.getPlayerId(), player.getDisplayName());
                }
                catch(Exception ex)
                {
                    nwResultsLibDelegate.getScoresFinishedCallback(managerType, data, leaderboardID, false);
                    return;
                }
            }
            for (int i = 0 ; i < data.length; ++i)
            {
                if (me != null && me.getUserId().equals(data[i].getUserId()))
                {
                    data[i].setIsMe();
                    break;
                }
            }
            // No extra entry is appended, so the delegate gets a copy of the page with the same
            // length.
            sendGetScoresCallback(data, null, leaderboardID, success);
        }
        else
            nwResultsLibDelegate.getScoresFinishedCallback(managerType, data, leaderboardID, success);
    }

    /**
     * The answer arrives asynchronously. An entry is always appended, so if the result or the
     * score is null the delegate gets an empty entry that is not marked as the player's own.
     */
    private void getCurrentPlayerScore(final String leaderboardId, final NwResultsScoreData[] allScores, int timeSpan, int currentCollection, final boolean success)
    {
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(NwLoginLib.getGoogleApiClient(), leaderboardId, timeSpan, currentCollection).setResultCallback(
                new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                    @Override
                    public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                        NwResultsScoreData playerScore = new NwResultsScoreData();
                        if(loadPlayerScoreResult != null) {
                            LeaderboardScore scr = loadPlayerScoreResult.getScore();
                            if(scr != null) {
                                playerScore.setUserId(scr.getScoreHolder().getPlayerId());
                                playerScore.setName(scr.getScoreHolderDisplayName());
                                playerScore.setScore(scr.getRawScore());
                                playerScore.setScoreTag(scr.getScoreTag());
                                playerScore.setRank(scr.getRank());
                                playerScore.setIsMe();
                            }
                        }
                        sendGetScoresCallback(allScores, playerScore, leaderboardId, success);
                    }
                });

    }

    /**
     * Copies scores into a new array and appends myScore when it is present. Example: 3 scores
     * plus myScore give a length of 4 with myScore at index 3. Null scores with a null myScore
     * give an empty array.
     */
    private void sendGetScoresCallback(NwResultsScoreData[] scores, NwResultsScoreData myScore, String leaderboardId,boolean success) {
        int len = (scores != null) ? scores.length : 0 ;
        NwResultsScoreData[] newScores;

        if(myScore != null) {
            newScores = new NwResultsScoreData[len + 1];
        } else {
            newScores = new NwResultsScoreData[len];
        }
        for (int i = 0;i < len;i++) {
            newScores[i] = scores[i];
        }
        if(myScore != null) {
            newScores[len] = myScore;
        }
        nwResultsLibDelegate.getScoresFinishedCallback(managerType, newScores, leaderboardId, success);
    }

    /**
     * True means the screen was started. An empty or null id opens the list of all leaderboards,
     * and that id is still stored and reported when the screen is dismissed.
     */
    @Override
    public boolean showLeaderboard(String leaderboardID)
    {
        boolean res = false;
        if (!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else if (!isServiceLoggedIn())
        {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
        }
        else if (leaderboardID == null || leaderboardID.length() == 0)
        {
            try {
                mShownLeaderboardID = leaderboardID;
                mAppActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(NwLoginLib.getGoogleApiClient()), RC_DISPLAY_LEADERBOARD);
                res = true;
            }
            catch(SecurityException ex)
            {
                ex.printStackTrace();
            }
            catch(NullPointerException ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            try
            {
                Intent intentLeaderboard =   Games.Leaderboards.getLeaderboardIntent(NwLoginLib.getGoogleApiClient(), leaderboardID);
                // onActivityResult reports this id when the screen is dismissed.
                mShownLeaderboardID = leaderboardID;
                mAppActivity.startActivityForResult(intentLeaderboard,RC_DISPLAY_LEADERBOARD);
                res = true;
            }
            catch(SecurityException ex)
            {
                ex.printStackTrace();
            }
            catch(NullPointerException ex)
            {
                ex.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Only a progress of exactly 0 is refused here. True means the fetcher answered from its cache
     * or started a load, and the outcome continues in onAchievementBufferFetched.
     */
    @Override
    public boolean sendAchievement(String achievementID, int progressPercentage)
    {
        boolean res = false;
        if (!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else if (!isServiceLoggedIn())
        {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
        }
        else if (achievementID == null || achievementID.length() == 0)
        {
            NwLog.e(TAG,"sendAchievement:achievementID is null");
        }
        else if (progressPercentage == 0)
        {
            NwLog.e(TAG,"progressPercentage must be > 0");

        }

        else
        {
            try {
                res = NwGoogleResultsAchievementsFetcher.getSharedInstance().fetchAchievementForLib(NwLoginLib.getGoogleApiClient(), this, achievementID, progressPercentage);
            }
            catch(SecurityException ex)
            {
                ex.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Reached once the fetcher has looked the achievement up. A null achievement, whether not
     * found or from a failed load, is reported as a failure. Example with progress 40: an
     * incremental achievement has its steps set to 40, and any other type is unlocked, with 40
     * only passed back to the delegate.
     */
    @Override
    public void onAchievementBufferFetched(Achievement achievement, String achievementID, int progressPercentage)
    {
        PendingResult<Achievements.UpdateAchievementResult> pendingRes = null;
        if (achievement != null)
        {
            try {
                if (achievement.getType() == Achievement.TYPE_INCREMENTAL)
                {
                    pendingRes =   Games.Achievements.setStepsImmediate(NwLoginLib.getGoogleApiClient(), achievement.getAchievementId(), progressPercentage);
                }
                else
                {
                    pendingRes =    Games.Achievements.unlockImmediate(NwLoginLib.getGoogleApiClient(), achievement.getAchievementId());
                }
                pendingRes.setResultCallback(
                        new NwGoogleResultsSendAchievementDelegate(managerType, nwResultsLibDelegate, achievement.getAchievementId(), progressPercentage));
            }
            catch(SecurityException ex)
            {
                ex.printStackTrace();
                nwResultsLibDelegate.sendAchievementFinishedCallback(managerType, achievementID, progressPercentage, false);
            }
        }
        else
        {
            nwResultsLibDelegate.sendAchievementFinishedCallback(managerType, achievementID, progressPercentage, false);
        }
    }



    /**
     * True means a load was started. The list arrives later through onAchievementsFetched.
     */
    @Override
    public boolean getAchievements(){
        boolean res = false;
        if (!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else if (!isServiceLoggedIn())
        {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
        }
        else {

            NwLog.d(TAG, "getAchievements");
            try {
                res = NwGoogleResultsAchievementsFetcher.getSharedInstance().fetchAchievements(NwLoginLib.getGoogleApiClient(), this);
            }
            catch(SecurityException ex)
            {
                NwLog.e(TAG, ex.getMessage());
            }

        }

        return res;
    }

    /**
     * Passes on the fetcher's answer unchanged. On failure the array is null.
     */
    @Override
    public void onAchievementsFetched(NwResultsAchievementData[] achievements, boolean success)
    {
        nwResultsLibDelegate.getAchievementsFinishedCallback(managerType, achievements, success);
    }

    /**
     * True means the achievements screen was started. Its dismissal comes back through
     * onActivityResult with RC_DISPLAY_ACHIEVEMENTS.
     */
    @Override
    public boolean showAchievements()
    {
        boolean res = false;
        if (!NwResultsLibUtils.hasInternetConnection(mAppActivity))
        {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
        }
        else if (!isServiceLoggedIn())
        {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
        }
        else {
            try {
                mAppActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(NwLoginLib.getGoogleApiClient()), RC_DISPLAY_ACHIEVEMENTS);
                res = true;
            } catch (SecurityException ex) {
                ex.printStackTrace();
            }
        }
        return res;
    }
    /**
     * Routes results by request code. Sign-in results go to NwLoginLib, and each screen's
     * dismissal is reported to the delegate.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        if(requestCode == RC_SIGN_IN_GOOGLE_PLAY) {
            NwLoginLib.sharedInstance().onActivityResult(requestCode, responseCode, intent);
        }
        else if (requestCode == RC_DISPLAY_LEADERBOARD)
        {
            NwLog.d(TAG, "leaderboard view dismissed");
            nwResultsLibDelegate.leaderboardViewControllerDismissCallback(managerType, mShownLeaderboardID);

            // After the dismissal is reported, a response code of 10001 disconnects the Google
            // client, but only while the manager still counts as logged in. The achievements
            // branch does the same.
            if (responseCode == 10001) {
                if (NwLoginLib.sharedInstance().isManagerLoggedIn(NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE))
                {
                    NwLoginLib.getGoogleApiClient().disconnect();
                }
            }
        }
        else if (requestCode == RC_DISPLAY_ACHIEVEMENTS) {

            NwLog.d(TAG, "achievements view dismissed");
            nwResultsLibDelegate.achievementsViewControllerDismissCallback(managerType);

            if (responseCode == 10001) {
                if (NwLoginLib.sharedInstance().isManagerLoggedIn(NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE)) {
                    NwLoginLib.getGoogleApiClient().disconnect();
                }

            }

        }
        else if (requestCode == RC_DISPLAY_LEADERBOARD) {
            nwResultsLibDelegate.leaderboardViewControllerDismissCallback(managerType, null);
        }

    }


    /**
     * Passes on the login outcome with null user data. Player details need a separate
     * fetchCurrentPlayerDetails call.
     */
    @Override
    public void nwLogInFinishedCallback(NwLoginLibConstants.NwLoginServiceManager_Type service_type, boolean success, NwLoginLibDelegate.NW_LOGIN_STATUS errorStatus)
    {
        NwLog.d(TAG, "Google Results: nwLogInFinishedCallback with result " + success);
        nwResultsLibDelegate.nwResultsLogInFinishedCallback(managerType, null, success, errorStatus);
    }

}
