/*
 * Connects the Amazon GameCircle service to the social library's generic manager. Sign-in,
 * sign-out and logged-in checks are forwarded to the shared NwLoginLib instance under the
 * GameCircle service type, and the login result comes back through nwLogInFinishedCallback to the
 * social delegate. Every public operation first checks for an internet connection using the stored
 * activity and returns false without acting when there is none. Fetching the current player is
 * asynchronous: the method returns true once the request is issued, and the delegate later
 * receives the player or null. Friends, avatar and request operations check their preconditions
 * and then return false.
 */
package com.vellafen.nwsociallib.AmazonGameCircle;

import android.app.Activity;
import android.content.Intent;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.player.RequestPlayerResponse;
import com.vellafen.nwloginlib.NwLoginLib;
import com.vellafen.nwloginlib.NwLoginLibConstants;
import com.vellafen.nwloginlib.NwLoginLibDelegate;
import com.vellafen.nwsociallib.Model.NwRequestToFriendsParams;
import com.vellafen.nwsociallib.Model.NwSocialUserData;
import com.vellafen.nwsociallib.NwGenericSocialManager;
import com.vellafen.nwsociallib.NwSocialLibConstants;
import com.vellafen.nwsociallib.NwSocialLibDelegate;
import com.vellafen.nwsociallib.Utils.ImageDownloaderCompletionCallbacks;
import com.vellafen.nwsociallib.Utils.ImageDownloaderProgress;
import com.vellafen.nwsociallib.Utils.NwLog;
import com.vellafen.nwsociallib.Utils.NwSocialLibUtils;

/**
 * Implements NwLoginLibDelegate so it can pass itself as the receiver of the login request, and
 * the image downloader callbacks so avatar results reach the social delegate in the shared index
 * protocol.
 */
