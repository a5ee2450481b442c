/*
 * Checks that NMALib routes an interstitial and a rewarded video to AerServ once its placement is
 * preloaded in AerServInterstitial.plcs, reading engine events through NMALibTest.eventsAfter. A
 * null value in the map gives a plain close, while a virtual currency gives a reward; stop()
 * clears the map after each test.
 */
package com.zenlelor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServVirtualCurrency;
import com.zenlelor.namcoworks.main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class AerServManagerTest {

	private ActivityController<main> controller;

	@After
	public void stop() {
		controller.pause().stop().destroy();
		AerServInterstitial.plcs.clear();
	}

	@Test
	public void itsPlcIsShownWhenPreloadedAndRewardsItsVideo() {
		controller = Robolectric.buildActivity(main.class).create().start().resume();
		// Drains the events from activity start-up so the first check sees only the launch.
		NMALibTest.eventsAfter(0);
		AerServInterstitial.plcs.put("plc-placeholder", null);
		assertTrue(NMALib.launchInterstitial("level-end"));
		// Nothing arrives until SHOW_TIME_MS of looper time has passed.
		assertEquals("[]", NMALibTest.eventsAfter(0));
		assertEquals("[nativeOnAdDismiss[level-end, AERSERV, NMA_DISMISS_STATUS_CLOSED, INTERSTITIAL]]", NMALibTest.eventsAfter(AerServInterstitial.SHOW_TIME_MS));

		AerServInterstitial.plcs.put("plc-placeholder", new AerServVirtualCurrency("gems", BigDecimal.valueOf(5)));
		assertTrue(NMALib.launchRewardedVideo("extra-life"));
		// The rewarded launch gives three events in order: a completed dismiss, the reward of 5
		// shown as 5.0, then a closed dismiss carrying the INTERSTITIAL type.
		assertEquals("[nativeOnAdDismiss[extra-life, AERSERV, NMA_DISMISS_STATUS_COMPLETED, REWARDED_VIDEO], "
				+ "nativeOnRewardReceived[5.0, false], "
				+ "nativeOnAdDismiss[extra-life, AERSERV, NMA_DISMISS_STATUS_CLOSED, INTERSTITIAL]]", NMALibTest.eventsAfter(AerServInterstitial.SHOW_TIME_MS));
	}
}
