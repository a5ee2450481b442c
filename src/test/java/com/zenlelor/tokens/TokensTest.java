/*
 * Tests TokensBalanceWrapper and ReceiptVerifyWrapper against a local TokenServer. Each request is
 * answered later through either nativeProcessResponse or nativeRequestFailed, and ask() waits for
 * that answer. ANDROID_ID is set to a1b2c3 after startup, and the server keeps the wallet under
 * that id. The offline-token counter of the shadow is static and is reset before each test.
 */
package com.zenlelor.tokens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.provider.Settings;

import com.zenlelor.engine.Engine;
import com.zenlelor.engine.ShadowTokensBalanceWrapper;
import com.zenlelor.engine.TokenServer;
import com.zenlelor.namcoworks.main;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TokensTest {

	private ActivityController<main> controller;
	private TokenServer server;

	@Before
	public void start() throws Exception {
		Engine.reset();
		ShadowTokensBalanceWrapper.offlineTokensUsed = 0;
		server = TokenServer.start();
		controller = Robolectric.buildActivity(main.class).setup();
		Settings.Secure.putString(main.instance.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
		server.stop();
	}

	/** Makes the request and gives the engine's answer: the response, or "failed". */
	private static String ask(Runnable request) throws InterruptedException {
		// Counts the answers that already exist, so only one arriving after this request is taken.
		int before = answers().size();
		request.run();
		// Polls up to 1000 times with 10 ms sleeps, about ten seconds, before failing.
		for (int i = 0; i < 1000; i++) {
			List<Engine.Call> answers = answers();
			if (answers.size() > before) {
				Engine.Call answer = answers.get(before);
				return answer.name.equals("nativeRequestFailed") ? "failed" : (String) answer.args[0];
			}
			Thread.sleep(10);
		}
		fail("no answer reached the engine");
		return null;
	}

	private static List<Engine.Call> answers() {
		List<Engine.Call> answers = Engine.calls("nativeProcessResponse");
		answers.addAll(Engine.calls("nativeRequestFailed"));
		return answers;
	}

	@Test
	public void giftingWalletAndOfflineTokensKeepTheUsersWallet() throws Exception {
		// Requests 1 and 2 both report the starting balance of 10.
		assertEquals("{\"balance\":10}", ask(() -> TokensBalanceWrapper.JTokensBalanceDoRequest(1)));
		assertEquals("{\"balance\":10}", ask(() -> TokensBalanceWrapper.JTokensBalanceDoRequest(2)));
		ShadowTokensBalanceWrapper.offlineTokensUsed = 3;
		// With 3 offline tokens used, request 6 reports 10 - 3 = 7, and the server's wallet for
		// this device holds 7.
		assertEquals("{\"balance\":7}", ask(() -> TokensBalanceWrapper.JTokensBalanceDoRequest(6)));
		assertEquals(Integer.valueOf(7), server.wallets.get("a1b2c3"));
	}

	@Test
	public void onlyTheFirstLaunchOfAnInstallIsLaunchedFirstTime() {
		// Repeated checks within one launch stay true; after main is recreated, the check is
		// false.
		assertTrue(TokensBalanceWrapper.JCheckAppLaunchedFirstTime());
		assertTrue(TokensBalanceWrapper.JCheckAppLaunchedFirstTime());
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(main.class).setup();
		assertFalse(TokensBalanceWrapper.JCheckAppLaunchedFirstTime());
	}

	@Test
	public void receiptGoesAsItsHashAndTheOfferIsProcessed() throws Exception {
		server.offerTokens.put(12, 100);
		// Offer 12 is worth 100 tokens on the server.
		assertEquals("{\"balance\":100}", ask(() -> ReceiptVerifyWrapper.JReceiptVerifyDoRequest("offer_id=12&receipt=GPA.1234")));
		byte[] hash = MessageDigest.getInstance("SHA-256").digest("GPA.1234".getBytes("UTF-8"));
		String query = server.queries.get(0);
		// The receipt is sent as the SHA-256 of its text in 64 uppercase hex digits, padded with
		// zeros, followed by sandbox=false and a signature.
		assertTrue(query, query.contains("&offer_id=12&receipt=" + String.format("%064X", new BigInteger(1, hash)) + "&sandbox=false&sig="));
		// For offer 40, the amount is added instead: 100 + 25 = 125.
		assertEquals("{\"balance\":125}", ask(() -> ReceiptVerifyWrapper.JReceiptVerifyDoRequest("offer_id=40&receipt=GPA.5678&amount=25")));
	}

	@Test
	public void offerIdMayBeTheLastParameter() throws Exception {
		server.offerTokens.put(12, 100);
		assertEquals("{\"balance\":100}", ask(() -> ReceiptVerifyWrapper.JReceiptVerifyDoRequest("receipt=GPA.1&offer_id=12")));
		// With offer_id last the parsing still works: 100, then 100 + 5 = 105.
		assertEquals("{\"balance\":105}", ask(() -> ReceiptVerifyWrapper.JReceiptVerifyDoRequest("receipt=GPA.2&amount=5&offer_id=40")));
	}

	@Test
	public void serverDownFailsTheRequests() throws Exception {
		// With the server stopped, both kinds of request end in nativeRequestFailed.
		server.stop();
		assertEquals("failed", ask(() -> TokensBalanceWrapper.JTokensBalanceDoRequest(2)));
		assertEquals("failed", ask(() -> ReceiptVerifyWrapper.JReceiptVerifyDoRequest("offer_id=12&receipt=GPA.1")));
	}

	@Test
	public void rejectedSignatureFailsTheRequestAndLeavesTheWallet() throws Exception {
		// The server checks signatures with a different secret, so it rejects the request; one
		// query reached it and no wallet was created.
		server.secret = "another app's secret";
		assertEquals("failed", ask(() -> TokensBalanceWrapper.JTokensBalanceDoRequest(1)));
		assertEquals(1, server.queries.size());
		assertTrue(server.wallets.isEmpty());
	}
}
