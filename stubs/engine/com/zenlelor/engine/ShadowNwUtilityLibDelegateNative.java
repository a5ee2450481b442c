// Part of the engine stand-in: the native callbacks of the utility library's delegate.
package com.zenlelor.engine;

import com.norvitra.Utils.NwUtilityLibError;
import com.norvitra.nwutility.NwUtilityLibDelegateNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Gift, force-update, cloud-read and sign-in results, each with its NwUtilityLibError, go only to
 * Engine.record.
 */
@Implements(NwUtilityLibDelegateNative.class)
public class ShadowNwUtilityLibDelegateNative {

	@Implementation
	protected void onCheckGiftAvailableCallback(boolean hasGift, int prevGifts, int secLeft, NwUtilityLibError error) {
		Engine.record("onCheckGiftAvailableCallback", hasGift, prevGifts, secLeft, error);
	}

	@Implementation
	protected void onCheckForceUpdateCallback(boolean mandatory, String version, String link, String text, NwUtilityLibError error) {
		Engine.record("onCheckForceUpdateCallback", mandatory, version, link, text, error);
	}

	@Implementation
	protected void onReadDataFromCloudCallback(byte[] data, NwUtilityLibError error) {
		Engine.record("onReadDataFromCloudCallback", data, error);
	}

	@Implementation
	protected void onSignInToGoogleCallback(NwUtilityLibError error) {
		Engine.record("onSignInToGoogleCallback", error);
	}
}
