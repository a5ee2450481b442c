/*
 * Tests the store in GamestickIAPActivity against GameStickDatabaseService, following each store
 * request with service.answerRequests() before its result is checked. start() lists two products
 * with the service, registers them with IAPManager, binds the store to the main activity and
 * answers its product query. Results are read from the newest engine call of each name. As the
 * tests pair them, the second argument of nativePurchaseResponse is 1 for a failed request and 2
 * for a success.
 */
package com.zenlelor.iap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;

import com.zenlelor.engine.Engine;
import com.zenlelor.engine.GameStickDatabaseService;
import com.zenlelor.namcoworks.main;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameStickStoreTest {

	/**
	 * The trailing numbers match the ids passed to service.sell, so owning "5" restores FULL.
	 */
	static final String FULL = "com.zenlelor.namcoworks.full_game.id5", COINS = "com.zenlelor.namcoworks.coins.id6";

	private ActivityController<main> controller;
	private GameStickDatabaseService service;
	private final GamestickIAPActivity store = new GamestickIAPActivity();

	@Before
	public void start() throws Exception {
		Engine.reset();
		service = new GameStickDatabaseService();
		controller = Robolectric.buildActivity(main.class).create().start().resume();
		service.sell(5, "Full game", 4.99, "GBP");
		service.sell(6, "Coins", 0.89, "GBP");
		// Product IDs, their short names and a flag for each, in matching order.
		IAPManager.JInitialize(new String[] { FULL, COINS }, new String[] { "full_game", "coins" }, new boolean[] { true, false });
		store.Initialize(controller.get());
		store.InitProductInfos();
		service.answerRequests();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
	}

	private static Engine.Call last(String name) {
		// Throws if no call of that name was logged, since get(-1) is out of range.
		List<Engine.Call> calls = Engine.calls(name);
		return calls.get(calls.size() - 1);
	}

	@Test
	public void itemListGivesPricesAndCurrency() {
		assertArrayEquals(new String[] { "Full game", "Coins" }, (String[]) last("nativeSetAllIAPProductDetails").args[3]);
		store.GetPricingInfo();
		assertArrayEquals(new String[] { "4.99", "0.89" }, (String[]) last("nativeSetIAPPricesAndApplicationDesc").args[0]);
		assertEquals("GBP", store.GetCurrency());
	}

	@Test
	public void purchaseFailsUnpaidAndSucceedsPaid() throws Exception {
		store.MakeRequestPurchase(COINS);
		service.answerRequests();
		// Without payment the purchase fails with an empty product ID.
		assertArrayEquals(new Object[] { "", 1 }, last("nativePurchaseResponse").args);

		service.paying = true;
		store.MakeRequestPurchase(COINS);
		service.answerRequests();
		assertArrayEquals(new Object[] { COINS, 2 }, last("nativePurchaseResponse").args);
	}

	@Test
	public void restoreReportsOwnedItems() throws Exception {
		// The service holds owned items by the id string given to sell.
		service.owned.add("5");
		store.restoreDatabase();
		service.answerRequests();
		assertArrayEquals(new Object[] { FULL, 2 }, last("nativePurchaseResponse").args);
		assertEquals(FULL, last("nativeRestoreTransactionCallback").args[0]);
	}

	@Test
	public void requestsGoToTheConsoleServiceAlone() throws Exception {
		ComponentName other = new ComponentName("com.other.app", "com.other.app.RequestService");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(other);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(other,
				new IntentFilter("com.priberio.gamestick.databaseinterfaceservice.DATABASE_REQUEST_INTENT"));
		service.paying = true;
		store.MakeRequestPurchase(COINS);
		service.answerRequests();
		assertArrayEquals(new Object[] { COINS, 2 }, last("nativePurchaseResponse").args);
	}

	@Test
	public void emptyAnswerFilesFailTheRequestsAndTheStoreGoesOn() throws Exception {
		// An empty answer makes both queued requests fail, so the purchase reports 1 even though
		// paying is on.
		service.brokenAnswer = "";
		service.paying = true;
		store.restoreDatabase();
		store.MakeRequestPurchase(COINS);
		service.answerRequests();
		assertArrayEquals(new Object[] { COINS, 1 }, last("nativePurchaseResponse").args);
		service.brokenAnswer = null;
		store.MakeRequestPurchase(COINS);
		service.answerRequests();
		// Once the answers are normal again, the same store completes a purchase.
		assertArrayEquals(new Object[] { COINS, 2 }, last("nativePurchaseResponse").args);
	}
}
