// Part of the engine stand-in: the native callbacks of the social library's delegate.
package com.zenlelor.engine;

import com.norvitra.nwsocial.NwSocialLibDelegateNative;
import com.vellafen.nwsociallib.Model.NwNotificationData;
import com.vellafen.nwsociallib.Model.NwSocialUserData;
import com.vellafen.nwsociallib.NwSocialLibConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each callback passes its manager type and data to Engine.record; only the avatar callback
 * returns an answer.
 */
@Implements(NwSocialLibDelegateNative.class)
public class ShadowNwSocialLibDelegateNative {

	/** The engine's answer to each avatar: whether to keep downloading the rest. */
	public static boolean keepLoadingAvatars = true;

	@Implementation
	protected void onLoggedInFinishedCallback(NwSocialLibConstants.NwSocialManagerType type, boolean success, int status) {
		Engine.record("onLoggedInFinishedCallback", type, success, status);
	}

	@Implementation
	protected void onGetCurrentPlayerDetailsFinishedCallback(NwSocialLibConstants.NwSocialManagerType type, NwSocialUserData data) {
		Engine.record("onGetCurrentPlayerDetailsFinishedCallback", type, data);
	}

	@Implementation
	protected void onGetCurrentPlayerFriendsListFinishedCallback(NwSocialLibConstants.NwSocialManagerType type, NwSocialUserData[] friends) {
		Engine.record("onGetCurrentPlayerFriendsListFinishedCallback", type, friends);
	}

	@Implementation
	protected boolean onLoadAvatarsFinishedCallback(NwSocialLibConstants.NwSocialManagerType type, int index, byte[] bytes) {
		Engine.record("onLoadAvatarsFinishedCallback", type, index, bytes);
		// This is the same answer for every type, index and byte array, and tests set it through
		// keepLoadingAvatars.
		return keepLoadingAvatars;
	}

	@Implementation
	protected void onRequestSentCallback(NwSocialLibConstants.NwSocialManagerType type, String requestId, boolean success) {
		Engine.record("onRequestSentCallback", type, requestId, success);
	}

	@Implementation
	protected void onNotificationReceived(NwSocialLibConstants.NwSocialManagerType type, NwNotificationData[] notifications, boolean hasMore, boolean fromCache) {
		Engine.record("onNotificationReceived", type, notifications, hasMore, fromCache);
	}
}
