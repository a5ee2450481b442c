// Part of the engine stand-in: NMALib's native methods, through which the ad events reach the game.
package com.zenlelor.engine;

import com.zenlelor.ads.NMALib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each ad event goes to Engine.record with its strings, or with the reward amount and offer-wall
 * flag. The shadow forwards nothing further.
 */
@Implements(NMALib.class)
public class ShadowNMALib {

	@Implementation
	protected static void nativeOnAdDisplay(String placement, String provider, String adType) {
		Engine.record("nativeOnAdDisplay", placement, provider, adType);
	}

	@Implementation
	protected static void nativeOnAdDismiss(String placement, String provider, String status, String adType) {
		Engine.record("nativeOnAdDismiss", placement, provider, status, adType);
	}

	@Implementation
	protected static void nativeOnAdFailure(String placement, String provider, String status, String adType, String message) {
		Engine.record("nativeOnAdFailure", placement, provider, status, adType, message);
	}

	@Implementation
	protected static void nativeOnAdClicked(String placement, String provider, String adType) {
		Engine.record("nativeOnAdClicked", placement, provider, adType);
	}

	@Implementation
	protected static void nativeOnRewardReceived(double amount, boolean bFromOfferWall) {
		Engine.record("nativeOnRewardReceived", amount, bFromOfferWall);
	}
}