public class NwAmazonGameCircleSocialManager extends NwGenericSocialManager implements
        NwLoginLibDelegate, ImageDownloaderCompletionCallbacks {

    private static final String TAG = "NWSL_TYPE_AGC";

    /**
     * Set only when the constructor receives a non-null activity. It is the context handed to
     * every internet check.
     */
    private Activity mAppActivity;

    //////////////////////////////////////////////////////////////////////
    // Initialization
    //////////////////////////////////////////////////////////////////////

    public NwAmazonGameCircleSocialManager(NwSocialLibDelegate delegate, Activity activity) {
        // The inherited managerType set here is the value reported in every delegate callback this
        // class makes.
        super(NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_AMAZON_GAME_CIRCLE, delegate);

        // A null activity is only logged. The object is still built, with mAppActivity left null.
        if (activity == null) {
            NwLog.e(managerType.toString(), "You must provide a valid context");
        } else {
            mAppActivity = activity;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // AGC Authentication
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean login(String callerId) {
        if (!NwSocialLibUtils.hasInternetConnection(mAppActivity)) {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
            return false;
        }

        // Passes this object as the login delegate so the login lib can call
        // nwLogInFinishedCallback later. The boolean returned here is whatever NwLoginLib returns,
        // not the login outcome.
        return NwLoginLib.sharedInstance().requestLoginForObject(
                NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_AMAZON_GAME_CIRCLE,
                this, callerId);


    }

    @Override
    public boolean isManagerLoggedIn() {
        // While offline this reports false even if a session exists, because the login lib is not
        // asked.
        if (!NwSocialLibUtils.hasInternetConnection(mAppActivity)) {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
            return false;
        }

        return NwLoginLib.sharedInstance().isManagerLoggedIn(
                NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_AMAZON_GAME_CIRCLE);
    }

    @Override
    public boolean logout() {
        if (!NwSocialLibUtils.hasInternetConnection(mAppActivity)) {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
            return false;
        }

        return NwLoginLib.sharedInstance().requestLogoutForObject(
                NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_AMAZON_GAME_CIRCLE);

    }

    ////////////////////////////////////////////////////////////////////////////
    // ActivityResult
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {

    }

    ////////////////////////////////////////////////////////////////////////////
    // Profile
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean fetchCurrentPlayerDetails() {
        if (!NwSocialLibUtils.hasInternetConnection(mAppActivity)) {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
            return false;
        }

        NwLog.d(TAG, "fetchCurrentPlayerDetails()");

        // isManagerLoggedIn repeats the internet check, so a connection lost between the two
        // checks still ends here with false.
        if (!isManagerLoggedIn()) {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
            return false;
        }

        // The GameCircle client is the one the results library binds; without it nothing is asked.
        AmazonGamesClient agsClient = AmazonGamesClient.b();
        if (agsClient == null) {
            NwLog.e(TAG, "AGC client null or not ready");
            return false;
        }

        // A missing avatar is stored as the text "null", as the Google manager does. A failed
        // request reports no player.
        agsClient.c().a(new Object[0]).a(new AGResponseCallback<RequestPlayerResponse>() {
            // Runs when the player request completes. This method has already returned true by
            // then.
            @Override
            public void onComplete(RequestPlayerResponse response) {
                // Only a result equal to ErrorCode.NONE replaces me. On any other value me keeps
                // its earlier content, but the delegate is given null rather than that stale
                // player.
                if (response.a() == ErrorCode.NONE) {
                    me = new NwSocialUserData(response.c().a(), response.c().b(), response.c().c() == null ? "null" : response.c().c());
                }
                nwSocialLibDelegate.fetchCurrentPlayerDetailsFinishedCallback(managerType, response.a() == ErrorCode.NONE ? me : null);
            }
        });
        // True means only that the request was issued; success or failure arrives through
        // onComplete.
        return true;
    }

    // Called when the current player's avatar download has finished
    @Override
    public boolean onMyimageDownloadedFinishedCallback() {
        // Forwards me as it stands, including any image content already set on it.
        nwSocialLibDelegate.fetchCurrentPlayerDetailsFinishedCallback(managerType, me);

        return true;
    }

    //////////////////////////////////////////////////////////////////////
    // Friends
    //////////////////////////////////////////////////////////////////////

    @Override
    public boolean fetchCurrentPlayerFriendsList() {
        if (!NwSocialLibUtils.hasInternetConnection(mAppActivity)) {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
            return false;
        }

        // Not being logged in and having no friends list end the same way, with false; only the
        // logged message differs.
        if (!isManagerLoggedIn()) {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
            return false;
        }

        NwLog.e(TAG, "fetchCurrentPlayerFriendsList: no friends list on Amazon GameCircle; the call returns false");
        return false;
    }

    @Override
    public boolean loadAvatarsForPlayers(NwSocialUserData[] playersList) {
        if (!NwSocialLibUtils.hasInternetConnection(mAppActivity)) {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
            return false;
        }

        if (!isManagerLoggedIn()) {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
            return false;
        }

        // Null and empty lists are rejected the same way, and a valid list also ends with false
        // below.
        if (playersList == null || playersList.length == 0) {
            NwLog.e(TAG, "loadAvatarsForPlayers: users list sent as param must have elements");
            return false;
        }

        NwLog.e(TAG, "loadAvatarsForPlayers: no friends' avatars on Amazon GameCircle; the call returns false");
        return false;
    }

    // Called for each downloaded friend avatar
    @Override
    public boolean onFriendImageDownloadedFinishedCallback(ImageDownloaderProgress progress) {
        int index = progress.getIndex();

        // A negative index marks a failed download. The delegate then gets
        // ERROR_DOWNLOADING_AVATAR with no image content instead of a position.
        if (index >= 0) {
            return nwSocialLibDelegate.loadAvatarFinishedCallback(managerType, index, progress.getImageContent());
        } else {
            NwLog.e(TAG, "loadAvatarsForPlayers: error downloading avatar");
            return nwSocialLibDelegate.loadAvatarFinishedCallback(managerType, NwSocialLibConstants.ERROR_DOWNLOADING_AVATAR, null);
        }
    }

    // Called after all avatar downloads have completed
    @Override
    public void onCompleteDownloadcallback() {

        NwLog.d(TAG, "loadAvatarsForPlayers: download completed");

        // send call back with bad index to signal the end of download
        nwSocialLibDelegate.loadAvatarFinishedCallback(managerType, NwSocialLibConstants.NO_MORE_AVATARS_TO_DOWNLOAD, null);
    }

    //////////////////////////////////////////////////////////////////////
    // Request
    //////////////////////////////////////////////////////////////////////

    @ Override
    public boolean sendRequestToFriends(NwRequestToFriendsParams params) {
        if (!NwSocialLibUtils.hasInternetConnection(mAppActivity)) {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
            return false;
        }

        // This null check comes after the internet check, which has already been handed
        // mAppActivity.
        if (mAppActivity == null) {
            NwLog.e(TAG, "sendRequestToFriends: Need access to the current activity");
            return false;
        }

        if (!isManagerLoggedIn()) {
            NwLog.e(TAG, "User is not logged in. The call will be ignored");
            return false;
        }

        if (params == null) {
            NwLog.e(TAG, "inviteToDownload: params must not be nil");
            return false;
        }

        if (params.getDeepLinkId() == null) {
            NwLog.e(TAG, "inviteToDownload: params.deepLinkId must not be nil");
            return false;
        }

        // A missing request type is only logged and does not stop the method.
        if (params.getTypeOfRequest() == null) {
            NwLog.e(TAG, "inviteToDownload: params.typeOfRequest must not be nil");
        }

        NwLog.d(TAG, "sendRequestToFriends");

        // Every path through this method returns false, whatever the parameters hold.
        return false;
    }

    @Override
    public boolean deleteNotification(String notificationId) {
        return false;
    }

    @Override
    public void nwLogInFinishedCallback(NwLoginLibConstants.NwLoginServiceManager_Type aManagerType, boolean didSucceed, NW_LOGIN_STATUS errcode) {
        NwLog.d(TAG, "Amazon Game Circle nwLogInFinishedCallback with result " + didSucceed);
        // Reports under this manager's own social type rather than aManagerType, so the delegate
        // always sees the GameCircle social type.
        nwSocialLibDelegate.nwSocialLogInFinishedCallback(managerType, didSucceed, errcode);
    }

}
