package com.norvitra.nwsocial;

import com.vellafen.nwloginlib.NwLoginLibDelegate;
import com.vellafen.nwsociallib.Model.NwNotificationData;
import com.vellafen.nwsociallib.Model.NwSocialUserData;
import com.vellafen.nwsociallib.NwSocialLibConstants;
import com.vellafen.nwsociallib.NwSocialLibDelegate;

import java.util.ArrayList;

/**
 * Forwards social-library callbacks to native methods, turning ArrayList arguments into arrays,
 * since the native methods take arrays.
 */
public class NwSocialLibDelegateNative implements NwSocialLibDelegate {

    private static NwSocialLibDelegateNative mSharedInstance;

    private NwSocialLibDelegateNative() {

    }

    public static NwSocialLibDelegateNative sharedInstance() {
        if (null == mSharedInstance) {
            mSharedInstance = new NwSocialLibDelegateNative();
        }
        return mSharedInstance;
    }

    @Override
    public void nwSocialLogInFinishedCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, boolean success, NwLoginLibDelegate.NW_LOGIN_STATUS nw_login_status) {
        System.out.println("native nwSocialLogInFinishedCallback");
        // The login status crosses as its getValue() int, matching the native int parameter.
        onLoggedInFinishedCallback(nwSocialManagerType, success, nw_login_status.getValue());
    }

    @Override
    public void fetchCurrentPlayerDetailsFinishedCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, NwSocialUserData nwSocialUserData) {
        onGetCurrentPlayerDetailsFinishedCallback(nwSocialManagerType, nwSocialUserData);
    }

    @Override
    public void fetchCurrentPlayerFriendsListCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, ArrayList<NwSocialUserData> arrayList) {
        // The copy is sized to the list, so an empty list arrives as a zero-length array. A null
        // list stays null, so native code must handle both null and empty.
        if (arrayList != null) {
            NwSocialUserData[] userDatas = arrayList.toArray(new NwSocialUserData[arrayList.size()]);
            onGetCurrentPlayerFriendsListFinishedCallback(nwSocialManagerType, userDatas);
        } else {
            onGetCurrentPlayerFriendsListFinishedCallback(nwSocialManagerType, null);
        }
    }

    @Override
    public boolean loadAvatarFinishedCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, int i, byte[] bytes) {
        // The native method's boolean result goes straight back to the social library.
        return onLoadAvatarsFinishedCallback(nwSocialManagerType, i, bytes);
    }

    @Override
    public void requestSentCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, String s, boolean b) {
        onRequestSentCallback(nwSocialManagerType, s, b);
    }

    @Override
    public void notificationsReceivedCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, ArrayList<NwNotificationData>arrayList, boolean b, boolean b1) {
        // Same null and empty handling as the friends list; b and b1 arrive as hasMore and
        // fromCache.
        if (arrayList != null) {
            NwNotificationData[] notificationDatas = arrayList.toArray(new NwNotificationData[arrayList.size()]);
            onNotificationReceived(nwSocialManagerType, notificationDatas, b, b1);
        } else {
            onNotificationReceived(nwSocialManagerType, null, b, b1);
        }
    }

    /**
     * Implemented by the native library; a call before it is linked throws UnsatisfiedLinkError.
     */
    public native void onLoggedInFinishedCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, boolean success, int nw_login_status_value);
    public native void onGetCurrentPlayerDetailsFinishedCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, NwSocialUserData nwSocialUserData);
    public native void onGetCurrentPlayerFriendsListFinishedCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, NwSocialUserData friendData[]);
    public native boolean onLoadAvatarsFinishedCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, final int i, final byte[] bytes);
    public native void onRequestSentCallback(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, final String s, final boolean success);
    public native void onNotificationReceived(final NwSocialLibConstants.NwSocialManagerType nwSocialManagerType, final NwNotificationData array[], final boolean hasMore, final boolean fromCache);
}
