/*
 * Tests main's lifecycle hooks. It checks that startup sets the instance and GL view, initialises
 * the ad bridge and turns on network observation, and that destroying the activity turns
 * observation off. It also checks that connectivity broadcasts reach Engine and that FlurryManager
 * sends events only after initialisation and while resumed. Setup clears Engine, Flurry's sent
 * events and the network tracking flag, all of them static.
 */
package com.zenlelor.namcoworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.zenlelor.engine.Engine;
import com.zenlelor.network.NetworkObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private ActivityController<main> controller;

	@Before
	public void start() {
		Engine.reset();
		FlurryAgent.sentEvents.clear();
		main.m_bTrackNetworkChange = false;
		controller = Robolectric.buildActivity(main.class).create().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
	}

	@Test
	public void startsAndStopsWithItsHooks() {
		main activity = controller.get();
		assertSame(activity, main.instance);
		// The GL view is the first child of main's root layout.
		assertSame(activity.mGLView, activity.rl.getChildAt(0));
		assertTrue(AdManagerBridge.isInitialized());
		assertEquals("app-placeholder", AdManagerBridge.getSetting("Ad_AppID"));
		assertTrue(NetworkObserver.getNetworkCurrentStatus());

		controller.pause().stop().destroy();
		// After destroy the observer reports no network.
		assertFalse(NetworkObserver.getNetworkCurrentStatus());
		// A new activity is built so that teardown has one to pause and destroy.
		controller = Robolectric.buildActivity(main.class).create().start().resume();
	}

	@Test
	public void connectivityChangeReachesTheEngine() {
		// A broadcast without EXTRA_NO_CONNECTIVITY is reported as connected and sets the tracking
		// flag.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(true, Engine.calls("nativeNetworkStatusChanged").get(0).args[0]);
		assertTrue(main.m_bTrackNetworkChange);

		main.m_bTrackNetworkChange = false;
		// With EXTRA_NO_CONNECTIVITY set to true, the engine gets false, the flag stays false and
		// the ad bridge marks the network as unavailable.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, Engine.calls("nativeNetworkStatusChanged").get(1).args[0]);
		assertFalse(main.m_bTrackNetworkChange);
		assertFalse(AdManagerBridge.bIsNetworkAvailable);
	}

	@Test
	public void flurryEventsAreSentOnlyWhileInitedAndResumed() {
		// Events sent before initialisation or while paused are dropped, so only the parameterised
		// event and the timed one are recorded.
		FlurryManager.JLogEvent("before init");
		FlurryManager.JInitFlurry("flurry-key");
		FlurryManager.JLogEventWithParameters("level", "n", "3");
		controller.pause();
		FlurryManager.JLogEvent("while paused");
		controller.resume();
		FlurryManager.JLogTimedEvent("resumed");
		assertEquals("[level {n=3}, resumed (timed)]", FlurryAgent.sentEvents.toString());
	}
}
