package com.zenlelor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServVirtualCurrency;
import com.zenlelor.engine.Engine;
import com.zenlelor.namcoworks.main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AerServManagerTest {

	private ActivityController<main> controller;

	@After
	public void stop() {
		controller.pause().stop().destroy();
		AerServInterstitial.plcs.clear();
	}

	/** The ad events the engine received once the time given has passed, then forgotten. */
	private static String eventsAfter(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		List<String> events = new ArrayList<String>();
		for (Engine.Call call : Engine.calls()) {
			if (call.name.startsWith("nativeOn")) {
				events.add(call.toString());
			}
		}
		Engine.reset();
		return events.toString();
	}

	@Test
	public void itsPlcIsShownWhenPreloadedAndRewardsItsVideo() {
		controller = Robolectric.buildActivity(main.class).create().start().resume();
		eventsAfter(0);
		AerServInterstitial.plcs.put("plc-placeholder", null);
		assertTrue(NMALib.launchInterstitial("level-end"));
		assertEquals("[]", eventsAfter(0));
		assertEquals("[nativeOnAdDismiss[level-end, AERSERV, NMA_DISMISS_STATUS_CLOSED, INTERSTITIAL]]", eventsAfter(AerServInterstitial.SHOW_TIME_MS));

		AerServInterstitial.plcs.put("plc-placeholder", new AerServVirtualCurrency("gems", BigDecimal.valueOf(5)));
		assertTrue(NMALib.launchRewardedVideo("extra-life"));
		assertEquals("[nativeOnAdDismiss[extra-life, AERSERV, NMA_DISMISS_STATUS_COMPLETED, REWARDED_VIDEO], "
				+ "nativeOnRewardReceived[5.0, false], "
				+ "nativeOnAdDismiss[extra-life, AERSERV, NMA_DISMISS_STATUS_CLOSED, INTERSTITIAL]]", eventsAfter(AerServInterstitial.SHOW_TIME_MS));
	}
}
