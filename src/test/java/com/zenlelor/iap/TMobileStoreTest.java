/*
 * Robolectric tests that run TMobileIAPActivity against a CarrierBillingServer, reached by routing
 * the store's static HTTP client through it as a proxy. Setup registers a subscription and a full
 * game with name and price, initialises IAPManager and sets its static indexes and game id. It
 * also clears the start-game update flag, puts VerifyScreenActivity in its verify state, and
 * creates the store on main's root layout. Tests cover pricing, purchases that the server refuses
 * or accepts, and the verify screen's connect, retry and exit paths. Teardown puts the indexes
 * back to -1 and stops the server.
 */
package com.zenlelor.iap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenlelor.engine.CarrierBillingServer;
import com.zenlelor.engine.Engine;
import com.zenlelor.namcoworks.R;
import com.zenlelor.namcoworks.main;

import java.util.List;

import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TMobileStoreTest {

	static final String MRC = "tmo.subscription", FULL = "tmo.full_game";

	private ActivityController<main> controller;
	private CarrierBillingServer server;
	private TMobileIAPActivity store;

	@Before
	public void start() throws Exception {
		Engine.reset();
		controller = Robolectric.buildActivity(main.class).create().start().resume();
		server = new CarrierBillingServer();
		// Each product maps to its display name and its price string.
		server.products.put(MRC, new String[] { "Subscription", "2.99" });
		server.products.put(FULL, new String[] { "Full game", "9.99" });
		route(server);
		IAPManager.JInitialize(new String[] { MRC, FULL }, new String[] { "subscription", "full_game" }, new boolean[] { true, true });
		// These statics outlive a test, so each one is set here and the indexes are reset
		// afterwards.
		IAPManager.s_nMRCIAPIndex = 0;
		IAPManager.s_nFullGameIAPIndex = 1;
		IAPManager.s_nTMobileGameId = 7;
		IAPManager.m_bTMobileStartGameUpdate = false;
		VerifyScreenActivity.m_nState = VerifyScreenActivity.STATE_VERIFY;
		store = new TMobileIAPActivity();
		store.Initialize(controller.get());
		store.setMainLayout(controller.get().rl);
	}

	@After
	public void stop() {
		IAPManager.s_nMRCIAPIndex = IAPManager.s_nFullGameIAPIndex = IAPManager.s_nTMobileGameId = -1;
		server.stop();
		controller.pause().stop().destroy();
	}

	/** The device's network: the carrier's addresses lead to this server. */
	private static void route(CarrierBillingServer to) {
		// A fresh client replaces the static one, and its default proxy sends every request the
		// store makes to this server, whatever the host.
		TMobileIAPActivity.mHTTPClient = new DefaultHttpClient();
		TMobileIAPActivity.mHTTPClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, to.route());
	}

	private static Engine.Call last(String name) {
		List<Engine.Call> calls = Engine.calls(name);
		// Throws when the callback never ran, so a missing call fails the test.
		return calls.get(calls.size() - 1);
	}

	/** The next screen started, waiting for the one TMobileIAPActivity starts a second after startMrcScreen. */
	private static Intent nextVerifyScreen() throws InterruptedException {
		Intent next = null;
		// Polls up to 100 times with 50 ms sleeps, about five seconds, idling the main looper each
		// round so that posted activity starts take place.
		for (int i = 0; i < 100 && next == null; ++i, Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// Throws NullPointerException if no screen started within the polling time.
		assertEquals(VerifyScreenActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void pricingReachesTheEngine() {
		store.getAllTMobileInfo();
		shadowOf(Looper.getMainLooper()).idle();
		Engine.Call prices = last("nativeSetIAPPricesAndApplicationDesc");
		// Prices come in product order, subscription then full game, followed by the server's
		// description.
		assertArrayEquals(new String[] { "2.99", "9.99" }, (String[]) prices.args[0]);
		assertEquals(server.description, prices.args[1]);
		// Pricing leaves exactly one child view on main's root layout.
		assertEquals(1, controller.get().rl.getChildCount());
	}

	@Test
	public void purchaseFailsUnpaidAndSucceedsPaid() {
		// Pricing is fetched before buying.
		store.getPricingInfo();
		shadowOf(Looper.getMainLooper()).idle();
		store.MakeRequestPurchase(FULL);
		shadowOf(Looper.getMainLooper()).idle();
		// While the server is not paying, the purchase answers 1 and the engine receives the
		// failure text.
		assertArrayEquals(new Object[] { FULL, 1 }, last("nativePurchaseResponse").args);
		assertEquals("Payment not authorised", last("nativeSetPurchaseFailedText").args[0]);

		// Once the server pays, the same purchase answers 2 and the server records the product as
		// owned.
		server.paying = true;
		store.MakeRequestPurchase(FULL);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new Object[] { FULL, 2 }, last("nativePurchaseResponse").args);
		assertTrue(server.owned.contains(FULL));
	}

	@Test
	public void validationConnectsOrOffersRetryAndDemo() throws Exception {
		// With the server stopped, the first verification cannot connect.
		server.stop();
		store.startMrcScreen();
		ActivityController<VerifyScreenActivity> verify = Robolectric.buildActivity(VerifyScreenActivity.class, nextVerifyScreen()).create();
		// The network error is reported exactly once, and that screen finishes itself.
		assertEquals(1, Engine.calls("nativeCallIAPWithNetworkError").size());
		assertTrue(verify.get().isFinishing());
		verify.destroy();

		verify = Robolectric.buildActivity(VerifyScreenActivity.class, nextVerifyScreen()).create();
		// The next screen offers a retry, showing the retry text.
		assertEquals(VerifyScreenActivity.m_pRetryString, ((TextView) verify.get().findViewById(R.id.retry_text)).getText().toString());
		verify.get().findViewById(R.id.exit_button).performClick();
		// Exit answers the subscription with code 4 and still sets the start-game update flag.
		assertArrayEquals(new Object[] { MRC, 4 }, last("nativePurchaseResponse").args);
		assertTrue(IAPManager.m_bTMobileStartGameUpdate);

		IAPManager.m_bTMobileStartGameUpdate = false;
		// A new server that already owns the subscription replaces the stopped one before
		// retrying.
		server = new CarrierBillingServer();
		server.owned.add(MRC);
		route(server);
		verify.get().findViewById(R.id.retry_button).performClick();
		verify.destroy();
		verify = Robolectric.buildActivity(VerifyScreenActivity.class, nextVerifyScreen()).create();
		assertEquals(VerifyScreenActivity.m_pVerifyingString, ((TextView) verify.get().findViewById(R.id.mrc_connecting_text)).getText().toString());
		assertTrue(verify.get().isFinishing());
		assertTrue(IAPManager.m_bTMobileStartGameUpdate);
		// The response list still holds the earlier code 4, so the test only checks that a
		// subscription answer of 2 is among them.
		assertTrue(Engine.calls("nativePurchaseResponse").toString().contains("[" + MRC + ", 2]"));
		verify.destroy();
	}
}
