/*
 * Tests ad launching through NMALib across several networks inside a Robolectric main activity,
 * and provides eventsAfter, which the other ad tests use too. Each test seeds the statics that
 * decide which units fill for AdMob interstitials, MoPub interstitials and MoPub rewarded videos,
 * starts main, then calls NMALib. It then reads the engine events that follow once the main looper
 * clock is advanced. Covered are the order in which networks are tried, rewards, preloading,
 * bundled interstitials shown offline, lifecycle forwarding to MoPub, and the refusal of launches
 * while an ad shows or a cooldown runs.
 */
package com.zenlelor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.InterstitialAd;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideos;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class NMALibTest {

	private ActivityController<main> controller;

	@Before
	public void serveAds() {
		Engine.reset();
		MoPub.lifecycleCalls.clear();
		InterstitialAd.adUnits.clear();
		InterstitialAd.adUnits.add("admob-unit");
		MoPubInterstitial.adUnits.clear();
		MoPubInterstitial.adUnits.add("mopub-unit");
		MoPubRewardedVideos.rewards.clear();
		// mopub-rv pays 25, which reaches the engine as 25.0.
		MoPubRewardedVideos.rewards.put("mopub-rv", 25);
	}

	@After
	public void stop() {
		// The lifecycle test destroys the activity itself and sets the controller to null so it is
		// not destroyed twice.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private void start() {
		controller = Robolectric.buildActivity(main.class).create().start().resume();
		idle(0);
	}

	private static void idle(long ms) {
		// idleFor advances the main looper clock by ms and runs each task due by then; 0 runs only
		// what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The ad events the engine received once the time given has passed, then forgotten. */
	static String eventsAfter(long ms) {
		idle(ms);
		List<String> events = new ArrayList<String>();
		for (Engine.Call call : Engine.calls()) {
			// Only calls whose names start with nativeOn are kept, so other engine calls are left
			// out of the result.
			if (call.name.startsWith("nativeOn")) {
				events.add(call.toString());
			}
		}
		// The whole log is cleared, so eventsAfter(0) is also how tests throw away events they do
		// not check.
		Engine.reset();
		return events.toString();
	}

	@Test
	public void interstitialsShowThroughAdMobAndMoPubAndNoFillFails() {
		start();
		assertTrue(AdMobManager.getInstance().isInitialised());

		assertTrue(NMALib.launchInterstitial("admob-unit"));
		assertEquals("[nativeOnAdDisplay[admob-unit, ADMOB, INTERSTITIAL]]", eventsAfter(0));
		// The dismiss comes only after SHOW_TIME_MS of looper time.
		assertEquals("[nativeOnAdDismiss[admob-unit, ADMOB, NMA_DISMISS_STATUS_CLOSED, INTERSTITIAL]]", eventsAfter(InterstitialAd.SHOW_TIME_MS));

		// AdMob has no ad for it, so MoPub is tried next.
		assertTrue(NMALib.launchInterstitial("mopub-unit"));
		assertEquals("[nativeOnAdDisplay[mopub-unit, MOPUB, INTERSTITIAL], "
				+ "nativeOnAdDismiss[mopub-unit, MOPUB, NMA_DISMISS_STATUS_CLOSED, INTERSTITIAL]]", eventsAfter(MoPubInterstitial.SHOW_TIME_MS));

		// No network fills it: the last one tried, AerServ, reports the failure.
		assertTrue(NMALib.launchInterstitial("unknown-unit"));
		// The failure event comes from the last network tried, with an unknown-error status.
		assertEquals("[nativeOnAdFailure[unknown-unit, AERSERV, NMA_FAILED_STATUS_UNKNOWN_ERROR, INTERSTITIAL, No ad for PLC plc-placeholder]]", eventsAfter(0));
	}

	@Test
	public void rewardedVideoRewardReachesTheEngine() {
		start();
		assertTrue(NMALib.launchRewardedVideo("mopub-rv"));
		assertEquals("[nativeOnAdDisplay[mopub-rv, MOPUB, REWARDED_VIDEO]]", eventsAfter(0));
		assertEquals("[nativeOnAdDismiss[mopub-rv, MOPUB, NMA_DISMISS_STATUS_COMPLETED, REWARDED_VIDEO], "
				+ "nativeOnRewardReceived[25.0, false], "
				+ "nativeOnAdDismiss[mopub-rv, MOPUB, NMA_DISMISS_STATUS_CLOSED, REWARDED_VIDEO]]", eventsAfter(MoPubRewardedVideos.PLAY_TIME_MS));
	}

	@Test
	public void aFailureNamingAnotherAdTypeEndsTheLaunch() {
		start();
		// AerServ, the last one tried, reports its failure as an interstitial's.
		assertTrue(NMALib.launchRewardedVideo("unknown-rv"));
		// The engine still sees REWARDED_VIDEO, and the interstitial launched right after is
		// shown, so nothing of the failed launch is left pending.
		assertEquals("[nativeOnAdFailure[unknown-rv, AERSERV, NMA_FAILED_STATUS_UNKNOWN_ERROR, REWARDED_VIDEO, No ad for PLC plc-placeholder]]", eventsAfter(0));
		assertTrue(NMALib.launchInterstitial("mopub-unit"));
		assertEquals("[nativeOnAdDisplay[mopub-unit, MOPUB, INTERSTITIAL]]", eventsAfter(0));
	}

	@Test
	public void preloadedAdsAreReady() throws Exception {
		start();
		assertFalse(NMALib.hasInterstitial("mopub-unit"));
		assertTrue(NMALib.loadInterstitial("mopub-unit"));
		assertTrue(NMALib.loadRewardedVideo("mopub-rv"));
		// The loads finish once the looper has run, so both units only report ready after this.
		idle(0);
		assertTrue(NMALib.hasInterstitial("mopub-unit"));
		assertTrue(NMALib.hasRewardedVideo("mopub-rv"));
		assertFalse(NMALib.hasRewardedVideo("unknown-rv"));

		// Asked off the UI thread, the answer waits for the check run there.
		FutureTask<Boolean> offUiThread = new FutureTask<Boolean>(() -> NMALib.hasRewardedVideo("mopub-rv"));
		new Thread(offUiThread).start();
		// Running the main looper in this loop lets the check posted there complete; the future is
		// done only once it has.
		while (!offUiThread.isDone()) {
			idle(0);
		}
		assertTrue(offUiThread.get());
	}

	@Test
	public void offlineInterstitialsRotateTheBundledImages() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed before start so main comes up offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		start();

		Set<Drawable> round = new HashSet<Drawable>();
		// Six launches make two rounds of three.
		for (int i = 1; i <= 6; i++) {
			assertTrue(NMALib.launchInterstitial("pause-menu"));
			Intent intent = shadowOf(controller.get()).getNextStartedActivity();
			// Each launch starts LocalInterstitialActivity, which the test builds from the intent
			// main started.
			ActivityController<LocalInterstitialActivity> ad = Robolectric.buildActivity(LocalInterstitialActivity.class, intent).setup();
			ViewGroup content = ad.get().findViewById(android.R.id.content);
			ImageView image = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
			// Drawable keeps Object's equals, so the set counts distinct drawables.
			round.add(image.getBackground());
			// A bundled ad reports null where a network name would be.
			assertEquals("[nativeOnAdDisplay[pause-menu, null, INTERSTITIAL]]", eventsAfter(0));

			// A click on the image finishes the ad screen, and only then is the dismiss checked.
			image.performClick();
			assertTrue(ad.get().isFinishing());
			ad.pause().stop().destroy();
			assertEquals("[nativeOnAdDismiss[pause-menu, null, NMA_DISMISS_STATUS_CLOSED, INTERSTITIAL]]", eventsAfter(0));
			// Checked after the third and the sixth launch.
			if (i % 3 == 0) {
				// Each round of three shows each of the three images once.
				assertEquals(3, round.size());
				round.clear();
			}
		}
	}

	@Test
	public void lifecycleReachesTheManagersOnlyAfterInit() {
		controller = Robolectric.buildActivity(main.class).create().start().resume();
		controller.pause().resume();
		// Before the looper has run, pause and resume reach no manager.
		assertEquals("[]", MoPub.lifecycleCalls.toString());

		idle(0);
		// The restart shows up at MoPub as onStart, with no call of its own.
		controller.pause().stop().restart().resume();
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		// Set to null so stop() does not destroy the activity a second time.
		controller = null;
		assertEquals("[onPause, onStop, onStart, onResume, onBackPressed, onPause, onStop, onDestroy]", MoPub.lifecycleCalls.toString());
	}

	@Test
	public void launchesAreRefusedWhileAnAdIsOnScreenAndWithinTheCooldown() {
		start();
		// Turns the time checks on for this test.
		NMALib.setMinTimeChecksDisabled(false);
		assertTrue(NMALib.launchInterstitial("admob-unit"));
		idle(0);
		// While the AdMob interstitial shows, both kinds of launch are refused.
		assertFalse(NMALib.launchInterstitial("mopub-unit"));
		assertFalse(NMALib.launchRewardedVideo("mopub-rv"));
		assertEquals("[nativeOnAdDisplay[admob-unit, ADMOB, INTERSTITIAL], "
				+ "nativeOnAdDismiss[admob-unit, ADMOB, NMA_DISMISS_STATUS_CLOSED, INTERSTITIAL]]", eventsAfter(InterstitialAd.SHOW_TIME_MS));

		// The ad is closed, but the next interstitial waits for the cooldown.
		assertFalse(NMALib.launchInterstitial("mopub-unit"));
		// The interstitial cooldown does not stop a rewarded video.
		assertTrue(NMALib.launchRewardedVideo("mopub-rv"));
		eventsAfter(MoPubRewardedVideos.PLAY_TIME_MS);
		// With the checks turned off again, the cooldown no longer blocks the interstitial.
		NMALib.setMinTimeChecksDisabled(true);
		assertTrue(NMALib.launchInterstitial("mopub-unit"));
		assertEquals("[nativeOnAdDisplay[mopub-unit, MOPUB, INTERSTITIAL]]", eventsAfter(0));
	}
}
