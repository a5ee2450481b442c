/*
 * Robolectric tests of NwUtilityLib's sign-in and cloud save calls inside a running main activity.
 * GoogleTestHost starts the activity and supplies idle() to run the main looper, and
 * Games.Snapshots holds the saved games the library writes. Writes and reads finish later, so the
 * helpers poll until the saved bytes or the expected number of engine callbacks appear.
 */
package com.norvitra.nwutilitylib;

import static com.vellafen.nwloginlib.GoogleTestHost.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.norvitra.Utils.NwUtilityLibConstants.NW_UTILITY_ERROR_TYPE;
import com.norvitra.Utils.NwUtilityLibError;
import com.norvitra.nwresults.NwResultsLibDelegateNative;
import com.norvitra.nwsocial.NwSocialLibDelegateNative;
import com.vellafen.nwloginlib.GoogleTestHost;
import com.vellafen.nwloginlib.NwLoginLib;
import com.vellafen.nwresultslib.NwResultsLib;
import com.vellafen.nwsociallib.NwSocialLib;
import com.zenlelor.engine.Engine;
import com.zenlelor.namcoworks.main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NwGoogleCloudTest {

	private ActivityController<main> controller;
	private NwUtilityLib lib;

	@Before
	public void setUp() throws Exception {
		controller = GoogleTestHost.start();
		// Saved games are shared between tests, so they are cleared before each one.
		Games.Snapshots.reset();
		lib = NwUtilityLib.sharedInstance();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/**
	 * Uses the default charset; the texts here are plain ASCII.
	 */
	private static byte[] bytes(String text) {
		return text.getBytes();
	}

	private void signIn() {
		lib.signInToGoogle();
		// Runs the main looper so the sign-in finishes before the test goes on.
		idle();
	}

	/** The engine's calls of that name once n have come, the main looper running meanwhile. */
	private static List<Engine.Call> await(String name, int n) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds; on a timeout it returns the shorter list
		// and the caller's index or size check fails.
		for (int i = 0; i < 500 && Engine.calls(name).size() < n; i++) {
			idle();
			Thread.sleep(10);
		}
		return Engine.calls(name);
	}

	/** Waits until the service holds those bytes for that saved game. */
	private static void awaitSaved(String name, byte[] contents) throws InterruptedException {
		for (int i = 0; i < 500 && !Arrays.equals(contents, Games.Snapshots.savedContents(name)); i++) {
			idle();
			Thread.sleep(10);
		}
		// Asserting after the loop makes a timeout fail with the saved and expected bytes shown.
		assertArrayEquals(contents, Games.Snapshots.savedContents(name));
	}

	private void write(String name, byte[] contents) {
		// True only says the write was accepted; the saved game is written later, hence
		// awaitSaved.
		assertTrue(lib.WriteFileToCloud(name, contents, contents.length));
	}

	@Test
	public void signInSucceedsAndACancelledSignInIsAnError() {
		signIn();
		// A null argument means no error.
		assertArrayEquals(new Object[]{null}, Engine.calls("onSignInToGoogleCallback").get(0).args);

		// Disconnecting and clearing the account makes the next sign-in start an account screen.
		NwLoginLib.getGoogleApiClient().disconnect();
		GoogleApiClient.account = null;
		// the results and social libraries pass sign-in results on as well
		NwResultsLib.getSharedInstance().addGooglePlayManager(NwResultsLibDelegateNative.sharedInstance(), main.instance, false);
		NwSocialLib.getSharedInstance().addGooglePlusManager(NwSocialLibDelegateNative.sharedInstance(), main.instance, false);
		signIn();
		// The screen is cancelled; its scopes must include the app folder scope used for saved
		// games.
		String scopes = GoogleTestHost.answerStartedScreen(Activity.RESULT_CANCELED).intent.getStringExtra("scopes");
		assertTrue(scopes.contains(Drive.SCOPE_APPFOLDER.toString()));
		List<Engine.Call> calls = Engine.calls("onSignInToGoogleCallback");
		// Exactly two calls: the cancelled sign-in adds one callback of this name, not one per
		// library.
		assertEquals(2, calls.size());
		assertEquals(NW_UTILITY_ERROR_TYPE.NW_UTILITY_SERVER_FAILED_TO_PROCESS_REQUEST, ((NwUtilityLibError) calls.get(1).args[0]).type);
	}

	@Test
	public void writtenBytesAreStoredInTheSnapshot() throws Exception {
		signIn();
		write("slot1", bytes("level=3;coins=120"));
		awaitSaved("slot1", bytes("level=3;coins=120"));
	}

	@Test
	public void readGivesTheStoredBytesAndANameNeverWrittenEmptyData() throws Exception {
		signIn();
		write("slot1", bytes("level=3"));
		awaitSaved("slot1", bytes("level=3"));
		assertTrue(lib.ReadDataFromCloud("slot1"));
		// The callback gets the stored bytes and a null error.
		assertArrayEquals(new Object[]{bytes("level=3"), null}, await("onReadDataFromCloudCallback", 1).get(0).args);
		assertTrue(lib.ReadDataFromCloud("slot2"));
		// A name never written reads as an empty array, not as null or an error.
		assertArrayEquals(new Object[]{new byte[0], null}, await("onReadDataFromCloudCallback", 2).get(1).args);
	}

	@Test
	public void conflictsAreResolvedByKeepingTheNewerWithinThreeRounds() throws Exception {
		signIn();
		long now = System.currentTimeMillis();
		write("slot1", bytes("first"));
		awaitSaved("slot1", bytes("first"));
		// Two versions from other devices, one newer and one older than now, conflict with the
		// next write, which must still end up stored.
		Games.Snapshots.saveOnOtherDevice("slot1", bytes("tablet"), now + 1000);
		Games.Snapshots.saveOnOtherDevice("slot1", bytes("phone"), now - 1000);
		write("slot1", bytes("second"));
		awaitSaved("slot1", bytes("second"));

		// a third conflicting version needs a third round, whose result is not taken up: nothing is written
		Games.Snapshots.saveOnOtherDevice("slot1", bytes("newest"), now + 3000);
		Games.Snapshots.saveOnOtherDevice("slot1", bytes("older"), now + 2000);
		Games.Snapshots.saveOnOtherDevice("slot1", bytes("oldest"), now + 1500);
		write("slot1", bytes("third"));
		// The version saved at now plus 3000 ms, the newest, is what remains stored.
		awaitSaved("slot1", bytes("newest"));
		// After a pause the snapshot must still hold it, so "third" was never written over it.
		Thread.sleep(300);
		assertArrayEquals(bytes("newest"), Games.Snapshots.savedContents("slot1"));
	}

	@Test
	public void cloudCallsWhileSignedOutAreRefused() {
		// While signed out both calls return false, and running the looper brings no read
		// callback.
		assertFalse(lib.ReadDataFromCloud("slot1"));
		assertFalse(lib.WriteFileToCloud("slot1", bytes("x"), 1));
		idle();
		assertTrue(Engine.calls("onReadDataFromCloudCallback").isEmpty());
	}
}
