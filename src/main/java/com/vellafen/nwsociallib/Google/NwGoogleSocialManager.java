/*
 * Connects Google Play Games to the social library's generic manager. Login, logout and logged-in
 * checks are delegated to the shared NwLoginLib under the Google service type. The constructor
 * asks that library to build the Google API client, and activity results for sign-in are routed
 * back to it. The current player is read synchronously from that client and reported to the
 * delegate at once. A players-load result callback and an avatar path feed the delegate too: the
 * avatar path downloads through ImageDownloader with this object as the callbacks, and
 * downloadMyAvatarFromUri loads the player's own image. Friends, avatars, requests and new-request
 * queries check preconditions and return false.
 */
package com.vellafen.nwsociallib.Google;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;
import com.vellafen.nwloginlib.NwLoginLib;
import com.vellafen.nwloginlib.NwLoginLibConstants;
import com.vellafen.nwloginlib.NwLoginLibDelegate;
import com.vellafen.nwsociallib.Model.NwRequestToFriendsParams;
import com.vellafen.nwsociallib.Model.NwSocialUserData;
import com.vellafen.nwsociallib.NwGenericSocialManager;
import com.vellafen.nwsociallib.NwSocialLibConstants;
import com.vellafen.nwsociallib.NwSocialLibDelegate;
import com.vellafen.nwsociallib.Utils.ImageDownloader;
import com.vellafen.nwsociallib.Utils.ImageDownloaderCompletionCallbacks;
import com.vellafen.nwsociallib.Utils.ImageDownloaderProgress;
import com.vellafen.nwsociallib.Utils.NwLog;
import com.vellafen.nwsociallib.Utils.NwSocialLibUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class NwGoogleSocialManager extends NwGenericSocialManager
        implements ResultCallback<Players.LoadPlayersResult>,
        NwLoginLibDelegate, ImageDownloaderCompletionCallbacks {

    private static final String TAG = "NWSL_TYPE_GOOGLE";
    /**
     * Request code matched in onActivityResult; results carrying it are handed to NwLoginLib.
     */
    private static final int RC_SIGN_IN_GOOGLE_PLUS = 9001;
    private static final int RC_START_SHARE_UNDEFINED = 9300;
    /**
     * Request code whose activity result is reported to the delegate as an "invite" request.
     */
    private static final int RC_START_SHARE_INVITE = 9301;

    /**
     * Set only for a non-null activity. It is used for internet checks and for running image loads
     * on the UI thread.
     */
    private Activity mAppActivity;

    private static  NwSocialUserData[] m_aCachedUsers;

    //////////////////////////////////////////////////////////////////////
    // Initialization
    //////////////////////////////////////////////////////////////////////

    public NwGoogleSocialManager(NwSocialLibDelegate delegate, Activity activity, boolean isDebug) {
        super(NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_GOOGLE, delegate);

        if (activity == null) {
            NwLog.e(managerType.toString(), "You must provide a valid context");
        } else {
            // The Google client is created only when an activity is given. With a null activity
            // the later login and player calls rely on a client that may never have been built.
            mAppActivity = activity;

            //login has to be performed by calling login method

            //here we trigger the creation of the Google client, which is done by NwLoginLib

            NwLoginLib.sharedInstance().onCreateGoogleClient(mAppActivity, isDebug);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Google Authentication
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean login(String callerId){

        if (!NwSocialLibUtils.hasInternetConnection(mAppActivity)) {
            NwLog.e(TAG,  "No internet connection. The call will be ignored");
            return false;
        }

        return NwLoginLib.sharedInstance().requestLoginForObject(
                NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE,
                this,
                callerId);

    }


    @Override
    public boolean isManagerLoggedIn() {
        if (!NwSocialLibUtils.hasInternetConnection(mAppActivity)) {
            NwLog.e(TAG,  "No internet connection. The call will be ignored");
            return false;
        }

        return NwLoginLib.sharedInstance().isManagerLoggedIn(
                NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE);

    }

    @Override
    public boolean logout() {
        if (!NwSocialLibUtils.hasInternetConnection(mAppActivity)) {
            NwLog.e(TAG,  "No internet connection. The call will be ignored");
            return false;
        }

        return NwLoginLib.sharedInstance().requestLogoutForObject(
                NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_GOOGLE);

    }
    ////////////////////////////////////////////////////////////////////////////
    // ActivityResult
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Only these two request codes are handled; any other code is ignored.
        if (requestCode == RC_SIGN_IN_GOOGLE_PLUS) {
            // pass the result to login lib
            NwLoginLib.sharedInstance().onActivityResult(requestCode, responseCode, intent);
        } else if (requestCode == RC_START_SHARE_INVITE) {
            NwLog.d(TAG, "Share finised with result %d", responseCode);

            // Only RESULT_OK counts as sent; a cancel or any other code reports the invite as
            // failed.
            if (responseCode == Activity.RESULT_OK) {
                nwSocialLibDelegate.requestSentCallback(managerType, "invite", true);

            } else {
                nwSocialLibDelegate.requestSentCallback(managerType, "invite",false);
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    // Profile
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean fetchCurrentPlayerDetails(){
        if (!NwSocialLibUtils.hasInternetConnection(mAppActivity)) {
            NwLog.e(TAG,  "No internet connection. The call will be ignored");
            return false;
        }

        NwLog.d(TAG,  "fetchCurrentPlayerDetails()");

        if (!isManagerLoggedIn()) {
            NwLog.e(TAG,  "User is not logged in. The call will be ignored");
            return false;
        }

        // Reads the player synchronously from the client held by NwLoginLib. A null result ends
        // the call with false and no delegate callback.
        Player currentPlayer = Games.Players.getCurrentPlayer(NwLoginLib.getGoogleApiClient());
        if (currentPlayer == null) {
            NwLog.e(TAG,  "fetchCurrentPlayerDetails null currentPlayer");
            return false;
        }
        NwLog.d(TAG,  "currentPlayer ID " + currentPlayer.getPlayerId() + " name " + currentPlayer.getDisplayName() + " icon url " + (currentPlayer.getIconImageUri() == null ? "null" : currentPlayer.getIconImageUri().toString()));

        // A missing icon URI is stored as the text "null" rather than a null reference. The
        // delegate is called before this method returns true, unlike the asynchronous GameCircle
        // manager.
        me = new NwSocialUserData(currentPlayer.getPlayerId(), currentPlayer.getDisplayName(), currentPlayer.getIconImageUri() == null ? "null" : currentPlayer.getIconImageUri().toString());

        nwSocialLibDelegate.fetchCurrentPlayerDetailsFinishedCallback(managerType, me);

        return true;
    }

    /**
     * Loads the player's avatar and reports me to the delegate on every path: after the image
     * loads, when there is no usable URL or activity, and after an exception. The delegate
     * therefore receives me even when no image was added.
     */
    void downloadMyAvatarFromUri(NwSocialUserData data){
        try {
            // The URL tested here comes from data, while the loaded image is later matched against
            // me's URL.
            if (data.getAvatarUrl() != null && !data.getAvatarUrl().equals("") && mAppActivity != null) {
                Uri loadUri = Uri.parse(data.getAvatarUrl());
                // Google's ImageManager must be used on the main thread, so the load is posted
                // there and this method returns before the image arrives.
                mAppActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageManager imageManager = ImageManager.create(mAppActivity.getApplicationContext());
                        imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
                            @Override
                            public void onImageLoaded(Uri uri, Drawable bitmapDrawable, boolean isRequestedDrawable) {
                                // compareTo equal to 0 means the delivered URI is the one stored
                                // in me. A load that came back for another URI, or with no
                                // drawable, is only logged.
                                if (bitmapDrawable != null && Uri.parse(me.getAvatarUrl()).compareTo(uri) == 0){
                                    try {
                                        //resize the loaded image to 128x128 square
                                        Bitmap newBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) bitmapDrawable).getBitmap(), 128, 128, false);
                                        // The scaled 128x128 bitmap is written as PNG. PNG is
                                        // lossless, so the quality value 100 has no effect on the
                                        // bytes.
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        //convert image to byte array
                                        if (newBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)){
                                            // The PNG bytes are stored on me only if compress
                                            // reported success. Otherwise me keeps its previous
                                            // image content.
                                            byte[] byteArray = stream.toByteArray();
                                            //set imageContent in a NwSocialUserData object
                                            me.setImageContent(byteArray);
                                        }
                                    }
                                    catch (Exception e){
                                        // A failed cast or scale is caught here, so the delegate
                                        // below is still called.
                                        e.printStackTrace();
                                    }
                                }
                                else{
                                    NwLog.e(TAG, "check uri " + uri.toString());
                                }
                                // Called whether or not the image was stored, so the caller always
                                // gets one callback per load.
                                nwSocialLibDelegate.fetchCurrentPlayerDetailsFinishedCallback(managerType, me);

                            }
                        }, loadUri);


                    }
                });

            } else {
                nwSocialLibDelegate.fetchCurrentPlayerDetailsFinishedCallback(managerType, me);
            }
        }
        catch (Exception e){
            // Covers failures such as a malformed URL before the UI-thread task is posted.
            // Exceptions inside that task are not caught here.
            e.printStackTrace();
            //with any exception, we shall return whatever we could get in fetchCurrentPlayerDetails
            nwSocialLibDelegate.fetchCurrentPlayerDetailsFinishedCallback(managerType, me);
        }
    }


    // Called when the current player's avatar download has finished
    @Override
    public boolean onMyimageDownloadedFinishedCallback(){
        // Forwards me unchanged as the final profile result.
        nwSocialLibDelegate.fetchCurrentPlayerDetailsFinishedCallback(managerType, me);

        return true;
    }

  
   //////////////////////////////////////////////////////////////////////
   // Friends
   //////////////////////////////////////////////////////////////////////

    @Override
    public boolean fetchCurrentPlayerFriendsList() {
        // Each branch ends in false; the branches differ only in the message logged.
        if (!NwSocialLibUtils.hasInternetConnection(mAppActivity)) {
            NwLog.e(TAG,  "No internet connection. The call will be ignored");
        } else if (!isManagerLoggedIn()) {
            NwLog.e(TAG,  "User is not logged in. The call will be ignored");
        } else {
            NwLog.e(TAG,  "Google Plus API deprecated; fetchCurrentPlayerFriendsList will return false");
            return false;
        }
        return false;
    }

    //Callback with the result of a players load
    @Override
    public void onResult(Players.LoadPlayersResult result){
        // A null result or any status other than STATUS_OK reports null to the delegate instead of
        // a list.
        if (result != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK){
            PlayerBuffer pb =  result.getPlayers();
            int bufferSize = pb.getCount();
            ArrayList<NwSocialUserData> nwUserList = new ArrayList<NwSocialUserData>();
            for (int i = 0; i < bufferSize; i++){
                // Each player's fields are copied into a new NwSocialUserData, with a missing icon
                // URI stored as "null", so nothing from the buffer is used after it is released.
                Player currentPlayer = pb.get(i);
                NwSocialUserData user = new NwSocialUserData(currentPlayer.getPlayerId(), currentPlayer.getDisplayName(), currentPlayer.getIconImageUri() == null ? "null" : currentPlayer.getIconImageUri().toString());
                nwUserList.add(user);
            }
            // Releasing the PlayerBuffer frees its data. Players read from it are not valid
            // afterwards, which is why the copies are made first.
            pb.release();
            // An OK result with no players still sends an empty list, not null.
            nwSocialLibDelegate.fetchCurrentPlayerFriendsListCallback(managerType, nwUserList);

        }
        else{
            nwSocialLibDelegate.fetchCurrentPlayerFriendsListCallback(managerType, null);
        }
    }

    @Override
    public boolean loadAvatarsForPlayers(NwSocialUserData[] playersList){

        // Offline, logged out, null or empty input and valid input all end with false; only the
        // log line differs.
        if (!NwSocialLibUtils.hasInternetConnection(mAppActivity)) {
            NwLog.e(TAG,  "No internet connection. The call will be ignored");
        } else if (!isManagerLoggedIn()) {
            NwLog.e(TAG,  "User is not logged in. The call will be ignored");
        } else if (playersList == null || playersList.length == 0) {
            NwLog.e(TAG,  "loadAvatarsForPlayers: users list sent as param must have elements");
        } else {
            NwLog.e(TAG,  "Google Plus API deprecated; loadAvatarsForPlayers will return false");

            return false;

        }
        return false;
    }

    private void startDownloadingAvatarsForUsers(NwSocialUserData[] playersList){
        // The downloader gets this object as its callbacks, so per-image results arrive in
        // onFriendImageDownloadedFinishedCallback and the end in onCompleteDownloadcallback.
        ImageDownloader downloader = new ImageDownloader(this);
        downloader.downloadAvatars(playersList);
    }

    // Called for each downloaded friend avatar
    @Override
    public boolean onFriendImageDownloadedFinishedCallback(ImageDownloaderProgress progress){
        int index = progress.getIndex();

        // A non-negative index is the position of the avatar in the list; a negative one marks a
        // failed download, sent on as ERROR_DOWNLOADING_AVATAR with no content.
        if (index >= 0){
            return nwSocialLibDelegate.loadAvatarFinishedCallback(managerType, index, progress.getImageContent());
        }
        else{
            NwLog.e(TAG,  "loadAvatarsForPlayers: error downloading avatar");
            return nwSocialLibDelegate.loadAvatarFinishedCallback(managerType, NwSocialLibConstants.ERROR_DOWNLOADING_AVATAR, null);
        }
    }

    @Override
    public void onCompleteDownloadcallback(){

        // After every avatar the delegate gets NO_MORE_AVATARS_TO_DOWNLOAD, so it can stop
        // waiting.
        NwLog.d(TAG,  "loadAvatarsForPlayers: download completed");

        // send call back with bad index to signal the end of download
        nwSocialLibDelegate.loadAvatarFinishedCallback(managerType, NwSocialLibConstants.NO_MORE_AVATARS_TO_DOWNLOAD, null);
    }


   //////////////////////////////////////////////////////////////////////
   // Request
   //////////////////////////////////////////////////////////////////////


    @Override
    public boolean sendRequestToFriends(NwRequestToFriendsParams params){

        // Each failed check is only logged. Every branch, including the one with valid parameters,
        // returns false.
        if (!NwSocialLibUtils.hasInternetConnection(mAppActivity)) {
            NwLog.e(TAG,  "No internet connection. The call will be ignored");
        } else if (mAppActivity == null) {
            NwLog.e(TAG,  "sendRequestToFriends: Need access to the current activity");
        } else if (!isManagerLoggedIn()) {
            NwLog.e(TAG,  "User is not logged in. The call will be ignored");
        } else if (params == null) {
            NwLog.e(TAG,  "inviteToDownload: params must not be nil");
        } else if (params.getDeepLinkId() == null) {
            NwLog.e(TAG,  "inviteToDownload: params.deepLinkId must not be nil");
        } else {
            // A missing request type is only logged; the deep link id is the required field.
            if (params.getTypeOfRequest() == null) {
                NwLog.e(TAG,  "inviteToDownload: params.typeOfRequest must not be nil");
            }

            NwLog.e(TAG, "Google Plus API deprecated; sendRequestToFriends will return false");
            return false;
        }
        return false;
    }


    @Override
    public boolean getNewRequests(String[] params) {
        // Being offline or having no activity gives the same false as the normal branch.
        if (!NwSocialLibUtils.hasInternetConnection(mAppActivity)) {
            NwLog.e(TAG,  "No internet connection. The call will be ignored");
        } else if (mAppActivity == null) {
            NwLog.e(TAG,  "hasReceivedDeepLink - receiver activity must NOT be null");
        } else {
            NwLog.e(TAG, "Google Plus API deprecated; getNewRequests will return false");

            return false;

        }
        return false;
     }

     @Override
     public boolean deleteNotification(String notificationId) {
        // Always returns false; no notification is touched.
        return false;
     }


   //////////////////////////////////////////////////////////////////////
   // Callbacks from social library delegate
   //////////////////////////////////////////////////////////////////////


    @Override
    public void nwLogInFinishedCallback(NwLoginLibConstants.NwLoginServiceManager_Type aserviceManagerType, boolean didSucceed, NW_LOGIN_STATUS errcode){
        // Logs through android.util.Log rather than NwLog, unlike the rest of this class.
        Log.d(TAG, "google social nwLogInFinishedCallback with result " + didSucceed);

        // Passes the result on under this manager's social type, not the login service type it
        // arrived with.
        nwSocialLibDelegate.nwSocialLogInFinishedCallback(managerType, didSucceed, errcode);

    }


}
