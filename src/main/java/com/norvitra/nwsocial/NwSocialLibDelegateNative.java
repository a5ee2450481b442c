/*
 * Bridges callbacks from the social library into native methods through one lazily created shared
 * instance. Most overrides forward their arguments unchanged. Login turns its status enum into an
 * int. The friends and notification callbacks turn an ArrayList into a typed array, because the
 * native signatures take arrays, and pass null through when the list is null.
 * loadAvatarFinishedCallback is the one callback with a result: it hands the native boolean back
 * to the social library.
 */
package com.norvitra.nwsocial;

import com.vellafen.nwloginlib.NwLoginLibDelegate;
import com.vellafen.nwsociallib.Model.NwNotificationData;
import com.vellafen.nwsociallib.Model.NwSocialUserData;
import com.vellafen.nwsociallib.NwSocialLibConstants;
import com.vellafen.nwsociallib.NwSocialLibDelegate;

import java.util.ArrayList;

public class NwSocialLibDelegateNative implements NwSocialLibDelegate {

    /**
     * Single shared instance, created on the first sharedInstance call and kept for the life of
     * the process.
     */
    private static NwSocialLibDelegateNative mSharedInstance;

    /**
     * Private so that instances come only from sharedInstance.
     */
    private NwSocialLibDelegateNative() {

    }

    public static NwSocialLibDelegateNative sharedInstance() {
        // The first caller creates the object without locking; every later call returns that same
        // object.
        if (null == mSharedInstance) {
            mSharedInstance = new NwSocialLibDelegateNative();
        }
        return mSharedInstance;
    }

    @Override
    public void nwSocialLogInFinishedCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, boolean success, NwLoginLibDelegate.NW_LOGIN_STATUS nw_login_status) {
        // Writes a trace line to standard output before forwarding, so each login completion is
        // visible in the console.
        System.out.println("native nwSocialLogInFinishedCallback");
        // Native code takes an int status, so the enum is passed as getValue(); a null status
        // would throw NullPointerException here.
        onLoggedInFinishedCallback(nwSocialManagerType, success, nw_login_status.getValue());
    }

    @Override
    public void fetchCurrentPlayerDetailsFinishedCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, NwSocialUserData nwSocialUserData) {
        onGetCurrentPlayerDetailsFinishedCallback(nwSocialManagerType, nwSocialUserData);
    }

    @Override
    public void fetchCurrentPlayerFriendsListCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, ArrayList<NwSocialUserData> friendsList) {
        if (friendsList != null) {
            // toArray fills the presized array in list order, so three friends become an array of
            // length three, and an empty list becomes a zero-length array rather than null.
            NwSocialUserData[] userDatas = friendsList.toArray(new NwSocialUserData[friendsList.size()]);
            onGetCurrentPlayerFriendsListFinishedCallback(nwSocialManagerType, userDatas);
        } else {
            // A null list reaches native code as null, which keeps "no list" apart from "empty
            // list".
            onGetCurrentPlayerFriendsListFinishedCallback(nwSocialManagerType, null);
        }
    }

    @Override
    public boolean loadAvatarFinishedCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, int index, byte[] bytes) {
        // Whatever the native method returns is returned unchanged to the social library, so
        // native code decides that result.
        return onLoadAvatarsFinishedCallback(nwSocialManagerType, index, bytes);
    }

    @Override
    public void requestSentCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, String requestId, boolean success) {
        onRequestSentCallback(nwSocialManagerType, requestId, success);
    }

    @Override
    public void notificationsReceivedCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, ArrayList<NwNotificationData>requests, boolean hasMore, boolean success) {
        // Same null and empty handling as the friends list; success arrives as the native
        // fromCache.
        if (requests != null) {
            // Copies the notifications into a typed array in list order, because the native method
            // takes an array.
            NwNotificationData[] notificationDatas = requests.toArray(new NwNotificationData[requests.size()]);
            // hasMore is forwarded unchanged, so native code can decide whether to ask for another
            // page.
            onNotificationReceived(nwSocialManagerType, notificationDatas, hasMore, success);
        } else {
            onNotificationReceived(nwSocialManagerType, null, hasMore, success);
        }
    }

    public native void onLoggedInFinishedCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, boolean success, int nw_login_status_value);
    public native void onGetCurrentPlayerDetailsFinishedCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, NwSocialUserData nwSocialUserData);
    public native void onGetCurrentPlayerFriendsListFinishedCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, NwSocialUserData friendData[]);
    /**
     * The one native method here that returns a value; its result goes back through
     * loadAvatarFinishedCallback.
     */
    public native boolean onLoadAvatarsFinishedCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, final int index, final byte[] bytes);
    public native void onRequestSentCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, final String requestId, final boolean success);
    public native void onNotificationReceived(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, final NwNotificationData array[], final boolean hasMore, final boolean fromCache);
}
