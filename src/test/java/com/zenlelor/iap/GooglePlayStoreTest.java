/*
 * Robolectric tests that drive IAPManager against an InAppBillingService fake, which answers any
 * bind to the vending package's billing component, and check the native callbacks recorded by
 * Engine. Before each test, Engine, the fake and GoogleIAPActivity_v3's pending consumption list
 * are emptied, and two EUR products are registered. Then main is created and resumed, and
 * IAPManager is initialised with both SKUs, their short names and one flag per product. Purchases
 * go through buy(), which plays the fake buy screen and hands its result to main's
 * onActivityResult. keys() decides whether the store's signatures check out against the app's key.
 */
package com.zenlelor.iap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.zenlelor.engine.Engine;
import com.zenlelor.namcoworks.main;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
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
public class GooglePlayStoreTest {

	static final String FULL = "com.zenlelor.namcoworks.full_game", COINS = "com.zenlelor.namcoworks.coins";

	private ActivityController<main> controller;

	@Before
	public void start() {
		// Engine, the fake and the pending list are static, so without these resets calls and
		// items from an earlier test would be counted here.
		Engine.reset();
		InAppBillingService.reset();
		GoogleIAPActivity_v3.m_ToBeConsumedItems.clear();
		// Prices are given in millionths: 5490000 shows up as "5.49" and 1090000 as "1.09" once
		// the store has been asked.
		InAppBillingService.addProduct(FULL, 5490000, "EUR");
		InAppBillingService.addProduct(COINS, 1090000, "EUR");
		// Any bindService to this component receives the fake's binder; a test can clear it again
		// to make binding fail.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", InAppBillingService.class.getName()),
				Robolectric.setupService(InAppBillingService.class).onBind(null));
		controller = Robolectric.buildActivity(main.class).create().start().resume();
		init();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
	}

	private static void init() {
		// The three arrays are parallel: index 0 describes FULL and index 1 describes COINS.
		IAPManager.JInitialize(new String[] { FULL, COINS }, new String[] { "full_game", "coins" }, new boolean[] { true, false });
	}

	private static void idle() {
		// Billing answers arrive as tasks posted to the main looper, so they only reach Engine
		// once this has run them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Engine.Call last(String name) {
		List<Engine.Call> calls = Engine.calls(name);
		// Returns null when the callback never ran, so a test can assert that a receipt was never
		// sent.
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}

	private static int lastResponse() {
		// args[1] is the response code; this throws if no purchase response has been recorded yet.
		return (Integer) last("nativePurchaseResponse").args[1];
	}

	/** Google Play signs with the private key, the app checks with the public key. */
	private static void keys(KeyPair store, KeyPair app) {
		// The fake signs each receipt with this private key.
		InAppBillingService.signingKey = store.getPrivate();
		// The key is stored Base64 with no line breaks under GOOGLE_PUBLIC_KEY; passing two
		// different pairs makes every signature check fail.
		AppConfig.s_Settings.put("GOOGLE_PUBLIC_KEY", Base64.encodeToString(app.getPublic().getEncoded(), Base64.NO_WRAP));
	}

	private static KeyPair keyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	/** The engine buys; Google Play's buy screen answers, and main hands its result on. */
	private void buy(String sku, String payload) {
		IAPManager.JMakeRequestPurchase(sku, payload);
		idle();
		// The buy screen intent is the one the app started for the purchase; when no screen was
		// started, nothing is answered.
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (screen != null) {
			// Creating BuyScreen with that intent runs its onCreate, which sets the result code
			// and intent that are read below.
			ActivityController<InAppBillingService.BuyScreen> buy = Robolectric.buildActivity(InAppBillingService.BuyScreen.class, screen).create();
			// The result is handed to main with request code 0, as if Android had returned from
			// the buy screen.
			shadowOf(controller.get()).callOnActivityResult(0, shadowOf(buy.get()).getResultCode(), shadowOf(buy.get()).getResultIntent());
			buy.destroy();
			idle();
		}
	}

	@Test
	public void productDetailsPricesAndCurrency() {
		// Before the store has been asked, the details carry 4.99 and 0.99 and the currency is
		// USD, not the registered EUR prices.
		IAPManager.JGetProductsDetails();
		Engine.Call details = last("nativeSetAllIAPProductDetails");
		assertArrayEquals(new String[] { FULL, COINS }, (String[]) details.args[0]);
		assertArrayEquals(new String[] { "4.99", "0.99" }, (String[]) details.args[2]);
		assertArrayEquals(new String[] { "Full game", "Coins" }, (String[]) details.args[3]);
		assertEquals("USD", IAPManager.JGetCurrency());

		// Checking product state asks the store; after idling, currency and prices come from the
		// fake, and success is reported exactly once.
		IAPManager.JCheckProductsState();
		idle();
		assertEquals("EUR", last("nativeSetCurrencyCallback").args[0]);
		assertArrayEquals(new String[] { "5.49", "1.09" }, (String[]) last("nativeSetPricesCallback").args[0]);
		assertEquals(1, Engine.calls("nativeCheckProductsStateSuccesCallback").size());
		assertEquals("EUR", IAPManager.JGetCurrency());
		IAPManager.JGetProductsDetails();
		// Later detail requests go through nativeSetIAPPricesAndApplicationDesc and carry the
		// store prices.
		assertArrayEquals(new String[] { "5.49", "1.09" }, (String[]) last("nativeSetIAPPricesAndApplicationDesc").args[0]);
	}

	@Test
	public void checkProductsStateFailsWithoutBillingService() {
		// With the binding removed, the state check reports false and no prices reach the engine.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null, null);
		IAPManager.JCheckProductsState();
		idle();
		assertEquals(false, last("nativeCheckProductsStateFailedCallback").args[0]);
		assertTrue(Engine.calls("nativeSetPricesCallback").isEmpty());
	}

	@Test
	public void paidPurchaseSendsReceiptAndSignature() throws Exception {
		KeyPair keys = keyPair();
		// The same pair on both sides, so the app accepts the store's signature.
		keys(keys, keys);
		buy(FULL, "p1");
		Engine.Call receipt = last("nativePurchaseReceiptCallback");
		// The receipt callback carries the purchase JSON, which holds the payload given to buy,
		// then the SKU, then a Base64 signature.
		assertTrue(((String) receipt.args[0]).contains("\"developerPayload\":\"p1\""));
		assertEquals(FULL, receipt.args[1]);
		// The signature is SHA1withRSA over the UTF-8 bytes of that JSON, so it verifies with the
		// store's public key.
		Signature check = Signature.getInstance("SHA1withRSA");
		check.initVerify(keys.getPublic());
		check.update(((String) receipt.args[0]).getBytes("UTF-8"));
		assertTrue(check.verify(Base64.decode((String) receipt.args[2], Base64.DEFAULT)));
		assertEquals(FULL, last("nativePurchaseResponse").args[0]);
		assertEquals(2, lastResponse());
	}

	@Test
	public void purchaseErrorCodes() throws Exception {
		buy(COINS, "p1");
		// With no keys set up in this test, the first purchase answers 0.
		assertEquals(0, lastResponse());

		keys(keyPair(), keyPair());
		buy(COINS, "p2");
		// With mismatched keys, the purchase answers 6 and no receipt is passed on.
		assertEquals(6, lastResponse());
		assertEquals(null, last("nativePurchaseReceiptCallback"));

		buy(COINS, "p3");
		// A further COINS purchase under the same keys answers 9 and asks the engine once to force
		// a restore.
		assertEquals(9, lastResponse());
		assertEquals(1, Engine.calls("nativeForceRestorePurchases").size());
	}

	@Test
	public void missingPublicKeyRefusesPurchasesAndLicence() throws Exception {
		InAppBillingService.signingKey = keyPair().getPrivate();
		// A signing key but no public key: purchases answer 6 as with mismatched keys, and the
		// licence check reports sandbox.
		AppConfig.s_Settings.remove("GOOGLE_PUBLIC_KEY");
		buy(FULL, "p1");
		assertEquals(6, lastResponse());
		IAPManager.JIsApplicationInSandbox();
		assertEquals(true, last("nativeIsApplicationInSandboxCallback").args[0]);
	}

	@Test
	public void restoreSendsReceiptsToTheEngine() throws Exception {
		KeyPair keys = keyPair();
		keys(keys, keys);
		buy(FULL, "p1");
		// Restoring after a verified purchase reports FULL with code 7 and sends the engine the
		// same receipt JSON in the restore array.
		IAPManager.JRestorePurchases();
		idle();
		assertEquals(FULL, last("nativePurchaseResponse").args[0]);
		assertEquals(7, lastResponse());
		Engine.Call receipts = last("nativeRestoreReceiptsCallback");
		assertEquals(last("nativePurchaseReceiptCallback").args[0], ((String[]) receipts.args[0])[0]);
		// Pending developer-payload transactions are flushed once per restore.
		assertEquals(1, Engine.calls("nativeFlushDevPayloadTransactions").size());
	}

	@Test
	public void offlineRestoreUsesSavedStateAndALaterRestoreStillRuns() {
		// The saved state lives in the IAP_GOOGLE_V3 preferences, keyed by SKU.
		RuntimeEnvironment.getApplication().getSharedPreferences("IAP_GOOGLE_V3", Context.MODE_PRIVATE).edit().putInt(FULL, 1).commit();
		// Initialising again after writing the preference lets IAPManager pick up the saved FULL
		// entry.
		init();
		ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Null network info for both mobile and Wi-Fi leaves the device offline.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// Offline, the restore answers straight away from saved state, with no looper idle, as
		// code 7 for FULL.
		IAPManager.JRestorePurchases();
		assertEquals(7, lastResponse());
		assertEquals(FULL, last("nativeRestoreTransactionCallback").args[0]);

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Once the network info is back, a restore goes through the store and delivers its
		// receipts exactly once.
		IAPManager.JRestorePurchases();
		idle();
		assertEquals(1, Engine.calls("nativeRestoreReceiptsCallback").size());
	}

	@Test
	public void platformPurchaseCallbackConsumesTheCachedPurchase() throws Exception {
		KeyPair keys = keyPair();
		keys(keys, keys);
		buy(COINS, "p1");
		// The platform callback with the purchase's payload consumes the cached purchase and tells
		// the engine to delete that payload.
		IAPManager.JPlatformPurchaseCallback("p1");
		idle();
		assertEquals("p1", last("nativeDeleteDevPayload").args[0]);
		buy(COINS, "p2");
		// After consumption, buying COINS again answers 2 as the first purchase did.
		assertEquals(2, lastResponse());
	}

	@Test
	public void validatingPayloadsResumesOrDeletesThem() throws Exception {
		KeyPair keys = keyPair();
		keys(keys, keys);
		buy(COINS, "p1");
		// Clearing Engine leaves only the validation's calls to be checked.
		Engine.reset();
		// Payloads and game strings are paired by index; p1 matches the cached COINS purchase and
		// p2 matches nothing.
		IAPManager.JValidateTransactionsForPayloads(new String[] { "p1", "p2" }, new String[] { "game1", "game2" });
		idle();
		// A matched payload resumes the purchase with SKU, payload and game string, then sends its
		// receipt and code 2.
		assertArrayEquals(new Object[] { COINS, "p1", "game1" }, last("nativePayloadResumeBuyProduct").args);
		assertEquals(COINS, last("nativePurchaseReceiptCallback").args[1]);
		assertEquals(2, lastResponse());
		assertEquals("p2", last("nativeDeleteDevPayload").args[0]);
		// Only the unmatched payload p2 is deleted, exactly once.
		assertEquals(1, Engine.calls("nativeDeleteDevPayload").size());
	}

	@Test
	public void sandboxCheckReportsNotLicensed() {
		// With no setup beyond start, the licence check reports sandbox.
		IAPManager.JIsApplicationInSandbox();
		assertEquals(true, last("nativeIsApplicationInSandboxCallback").args[0]);
	}
}
