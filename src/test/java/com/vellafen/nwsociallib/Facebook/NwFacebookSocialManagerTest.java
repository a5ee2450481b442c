/*
 * Robolectric tests of the Facebook social manager against the fake graph and login screens from
 * FacebookTestHost. setUp starts the host and adds the manager, and tearDown hands the controller
 * back to FacebookTestHost.stop. Login and the request dialog are screens, finished with
 * answer(resultCode, intent). Graph results come back through await(name, count), which waits for
 * the named callback and returns its arguments. The logIn() helper signs in with an OK result and
 * is the first step of most tests.
 */
package com.vellafen.nwsociallib.Facebook;

import static com.vellafen.nwloginlib.FacebookTestHost.await;
import static com.vellafen.nwloginlib.FacebookTestHost.graph;
import static com.vellafen.nwloginlib.GoogleTestHost.answer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.facebook.GraphRequest;
import com.norvitra.nwsocial.NwSocialLibDelegateNative;
import com.vellafen.nwloginlib.FacebookTestHost;
import com.vellafen.nwsociallib.Model.NwNotificationData;
import com.vellafen.nwsociallib.Model.NwRequestToFriendsParams;
import com.vellafen.nwsociallib.Model.NwSocialUserData;
import com.vellafen.nwsociallib.NwSocialLib;
import com.vellafen.nwsociallib.NwSocialLibConstants.NwSocialManagerType;
import com.zenlelor.engine.Engine;
import com.zenlelor.namcoworks.main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NwFacebookSocialManagerTest {

	private static final NwSocialManagerType FB = NwSocialManagerType.NWSL_TYPE_FACEBOOK;
	private ActivityController<main> controller;
	private NwSocialLib lib;

	@Before
	public void setUp() throws Exception {
		controller = FacebookTestHost.start();
		lib = NwSocialLib.getSharedInstance();
		lib.addFacebookManager(NwSocialLibDelegateNative.sharedInstance(), main.instance, false);
	}

	@After
	public void tearDown() {
		FacebookTestHost.stop(controller);
	}

	private void logIn() {
		lib.loginManager(FB, "app-id");
		answer(Activity.RESULT_OK, new Intent());
	}

	@Test
	public void loginAndLogout() {
		assertFalse(lib.isManagerLoggedIn(FB));
		assertTrue(lib.loginManager(FB, "app-id"));
		ShadowActivity.IntentForResult screen = answer(Activity.RESULT_OK, new Intent());
		// The login screen asks for exactly public_profile and user_friends, in that order.
		assertEquals(Arrays.asList("public_profile", "user_friends"), screen.intent.getStringArrayListExtra("permissions"));
		// A successful login reports {FB, true, 0}, and it reports once only.
		assertArrayEquals(new Object[]{FB, true, 0}, Engine.calls("onLoggedInFinishedCallback").get(0).args);
		assertEquals(1, Engine.calls("onLoggedInFinishedCallback").size());
		assertTrue(lib.isManagerLoggedIn(FB));
		assertTrue(lib.logoutManager(FB));
		assertFalse(lib.isManagerLoggedIn(FB));
	}

	@Test
	public void cancelledLogin() {
		assertTrue(lib.loginManager(FB, "app-id"));
		answer(Activity.RESULT_CANCELED, new Intent());
		// A cancelled login reports {FB, false, 1} and leaves the manager signed out.
		assertArrayEquals(new Object[]{FB, false, 1}, Engine.calls("onLoggedInFinishedCallback").get(0).args);
		assertFalse(lib.isManagerLoggedIn(FB));
	}

	@Test
	public void playerDetailsWithAvatarAndTokenForBusiness() throws Exception {
		logIn();
		assertTrue(lib.fetchCurrentPlayerDetails(FB));
		NwSocialUserData me = (NwSocialUserData) await("onGetCurrentPlayerDetailsFinishedCallback", 1)[1];
		assertEquals("u1 Ann female ann@localhost", me.getUserId() + " " + me.getName() + " " + me.getGender() + " " + me.getMail());
		// The fake graph derives this token from the hashCode of "business:u1", shown in hex.
		assertEquals(Integer.toHexString("business:u1".hashCode()), me.getTokenForBusiness());
		// The avatar bytes carry a PNG signature, where bytes 1 to 3 spell "PNG".
		assertEquals("PNG", new String(me.getImageContent(), 1, 3, "US-ASCII"));
	}

	@Test
	public void friendsList() throws Exception {
		logIn();
		assertTrue(lib.fetchCurrentPlayerFriendsListFromManager(FB));
		NwSocialUserData[] friends = (NwSocialUserData[]) await("onGetCurrentPlayerFriendsListFinishedCallback", 1)[1];
		assertEquals("Ben Cy", friends[0].getName() + " " + friends[1].getName());
		// Each friend's avatar URL points at that user's picture path on the fake graph.
		assertTrue(friends[1].getAvatarUrl().endsWith("/u3/picture"));
	}

	@Test
	public void avatarsByIndexThenTheEnd() throws Exception {
		logIn();
		String address = System.getProperty(GraphRequest.ADDRESS_PROPERTY);
		// The first user has a picture on the fake graph, and the second has an empty URL.
		NwSocialUserData[] users = {new NwSocialUserData("u2", "Ben", address + "/u2/picture"), new NwSocialUserData("x", "X", "")};
		assertTrue(lib.loadAvatarsFromManager(FB, users));
		// Three callbacks are expected: one per user and a final one.
		await("onLoadAvatarsFinishedCallback", 3);
		Object[][] calls = new Object[3][];
		for (int i = 0; i < 3; i++) {
			calls[i] = Engine.calls("onLoadAvatarsFinishedCallback").get(i).args;
		}
		// The first callback gives index 0 and the image bytes.
		assertEquals(0, calls[0][1]);
		assertEquals("PNG", new String((byte[]) calls[0][2], 1, 3, "US-ASCII"));
		// The second user yields {FB, -1, null}, and the last call {FB, -2, null} closes the run.
		assertArrayEquals(new Object[]{FB, -1, null}, calls[1]);
		assertArrayEquals(new Object[]{FB, -2, null}, calls[2]);
	}

	@Test
	public void requestSentThroughTheDialog() throws Exception {
		logIn();
		assertTrue(lib.sendRequestToFriendsForManager(FB, new NwRequestToFriendsParams("level-3", "invite", "Play with me", new String[]{"u2"})));
		// The test posts the request on the fake graph itself, standing in for the dialog, then
		// returns its id in the result intent.
		String id = graph.sendRequest("u1", "u2", "Play with me", "level-3"); // the dialog sends it
		ShadowActivity.IntentForResult screen = answer(Activity.RESULT_OK, new Intent().putExtra("request", id));
		// The dialog intent carries the recipients, the data and the title from the params.
		assertEquals("[u2] level-3 invite", screen.intent.getStringArrayListExtra("to") + " " + screen.intent.getStringExtra("data") + " " + screen.intent.getStringExtra("title"));
		assertArrayEquals(new Object[]{FB, id, true}, Engine.calls("onRequestSentCallback").get(0).args);
	}

	@Test
	public void newRequestsLessTheIgnoredOnes() throws Exception {
		logIn();
		// Two requests go to u1 and one goes from u1 to u2. Ignoring help leaves only join.
		String help = graph.sendRequest("u2", "u1", "Help me", "gift");
		String join = graph.sendRequest("u3", "u1", "Join", "level-2");
		graph.sendRequest("u1", "u2", "Not to me", "x");
		assertTrue(lib.getNewRequestsForManager(FB, new String[]{help}));
		Object[] call = await("onNotificationReceived", 1);
		NwNotificationData[] requests = (NwNotificationData[]) call[1];
		assertEquals(1, requests.length);
		assertEquals(join + " u3 Cy Join level-2", requests[0].getNotificationId() + " " + requests[0].getSenderId() + " "
				+ requests[0].getSenderName() + " " + requests[0].getMessage() + " " + requests[0].getData());
		// The test expects the third and fourth callback arguments to be false and true.
		assertEquals(Arrays.asList(false, true), Arrays.asList(call[2], call[3]));
	}

	@Test
	public void deletingARequest() throws Exception {
		logIn();
		String help = graph.sendRequest("u2", "u1", "Help me", "gift");
		lib.deleteNotificationForManager(FB, help);
		// The deletion completes off the test thread, so the test polls up to 500 times at 10 ms,
		// about five seconds.
		for (int i = 0; i < 500 && graph.hasRequest(help); i++) {
			Thread.sleep(10);
		}
		assertFalse(graph.hasRequest(help));
	}

	@Test
	public void deepLinkGivesItsRequest() throws Exception {
		logIn();
		graph.sendRequest("u2", "u1", "Help me", "gift");
		String join = graph.sendRequest("u3", "u1", "Join", "level-2");
		// An intent with no request_ids extra is refused.
		assertFalse(lib.handleDeepLink(FB, new Intent()));
		assertTrue(lib.handleDeepLink(FB, new Intent().putExtra("request_ids", join)));
		NwNotificationData[] requests = (NwNotificationData[]) await("onNotificationReceived", 1)[1];
		// Only the linked request comes back, not the other pending one.
		assertEquals(1, requests.length);
		assertEquals("level-2", requests[0].getData());
	}

	@Test
	public void graphErrorsGiveNoData() throws Exception {
		logIn();
		// After revoke, graph calls fail. The calls below are still accepted but report no data.
		graph.revoke();
		assertTrue(lib.fetchCurrentPlayerFriendsListFromManager(FB));
		assertTrue(lib.fetchCurrentPlayerDetails(FB));
		assertTrue(lib.getNewRequestsForManager(FB, null));
		assertNull(await("onGetCurrentPlayerFriendsListFinishedCallback", 1)[1]);
		assertNull(await("onGetCurrentPlayerDetailsFinishedCallback", 1)[1]);
		// The notification callback reports null data with both flags false.
		assertArrayEquals(new Object[]{FB, null, false, false}, await("onNotificationReceived", 1));
	}
}
