/*
 * Most public calls first pass canCall, which needs a network connection and a Facebook login held
 * by NwLoginLib; without them they log and return false. A true return only means the work was
 * started, since Graph requests, avatar downloads and the request dialog all finish later and
 * report through nwSocialLibDelegate. The activity given to the constructor is kept for
 * connectivity checks and to show the dialog. The dialog's outcome only arrives when
 * onActivityResult is forwarded to this manager.
 */
package com.vellafen.nwsociallib.Facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.vellafen.nwloginlib.FacebookPermissionsDelegate;
import com.vellafen.nwloginlib.NwLoginLib;
import com.vellafen.nwloginlib.NwLoginLibConstants;
import com.vellafen.nwloginlib.NwLoginLibDelegate;
import com.vellafen.nwsociallib.Model.NwNotificationData;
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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Social manager for Facebook. Login, logout and read permissions go through NwLoginLib; the
 * player, friends and app requests come from the Graph API; avatars are downloaded with
 * ImageDownloader; requests are sent with the game request dialog. Every result reaches the game
 * through the delegate.
 */
public class NwFacebookSocialManager extends NwGenericSocialManager
        implements NwLoginLibDelegate, FacebookPermissionsDelegate, ImageDownloaderCompletionCallbacks {

    private static final String TAG = "NWSL_TYPE_FACEBOOK";
    /**
     * The dialog's callback is registered under this request code, so the callback manager can
     * pick the dialog's activity result out of the others passed to onActivityResult.
     */
    private static final int RC_SEND_REQUEST = 9302;
    /** Operation code of the read permission asked for before loading the friends list. */
    private static final int OP_FRIENDS_LIST = 1;

    private Activity mAppActivity;
    private CallbackManager facebookCallbackManager;
    private GameRequestDialog requestDialog;

    public NwFacebookSocialManager(NwSocialLibDelegate delegate, Activity activity, boolean debugEnabled) {
        super(NwSocialLibConstants.NwSocialManagerType.NWSL_TYPE_FACEBOOK, delegate);

        // Without an activity only the error is logged: the login client, callback manager and
        // dialog are not created, so those fields stay null.
        if (activity == null) {
            NwLog.e(managerType.toString(), "You must provide a valid context");
        } else {
            mAppActivity = activity;
            // NwLoginLib initialises the SDK and keeps the login callback; this manager is its
            // Facebook login delegate.
            NwLoginLib.sharedInstance().onCreateFacebookClient(mAppActivity, this);

            facebookCallbackManager = CallbackManager.Factory.create();
            requestDialog = new GameRequestDialog(mAppActivity);
            requestDialog.registerCallback(facebookCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    // Success carries the id Facebook gave the sent request.
                    nwSocialLibDelegate.requestSentCallback(managerType, result.getRequestId(), true);
                }

                @Override
                public void onCancel() {
                    // A cancel is reported exactly like an error, with no id and success false, so
                    // the game cannot tell the two apart.
                    nwSocialLibDelegate.requestSentCallback(managerType, null, false);
                }

                @Override
                public void onError(FacebookException error) {
                    NwLog.e(TAG, "sendRequestToFriends: %s", error.getMessage());
                    nwSocialLibDelegate.requestSentCallback(managerType, null, false);
                }
            }, RC_SEND_REQUEST);
        }
    }

    /** Checks made before a call that needs the network and a logged-in player. */
    private boolean canCall(String call) {
        // The connection is tested before the login, so with no network the log line does not name
        // the call that was refused.
        if (!NwSocialLibUtils.hasInternetConnection(mAppActivity)) {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
            return false;
        }
        if (!isManagerLoggedIn()) {
            NwLog.e(TAG, "%s: User is not logged in. The call will be ignored", call);
            return false;
        }
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Authentication
    ////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean login(String facebookAppId) {
        // Only the connection is checked here, because canCall would refuse a player who is not
        // yet logged in.
        if (!NwSocialLibUtils.hasInternetConnection(mAppActivity)) {
            NwLog.e(TAG, "No internet connection. The call will be ignored");
            return false;
        }
        // The app id passed in is set on the SDK before the login request is made, so the login
        // uses that id.
        FacebookSdk.setApplicationId(facebookAppId);
        // The return says whether NwLoginLib accepted the request. The outcome comes back through
        // nwLogInFinishedCallback, since this manager is passed as the login delegate.
        return NwLoginLib.sharedInstance().requestLoginForObject(
                NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK, this, null);
    }

    @Override
    public boolean isManagerLoggedIn() {
        // The login state lives in NwLoginLib; this manager keeps none of its own.
        return NwLoginLib.sharedInstance().isManagerLoggedIn(
                NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK);
    }

    @Override
    public boolean logout() {
        // NwLoginLib's return value is passed through as is; no delegate callback is made for a
        // logout here.
        return NwLoginLib.sharedInstance().requestLogoutForObject(
                NwLoginLibConstants.NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_FACEBOOK);
    }

    @Override
    public void nwLogInFinishedCallback(NwLoginLibConstants.NwLoginServiceManager_Type serviceType, boolean didSucceed, NW_LOGIN_STATUS errcode) {
        // serviceType is dropped, and the result is reported under this manager's own type.
        nwSocialLibDelegate.nwSocialLogInFinishedCallback(managerType, didSucceed, errcode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Login and permission results reach NwLoginLib through NwUtilityLib, which main hands
        // every result to; this manager's callback manager takes the request dialog's only.
        if (facebookCallbackManager != null) {
            // The null check covers a manager built without an activity, for which no callback
            // manager exists.
            facebookCallbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Profile and friends
    ////////////////////////////////////////////////////////////////////////////

    /** Sends a Graph GET; the JSON answer, or null when it failed, goes to the handler on the main thread. */
    private void graphGet(String path, String fields, final GraphRequest.Callback handler) {
        // The current access token is read when the request is built. Failures are logged once
        // here, so each handler only has to test for a null JSON object.
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), path, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getJSONObject() == null) {
                    NwLog.e(TAG, "Graph request failed: %s", response.toString());
                }
                handler.onCompleted(response);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", fields);
        // The fields parameter limits the answer to the listed fields.
        request.setParameters(parameters);
        request.executeAsync();
    }

    private static NwSocialUserData userOf(JSONObject user) {
        // A missing value becomes null instead of failing. For example, {"id":"5","name":"A"}
        // gives id "5", name "A" and a null avatar URL, gender and email. The avatar URL is read
        // from picture.data.url, and a missing picture or data gives null.
        JSONObject picture = user.optJSONObject("picture");
        String avatarUrl = picture == null || picture.optJSONObject("data") == null ? null : picture.optJSONObject("data").optString("url", null);
        return new NwSocialUserData(user.optString("id", null), user.optString("name", null), avatarUrl,
                user.optString("gender", null), user.optString("email", null));
    }

    /**
     * The player's details come with the avatar's bytes once it is downloaded, and with the
     * token for business. A failed Graph request gives the delegate null.
     */
    @Override
    public boolean fetchCurrentPlayerDetails() {
        // All of the following is asynchronous; true only means the Graph request was sent.
        if (!canCall("fetchCurrentPlayerDetails")) {
            return false;
        }
        graphGet("/me", "id,name,gender,email,picture,token_for_business", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject json = response.getJSONObject();
                if (json == null) {
                    nwSocialLibDelegate.fetchCurrentPlayerDetailsFinishedCallback(managerType, null);
                    return;
                }
                // me is the inherited field that onMyimageDownloadedFinishedCallback later
                // reports. It is replaced before the avatar download starts.
                me = userOf(json);
                me.setTokenForBusiness(json.optString("token_for_business", null));
                // No delegate call is made here. The player's details reach the game only from
                // onMyimageDownloadedFinishedCallback, after the avatar download.
                new ImageDownloader(NwFacebookSocialManager.this, true).downloadAvatars(me);
            }
        });
        return true;
    }

    @Override
    public boolean onMyimageDownloadedFinishedCallback() {
        nwSocialLibDelegate.fetchCurrentPlayerDetailsFinishedCallback(managerType, me);
        return true;
    }

    /**
     * The friends list needs the user_friends permission: when the token lacks it, it is asked
     * for first, and a refusal gives the delegate null.
     */
    @Override
    public boolean fetchCurrentPlayerFriendsList() {
        if (!canCall("fetchCurrentPlayerFriendsList")) {
            return false;
        }
        // With the permission already granted, the list loads at once and true is returned.
        // Otherwise the return is whether NwLoginLib accepted the permission request, and loading
        // waits for didReceivePermissions.
        if (AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")) {
            loadFriendsList();
            return true;
        }
        // OP_FRIENDS_LIST is handed back in didReceivePermissions, which is how that callback
        // knows the grant was for the friends list.
        return NwLoginLib.sharedInstance().requestReadPermissions(new ArrayList<String>(Arrays.asList("user_friends")), this, OP_FRIENDS_LIST);
    }

    @Override
    public void didReceivePermissions(ArrayList<String> grantedPermissions, int operationCode) {
        // Answers with any other operation code are ignored here.
        if (operationCode == OP_FRIENDS_LIST) {
            // The name is checked as well as null, so a grant that left out user_friends is
            // treated as a refusal.
            if (grantedPermissions != null && grantedPermissions.contains("user_friends")) {
                loadFriendsList();
            } else {
                NwLog.e(TAG, "fetchCurrentPlayerFriendsList: user_friends was not granted");
                nwSocialLibDelegate.fetchCurrentPlayerFriendsListCallback(managerType, null);
            }
        }
    }

    private void loadFriendsList() {
        graphGet("/me/friends", "id,name,picture", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // A failed request, or an answer without a data array, gives the delegate null. An
                // empty array gives an empty list, so the game can tell no friends from a failure.
                JSONArray data = response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data");
                ArrayList<NwSocialUserData> friends = null;
                if (data != null) {
                    friends = new ArrayList<NwSocialUserData>();
                    for (int i = 0; i < data.length(); i++) {
                        // Each friend's fields go through userOf, so missing values become null.
                        friends.add(userOf(data.optJSONObject(i)));
                    }
                }
                nwSocialLibDelegate.fetchCurrentPlayerFriendsListCallback(managerType, friends);
            }
        });
    }

    @Override
    public boolean loadAvatarsForPlayers(NwSocialUserData[] playersList) {
        if (!canCall("loadAvatarsForPlayers")) {
            return false;
        }
        // A null or empty list is refused before any download starts.
        if (playersList == null || playersList.length == 0) {
            NwLog.e(TAG, "loadAvatarsForPlayers: users list sent as param must have elements");
            return false;
        }
        new ImageDownloader(this).downloadAvatars(playersList);
        return true;
    }

    /**
     * The delegate's boolean is returned to the downloader unchanged.
     */
    @Override
    public boolean onFriendImageDownloadedFinishedCallback(ImageDownloaderProgress progress) {
        // A failed avatar is -1; -2 (onCompleteDownloadcallback) ends the download.
        return nwSocialLibDelegate.loadAvatarFinishedCallback(managerType, progress.getIndex(), progress.getImageContent());
    }

    @Override
    public void onCompleteDownloadcallback() {
        nwSocialLibDelegate.loadAvatarFinishedCallback(managerType, NwSocialLibConstants.NO_MORE_AVATARS_TO_DOWNLOAD, null);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Requests
    ////////////////////////////////////////////////////////////////////////////

    /** Shows the game request dialog; the deep link goes as the request's data. */
    @Override
    public boolean sendRequestToFriends(NwRequestToFriendsParams params) {
        if (!canCall("sendRequestToFriends")) {
            return false;
        }
        // deepLinkId is required because it becomes the request's data, which loadRequests later
        // hands back to the game as each notification's data.
        if (params == null || params.getDeepLinkId() == null) {
            NwLog.e(TAG, "inviteToDownload: params and params.deepLinkId must not be nil");
            return false;
        }
        // With no friend ids, setRecipients gets null instead of a list.
        final GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(params.getMessage())
                .setTitle(params.getTypeOfRequest())
                .setData(params.getDeepLinkId())
                .setRecipients(params.getFriendsIds() == null ? null : Arrays.asList(params.getFriendsIds()))
                .build();
        // runOnUiThread posts the dialog to the UI thread, so this returns before it appears. The
        // outcome arrives through the callback registered in the constructor.
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestDialog.show(content);
            }
        });
        return true;
    }

    /**
     * Loads the player's app requests and hands the game those whose ids are (keep) or are not
     * (!keep) in ids. A failed Graph request gives the delegate null and success false.
     */
    private void loadRequests(final List<String> ids, final boolean keep) {
        graphGet("/me/apprequests", "id,from,message,data", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject json = response.getJSONObject();
                // A failed request and an answer without a data array both end here with null and
                // success false.
                JSONArray data = json == null ? null : json.optJSONArray("data");
                if (data == null) {
                    nwSocialLibDelegate.notificationsReceivedCallback(managerType, null, false, false);
                    return;
                }
                ArrayList<NwNotificationData> requests = new ArrayList<NwNotificationData>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject request = data.optJSONObject(i);
                    // A request without a from object gets a null sender id and name.
                    JSONObject from = request.optJSONObject("from");
                    // This one comparison does both filters. Example: with ids ["1"] and requests
                    // 1 and 2, keep true reports only 1, and keep false reports only 2.
                    if (ids.contains(request.optString("id")) == keep) {
                        requests.add(new NwNotificationData(request.optString("id"), from == null ? null : from.optString("id", null),
                                from == null ? null : from.optString("name", null), request.optString("message", null), request.optString("data", null)));
                    }
                }
                // The second flag says whether Graph reported a further page. That page is not
                // fetched here.
                JSONObject paging = json.optJSONObject("paging");
                nwSocialLibDelegate.notificationsReceivedCallback(managerType, requests, paging != null && paging.has("next"), true);
            }
        });
    }

    @Override
    public boolean getNewRequests(String[] notificationIdToIgnore) {
        if (!canCall("getNewRequests")) {
            return false;
        }
        // A null ignore list becomes an empty one, so every request on the page is reported.
        loadRequests(notificationIdToIgnore == null ? new ArrayList<String>() : Arrays.asList(notificationIdToIgnore), false);
        return true;
    }

    /** A deep link from a request carries the request ids (comma separated) in its "request_ids" extra. */
    @Override
    public boolean handleDeepLink(Intent intent) {
        // A null intent, or one without request_ids, returns false before canCall runs, so nothing
        // is logged.
        String requestIds = intent == null ? null : intent.getStringExtra("request_ids");
        if (requestIds == null || !canCall("handleDeepLink")) {
            return false;
        }
        // Example: "11,22" gives ids "11" and "22", and only those requests are reported. Spaces
        // are not trimmed, so "11, 22" would look for " 22".
        loadRequests(Arrays.asList(requestIds.split(",")), true);
        return true;
    }

    @Override
    public boolean deleteNotification(final String notificationID) {
        // A null id returns false before canCall runs.
        if (notificationID == null || !canCall("deleteNotification")) {
            return false;
        }
        // The delete's outcome is only logged. The game gets no callback, and the true return only
        // means the request was sent.
        GraphRequest.newDeleteObjectRequest(AccessToken.getCurrentAccessToken(), notificationID, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                NwLog.d(TAG, "deleteNotification %s: %s", notificationID, response.toString());
            }
        }).executeAsync();
        return true;
    }
}
