/*
 * Drives the social library's Google manager inside a Robolectric activity and checks what reaches
 * the engine. Each test starts the host activity through GoogleTestHost and registers the Google
 * manager on the shared NwSocialLib. It then calls the library and reads the newest engine call of
 * a given name with last(), running idle() first where the result is expected to arrive later. The
 * tests cover a direct login, sign-in through a started screen answered with a result, a cancelled
 * sign-in, offline calls, calls the Google manager answers false to, and an ImageDownloader reused
 * after its callback ends a run. State shared between steps sits in statics such as
 * GoogleApiClient.account and the Engine call log.
 */
package com.vellafen.nwsociallib;

import static com.vellafen.nwloginlib.GoogleTestHost.answerStartedScreen;
import static com.vellafen.nwloginlib.GoogleTestHost.idle;
import static com.vellafen.nwloginlib.GoogleTestHost.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.norvitra.nwresults.NwResultsLibDelegateNative;
import com.norvitra.nwsocial.NwSocialLibDelegateNative;
import com.vellafen.nwloginlib.GoogleTestHost;
import com.vellafen.nwresultslib.NwResultsLib;
import com.vellafen.nwsociallib.Model.NwRequestToFriendsParams;
import com.vellafen.nwsociallib.Model.NwSocialUserData;
import com.vellafen.nwsociallib.NwSocialLibConstants.NwSocialManagerType;
import com.vellafen.nwsociallib.Utils.ImageDownloader;
import com.vellafen.nwsociallib.Utils.ImageDownloaderCompletionCallbacks;
import com.vellafen.nwsociallib.Utils.ImageDownloaderProgress;
import com.zenlelor.engine.Engine;
import com.zenlelor.namcoworks.main;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NwSocialLibTest {

	private static final NwSocialManagerType GOOGLE = NwSocialManagerType.NWSL_TYPE_GOOGLE;
	private ActivityController<main> controller;
	private NwSocialLib lib;

	@Before
	public void setUp() throws Exception {
		controller = GoogleTestHost.start();
		lib = NwSocialLib.getSharedInstance();
		// The manager is added only after GoogleTestHost.start(), and it is passed main.instance
		// as its activity.
		lib.addGooglePlusManager(NwSocialLibDelegateNative.sharedInstance(), main.instance, false);
	}

	@After
	public void tearDown() {
		// Takes the activity through pause, stop and destroy so the next test builds its own.
		controller.pause().stop().destroy();
	}

	@Test
	public void loginPlayerDetailsAndLogout() {
		assertTrue(lib.loginManager(GOOGLE, "app"));
		// The login callback is looked for only after idle(), because the test expects it to come
		// from work run there.
		idle();
		// last() gives the arguments of the newest call with that name: the manager type, the
		// success flag and 0 on this path.
		assertArrayEquals(new Object[]{GOOGLE, true, 0}, last("onLoggedInFinishedCallback"));
		assertTrue(lib.isManagerLoggedIn(GOOGLE));
		// The ID is the account's hashCode read as an unsigned 32-bit number: a hashCode of -1
		// masked with 0xffffffffL becomes 4294967295, so the string never starts with a minus
		// sign.
		assertEquals(Long.toString(GoogleTestHost.ACCOUNT.hashCode() & 0xffffffffL), lib.getGooglePlusID());
		assertTrue(lib.fetchCurrentPlayerDetails(GOOGLE));
		// Player details need no idle() call: the callback is already logged when the fetch
		// returns, and its second argument holds the user data.
		NwSocialUserData me = (NwSocialUserData) last("onGetCurrentPlayerDetailsFinishedCallback")[1];
		assertEquals("player", me.getName());
		assertTrue(lib.logoutManager(GOOGLE));
		// Logout only shows in isManagerLoggedIn after the queued work has run.
		idle();
		assertFalse(lib.isManagerLoggedIn(GOOGLE));
	}

	@Test
	public void callsTheGoogleManagerLacksAnswerFalse() {
		lib.loginManager(GOOGLE, "app");
		idle();
		// Clears the login callbacks so the final check sees only what the five calls below
		// produce.
		Engine.reset();
		NwSocialUserData[] friends = {new NwSocialUserData("f1", "F", "content://avatar/f1")};
		// Each of these five calls answers false for the Google manager, and none of them logs an
		// engine call even after idle().
		assertFalse(lib.fetchCurrentPlayerFriendsListFromManager(GOOGLE));
		assertFalse(lib.loadAvatarsFromManager(GOOGLE, friends));
		assertFalse(lib.sendRequestToFriendsForManager(GOOGLE, new NwRequestToFriendsParams("link", "invite", null, null)));
		assertFalse(lib.getNewRequestsForManager(GOOGLE, new String[0]));
		assertFalse(lib.deleteNotificationForManager(GOOGLE, "n1"));
		idle();
		assertTrue(Engine.calls().isEmpty());
	}

	@Test
	public void signInThroughTheAccountPickerEndsInTheLoginCallback() {
		// With no account set, login does not finish at once; the account is set only later, just
		// before the started screen is answered.
		GoogleApiClient.account = null;
		assertTrue(lib.loginManager(GOOGLE, "app"));
		idle();
		GoogleApiClient.account = GoogleTestHost.ACCOUNT; // picked by the user
		// answerStartedScreen answers the screen the library started and returns it; 9001 is the
		// request code the test expects for sign-in.
		assertEquals(9001, answerStartedScreen(Activity.RESULT_OK).requestCode);
		assertEquals(1, Engine.calls("onLoggedInFinishedCallback").size());
		assertArrayEquals(new Object[]{GOOGLE, true, 0}, last("onLoggedInFinishedCallback"));
	}

	@Test
	public void cancelledSignInReportsCancelledOnce() {
		// the results library passes sign-in results on as well
		NwResultsLib.getSharedInstance().addGooglePlayManager(NwResultsLibDelegateNative.sharedInstance(), main.instance, false);
		GoogleApiClient.account = null;
		assertTrue(lib.loginManager(GOOGLE, "app"));
		idle();
		answerStartedScreen(Activity.RESULT_CANCELED);
		// Even though the results library also takes the sign-in result, the social callback
		// arrives only once, with false and 1 in place of true and 0.
		assertEquals(1, Engine.calls("onLoggedInFinishedCallback").size());
		assertArrayEquals(new Object[]{GOOGLE, false, 1}, last("onLoggedInFinishedCallback"));
		assertFalse(lib.isManagerLoggedIn(GOOGLE));
	}

	@Test
	public void offlineCallsAnswerFalse() {
		ConnectivityManager connectivity = (ConnectivityManager) main.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, each call answers false at once and no login callback is logged
		// even after idle().
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(lib.loginManager(GOOGLE, "app"));
		assertFalse(lib.fetchCurrentPlayerDetails(GOOGLE));
		assertFalse(lib.logoutManager(GOOGLE));
		idle();
		assertTrue(Engine.calls("onLoggedInFinishedCallback").isEmpty());
	}

	@Test
	public void avatarDownloaderStoppedByItsCallbackDownloadsAgain() throws Exception {
		// The semaphore starts with no permits, so each tryAcquire waits until
		// onCompleteDownloadcallback releases one.
		final Semaphore completed = new Semaphore(0);
		ImageDownloader downloader = new ImageDownloader(new ImageDownloaderCompletionCallbacks() {
			// Returning false here is what the test treats as the callback stopping the
			// downloader; the second downloadAvatars call must still reach completion.
			public boolean onFriendImageDownloadedFinishedCallback(ImageDownloaderProgress friendImage) { return false; }
			public boolean onMyimageDownloadedFinishedCallback() { return true; }
			public void onCompleteDownloadcallback() { completed.release(); }
		});
		NwSocialUserData friend = new NwSocialUserData("f1", "F", null);
		downloader.downloadAvatars(friend);
		// The 5 second limit makes a download that never completes fail the test instead of
		// hanging it.
		assertTrue(completed.tryAcquire(5, TimeUnit.SECONDS));
		downloader.downloadAvatars(friend);
		assertTrue(completed.tryAcquire(5, TimeUnit.SECONDS));
	}
}
