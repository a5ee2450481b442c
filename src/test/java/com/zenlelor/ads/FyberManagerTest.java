/*
 * Exercises the Fyber route through NMALib. Each test launches main, starts an ad, then plays back
 * the result of the ad screen main started for result, and reads engine events with
 * NMALibTest.eventsAfter. AdRequester.placements lists the placements that fill, and any other
 * placement fails with no fill. As the tests pair them, request code 11 belongs to the offer wall,
 * 12 to interstitials and 13 to rewarded videos. Coins are added to k.earnedCoins before a close
 * so the reward path has something to report.
 */
package com.zenlelor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.fyber.g.AdRequester;
import com.fyber.g.i;
import com.fyber.g.k;
import com.jirbo.adcolony.AdColony;
import com.zenlelor.engine.Engine;
import com.zenlelor.namcoworks.main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FyberManagerTest {

	private ActivityController<main> controller;

	@Before
	public void start() {
		// The engine log, AdColony's call log and the placement list are statics, so each is reset
		// before every test.
		Engine.reset();
		AdColony.calls.clear();
		AdRequester.placements.clear();
		AdRequester.placements.add("fyber-int");
		AdRequester.placements.add("fyber-rv");
		AdRequester.placements.add("fyber-wall");
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
	}

	private void launchMain() {
		controller = Robolectric.buildActivity(main.class).create().start().resume();
		// Runs the work main queued while starting before any ad is launched.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The ad screen main started for the request code closes with the result given. */
	private void close(int requestCode, Intent result) {
		// getNextStartedActivityForResult takes the oldest started-for-result intent not yet
		// taken, so each close must follow its own launch; the status travels in the result
		// intent, while the result code is always RESULT_OK.
		ShadowActivity screen = shadowOf(controller.get());
		ShadowActivity.IntentForResult started = screen.getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		screen.receiveResult(started.intent, Activity.RESULT_OK, result);
	}

	@Test
	public void adsAreShownAndTheirResultsReachTheEngine() {
		launchMain();
		assertTrue(NMALib.launchInterstitial("fyber-int"));
		assertEquals("[nativeOnAdDisplay[fyber-int, FYBER, INTERSTITIAL]]", NMALibTest.eventsAfter(0));
		close(12, new Intent().putExtra("AD_STATUS", com.fyber.ads.interstitials.a_2.ReasonUserClosedAd));
		assertEquals("[nativeOnAdDismiss[fyber-int, FYBER, NMA_DISMISS_STATUS_CLOSED, INTERSTITIAL]]", NMALibTest.eventsAfter(0));

		assertTrue(NMALib.launchRewardedVideo("fyber-rv"));
		assertEquals("[nativeOnAdDisplay[fyber-rv, FYBER, REWARDED_VIDEO]]", NMALibTest.eventsAfter(0));
		close(13, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED"));
		assertEquals("[nativeOnAdDismiss[fyber-rv, FYBER, NMA_DISMISS_STATUS_COMPLETED, REWARDED_VIDEO]]", NMALibTest.eventsAfter(0));
	}

	@Test
	public void anInterstitialEndedByAClickLeavesTheNextLaunchFree() {
		launchMain();
		assertTrue(NMALib.launchInterstitial("fyber-int"));
		NMALibTest.eventsAfter(0);
		// While the interstitial is on screen, the offer wall launch is refused.
		assertFalse(NMALib.launchOfferWall("fyber-wall"));
		// A click ends the ad with a clicked event rather than a dismiss, and the next launch is
		// still let through.
		close(12, new Intent().putExtra("AD_STATUS", com.fyber.ads.interstitials.a_2.ReasonUserClickedOnAd));
		assertEquals("[nativeOnAdClicked[fyber-int, FYBER, INTERSTITIAL]]", NMALibTest.eventsAfter(0));
		assertTrue(NMALib.launchOfferWall("fyber-wall"));
	}

	@Test
	public void coinsOfACompletedVideoReachTheEngine() {
		launchMain();
		assertTrue(NMALib.launchRewardedVideo("fyber-rv"));
		NMALibTest.eventsAfter(0);
		// The coins are added before the close, and the reward event shows up only after
		// PLAY_TIME_MS of looper time.
		k.earnedCoins += 10;
		close(13, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED"));
		assertEquals("[nativeOnAdDismiss[fyber-rv, FYBER, NMA_DISMISS_STATUS_COMPLETED, REWARDED_VIDEO], "
				+ "nativeOnRewardReceived[10.0, false]]", NMALibTest.eventsAfter(i.PLAY_TIME_MS));
	}

	@Test
	public void coinsEarnedInTheOfferWallReachTheEngineAfterItCloses() throws InterruptedException {
		launchMain();
		assertTrue(NMALib.launchOfferWall("fyber-wall"));
		assertEquals("[nativeOnAdDisplay[fyber-wall, FYBER, OFFER_WALL]]", NMALibTest.eventsAfter(0));
		k.earnedCoins += 40;
		// The offer wall closes with no result intent at all.
		close(11, null);
		assertEquals("[nativeOnAdDismiss[fyber-wall, FYBER, NMA_DISMISS_STATUS_CLOSED, OFFER_WALL]]", NMALibTest.eventsAfter(0));

		// The coins are polled 3 s after the wall closes.
		for (int n = 0; n < 100 && Engine.calls("nativeOnRewardReceived").isEmpty(); n++) {
			// Sleeps real time between looper runs and gives up after 100 rounds of 100 ms, about
			// 10 s; the wall's reward carries true where the video's carries false.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[nativeOnRewardReceived[40.0, true]]", NMALibTest.eventsAfter(0));
	}

	@Test
	public void noFillAndARequestErrorAreFailures() {
		launchMain();
		// The launch itself returns true even for an unknown placement; the no-fill failure comes
		// as an event.
		assertTrue(NMALib.launchOfferWall("unknown-wall"));
		assertEquals("[nativeOnAdFailure[unknown-wall, FYBER, NMA_FAILED_STATUS_NO_FILL, OFFER_WALL, ad not available]]", NMALibTest.eventsAfter(0));

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the same wall fails with a network error.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertTrue(NMALib.launchOfferWall("fyber-wall"));
		assertEquals("[nativeOnAdFailure[fyber-wall, FYBER, NMA_FAILED_STATUS_NETWORK_ERROR, OFFER_WALL, No connection to the server]]", NMALibTest.eventsAfter(0));
	}

	@Test
	public void aResultWithoutItsStatusIsAClose() {
		launchMain();
		assertTrue(NMALib.launchInterstitial("fyber-int"));
		NMALibTest.eventsAfter(0);
		// A result intent without its status extra counts as a close for both types, so a rewarded
		// video here ends as CLOSED, not COMPLETED.
		close(12, new Intent());
		assertEquals("[nativeOnAdDismiss[fyber-int, FYBER, NMA_DISMISS_STATUS_CLOSED, INTERSTITIAL]]", NMALibTest.eventsAfter(0));

		assertTrue(NMALib.launchRewardedVideo("fyber-rv"));
		NMALibTest.eventsAfter(0);
		close(13, new Intent());
		assertEquals("[nativeOnAdDismiss[fyber-rv, FYBER, NMA_DISMISS_STATUS_CLOSED, REWARDED_VIDEO]]", NMALibTest.eventsAfter(0));
	}

	@Test
	public void theUserIdSetBeforeInitStartsFyberAndAdColonyFollowsTheActivity() {
		// m_bInitialised is cleared so the coming activity start sets Fyber up again, with the
		// user ID set just before.
		FyberManager.getInstance().m_bInitialised = false;
		NMALib.initFyberUserId("player-7");
		launchMain();
		assertEquals("player-7", com.fyber.a_2.started.userId);

		// AdColony receives the pause and the resume in that order.
		controller.pause().resume();
		assertEquals("[pause, resume]", AdColony.calls.toString());
	}
}
