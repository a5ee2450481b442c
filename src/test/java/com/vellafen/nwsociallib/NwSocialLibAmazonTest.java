/*
 * Robolectric tests of the social library's Amazon GameCircle manager: login, player details,
 * logout, the friends and avatar calls it refuses, and offline behaviour. setUp starts the host
 * activity, calls AmazonGamesClient.h() and adds the manager. Player details work only after the
 * results library has added its own GameCircle manager and pending work has been drained.
 */
package com.vellafen.nwsociallib;

import static com.vellafen.nwloginlib.GoogleTestHost.idle;
import static com.vellafen.nwloginlib.GoogleTestHost.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.player.PlayerClient;
import com.norvitra.nwresults.NwResultsLibDelegateNative;
import com.norvitra.nwsocial.NwSocialLibDelegateNative;
import com.vellafen.nwloginlib.GoogleTestHost;
import com.vellafen.nwresultslib.NwResultsLib;
import com.vellafen.nwsociallib.Model.NwSocialUserData;
import com.vellafen.nwsociallib.NwSocialLibConstants.NwSocialManagerType;
import com.zenlelor.engine.Engine;
import com.zenlelor.namcoworks.main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NwSocialLibAmazonTest {

	private static final NwSocialManagerType AGC = NwSocialManagerType.NWSL_TYPE_AMAZON_GAME_CIRCLE;
	private ActivityController<main> controller;
	private NwSocialLib lib;

	@Before
	public void setUp() throws Exception {
		controller = GoogleTestHost.start();
		AmazonGamesClient.h();
		lib = NwSocialLib.getSharedInstance();
		assertTrue(lib.addAmazonGameCircleManager(NwSocialLibDelegateNative.sharedInstance(), main.instance));
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	@Test
	public void loginPlayerDetailsAndLogout() {
		assertTrue(lib.loginManager(AGC, "app"));
		// The login callback is recorded before loginManager returns, with no idle() needed.
		assertArrayEquals(new Object[]{AGC, true, 0}, last("onLoggedInFinishedCallback"));
		assertTrue(lib.isManagerLoggedIn(AGC));
		// the GameCircle service is bound by the results library
		assertFalse(lib.fetchCurrentPlayerDetails(AGC));
		NwResultsLib.getSharedInstance().addAmazonGameCircleManager(NwResultsLibDelegateNative.sharedInstance(), main.instance);
		idle();
		assertTrue(lib.fetchCurrentPlayerDetails(AGC));
		idle();
		NwSocialUserData me = (NwSocialUserData) last("onGetCurrentPlayerDetailsFinishedCallback")[1];
		assertEquals(PlayerClient.LOCAL.a(), me.getUserId());
		assertEquals("player", me.getName());
		// The user id and the avatar URL both come from the local fake player.
		assertEquals(PlayerClient.LOCAL.c(), me.getAvatarUrl());
		assertTrue(lib.logoutManager(AGC));
	}

	@Test
	public void friendsAndAvatarsAnswerFalse() {
		NwSocialUserData[] friends = {new NwSocialUserData("f1", "F", "content://avatar/f1")};
		// Friends and avatars are refused here, and neither records a callback even after idle().
		assertFalse(lib.fetchCurrentPlayerFriendsListFromManager(AGC));
		assertFalse(lib.loadAvatarsFromManager(AGC, friends));
		idle();
		assertTrue(Engine.calls("onGetCurrentPlayerFriendsListFinishedCallback").isEmpty());
		assertTrue(Engine.calls("onLoadAvatarsFinishedCallback").isEmpty());
	}

	@Test
	public void offlineCallsAnswerFalse() {
		ConnectivityManager connectivity = (ConnectivityManager) main.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Once network info is removed, every call returns false and no login callback is
		// recorded.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(lib.loginManager(AGC, "app"));
		assertFalse(lib.isManagerLoggedIn(AGC));
		assertFalse(lib.fetchCurrentPlayerDetails(AGC));
		assertFalse(lib.logoutManager(AGC));
		idle();
		assertTrue(Engine.calls("onLoggedInFinishedCallback").isEmpty());
	}
}
