/*
 * Robolectric tests that drive the shared results library through its Google Play manager against
 * fake Games services, checking return values and recorded engine callbacks. setUp starts the host
 * activity, registers leaderboard "lb" and adds the manager. The login() helper signs in and
 * drains pending work, and most tests depend on that sign-in. Some fake state is static
 * (Games.Players.hasIcon, GoogleApiClient.account), so tests that change it restore it or set it
 * before use. Screens the manager launches are finished with answerStartedScreen, which feeds a
 * result code back to the activity.
 */
package com.vellafen.nwresultslib;

import static com.vellafen.nwloginlib.GoogleTestHost.answerStartedScreen;
import static com.vellafen.nwloginlib.GoogleTestHost.field;
import static com.vellafen.nwloginlib.GoogleTestHost.idle;
import static com.vellafen.nwloginlib.GoogleTestHost.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.norvitra.nwresults.NwResultsLibDelegateNative;
import com.vellafen.nwloginlib.GoogleTestHost;
import com.vellafen.nwloginlib.NwLoginLib;
import com.vellafen.nwresultslib.Google.NwGoogleResultsScoresFetcher;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsManagerType;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsTimeScope;
import com.zenlelor.engine.Engine;
import com.zenlelor.namcoworks.main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NwResultsLibTest {

	private static final NwResultsManagerType GOOGLE = NwResultsManagerType.NWRL_TYPE_GOOGLE;
	private ActivityController<main> controller;
	private NwResultsLib lib;

	@Before
	public void setUp() throws Exception {
		controller = GoogleTestHost.start();
		Games.Leaderboards.addLeaderboard("lb");
		lib = NwResultsLib.getSharedInstance();
		lib.addGooglePlayManager(NwResultsLibDelegateNative.sharedInstance(), main.instance, false);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		// hasIcon is static on the fake Players client, so the value fetchCurrentPlayerDetails
		// sets to false would otherwise leak into later tests.
		Games.Players.hasIcon = true;
	}

	private void login() {
		assertTrue(lib.loginManager(GOOGLE));
		idle();
	}

	@Test
	public void loginLogoutAndGooglePlusId() {
		assertFalse(lib.isManagerLoggedIn(GOOGLE));
		login();
		assertArrayEquals(new Object[]{GOOGLE, null, true, 0}, last("onLoggedInFinishedCallback"));
		assertTrue(lib.isManagerLoggedIn(GOOGLE));
		// The expected ID is the account hashCode read as an unsigned 32-bit number in decimal.
		// For example, a hashCode of -1 gives 4294967295.
		assertEquals(Long.toString(GoogleTestHost.ACCOUNT.hashCode() & 0xffffffffL), lib.getGooglePlusID());
		assertTrue(lib.logoutManager(GOOGLE));
		idle();
		assertFalse(lib.isManagerLoggedIn(GOOGLE));
	}

	@Test
	public void recreatedActivityInitialisesTheLibraryAgain() {
		// The setUp activity is fully destroyed before a new one is built, so the library sees a
		// second, separate creation.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(main.class).create().start().resume();
		// One nativeInit comes from setUp's activity and one from the recreated activity. A
		// manager can then be added again for the new instance.
		assertEquals(2, Engine.calls("NwResultsLib.nativeInit").size());
		assertTrue(NwResultsLib.getSharedInstance().addGooglePlayManager(NwResultsLibDelegateNative.sharedInstance(), main.instance, false));
	}

	@Test
	public void fetchCurrentPlayerDetails() throws Exception {
		login();
		assertTrue(lib.fetchCurrentPlayerDetails(GOOGLE));
		// No idle() is needed: the details callback is recorded before fetchCurrentPlayerDetails
		// returns.
		Object me = last("onFetchCurrentUserDataFinishedCallback")[1];
		assertEquals("player", field(me, "name"));
		// a player without a profile picture
		Games.Players.hasIcon = false;
		assertTrue(lib.fetchCurrentPlayerDetails(GOOGLE));
		// A player with no icon still produces a details callback, giving two in all.
		assertEquals(2, Engine.calls("onFetchCurrentUserDataFinishedCallback").size());
	}

	@Test
	public void scoreSentIsReadTopAroundThePlayerOwnAndNextPages() throws Exception {
		// Forty players score 100 to 4000. With the local 150 that makes 41 entries, and 150 ranks
		// 40.
		for (int i = 1; i <= 40; i++) {
			Games.Leaderboards.submit(new Player("p" + i, "P" + i, null), "lb", i * 100);
		}
		login();
		assertTrue(lib.sendScore(GOOGLE, 150, "lb"));
		idle();
		assertArrayEquals(new Object[]{GOOGLE, 150L, "lb", true}, last("onSendScoreFinished"));
		lib.fetchCurrentPlayerDetails(GOOGLE);
		String me = (String) field(last("onFetchCurrentUserDataFinishedCallback")[1], "userId");
		// 30 wanted: a page of 25, then the next page of the same buffer
		assertTrue(lib.getScores(GOOGLE, "lb", 0, 30, NwResultsTimeScope.NWRL_ALL_TIME, null, false, 0));
		idle();
		Object[] top = (Object[]) last("onGetScoresFinishedCallback")[1];
		// Unlike the GameCircle case, 41 come back rather than 30. The first page of 25 plus the
		// next page's remaining 16 returns the whole board.
		assertEquals(41, top.length);
		assertEquals(4000L, field(top[0], "score"));
		// Entry 39 is rank 40, the local player's 150.
		assertEquals(40L, field(top[39], "rank"));
		// around the player (rank 40 of 41): ranks 35 to 41
		assertTrue(lib.getScores(GOOGLE, "lb", 0, 10, NwResultsTimeScope.NWRL_ALL_TIME, null, true, 0));
		idle();
		Object[] around = (Object[]) last("onGetScoresFinishedCallback")[1];
		assertEquals(7, around.length);
		// Ranks 35 to 41 fill indices 0 to 6, so the local score at rank 40 is index 5.
		assertEquals(150L, field(around[5], "score"));
		assertEquals(true, field(around[5], "isMe"));
		// the player's own score
		assertTrue(lib.getScores(GOOGLE, "lb", 0, 10, NwResultsTimeScope.NWRL_ALL_TIME, new String[]{me}, false, 0));
		idle();
		Object[] own = (Object[]) last("onGetScoresFinishedCallback")[1];
		// Naming only the local player's id returns one entry: their rank-40 score.
		assertEquals(1, own.length);
		assertEquals(40L, field(own[0], "rank"));
		// no players named: the top scores
		assertTrue(lib.getScores(GOOGLE, "lb", 0, 10, NwResultsTimeScope.NWRL_ALL_TIME, new String[0], false, 0));
		idle();
		// An empty id array behaves like null and returns the top 10.
		assertEquals(10, ((Object[]) last("onGetScoresFinishedCallback")[1]).length);
	}

	@Test
	public void weeklyScoresAreThisWeeksOnly() throws Exception {
		// p1's 500 is dated eight days back, so the weekly scope leaves it out.
		Games.Leaderboards.submit(new Player("p1", "P1", null), "lb", 500, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
		login();
		lib.sendScore(GOOGLE, 150, "lb");
		lib.fetchCurrentPlayerDetails(GOOGLE);
		String me = (String) field(last("onFetchCurrentUserDataFinishedCallback")[1], "userId");
		idle();
		assertTrue(lib.getScores(GOOGLE, "lb", 0, 10, NwResultsTimeScope.NWRL_WEEKLY, null, false, 0));
		idle();
		// Only the local 150 falls in this week, so the weekly board has one entry.
		assertEquals(1, ((Object[]) last("onGetScoresFinishedCallback")[1]).length);
		assertTrue(lib.getScores(GOOGLE, "lb", 0, 10, NwResultsTimeScope.NWRL_WEEKLY, new String[]{me}, false, 0));
		idle();
		// Filtered to the local player, the weekly rank is 1, since p1's older score does not
		// count.
		assertEquals(1L, field(((Object[]) last("onGetScoresFinishedCallback")[1])[0], "rank"));
	}

	@Test
	public void scoresFetchThroughAClientNotConnectedIsRefused() {
		// No login has happened in this test, so the client is not connected and the fetcher
		// refuses directly.
		assertFalse(NwGoogleResultsScoresFetcher.getSharedInstance().fetchScore(NwLoginLib.getGoogleApiClient(), "lb", null, 10, 2, false, 0));
	}

	@Test
	public void showLeaderboardReportsItsIdWhenDismissed() {
		login();
		assertTrue(lib.showLeaderboard(GOOGLE, "lb"));
		// The leaderboard screen is started with request code 9100. Cancelling it still reports a
		// dismissal with the leaderboard id.
		assertEquals(9100, answerStartedScreen(Activity.RESULT_CANCELED).requestCode);
		assertArrayEquals(new Object[]{GOOGLE, "lb"}, last("onShowLeaderboardDismissedCallback"));
	}

	@Test
	public void achievementsSentLoadAndShow() throws Exception {
		// "inc" is added with 10 steps and "std" with 0.
		Games.Achievements.addAchievement("inc", "Steps", 10);
		Games.Achievements.addAchievement("std", "Once", 0);
		login();
		assertTrue(lib.sendAchievement(GOOGLE, "inc", 4));
		idle();
		assertArrayEquals(new Object[]{GOOGLE, "inc", 4, true}, last("onSendAchievementFinished"));
		assertTrue(lib.sendAchievement(GOOGLE, "std", 100));
		idle();
		assertArrayEquals(new Object[]{GOOGLE, "std", 100, true}, last("onSendAchievementFinished"));
		assertTrue(lib.getAchievements(GOOGLE));
		idle();
		Object[] got = last("onGetAchievementsFinishedCallback");
		Object[] achievements = (Object[]) got[1];
		assertEquals(true, got[2]);
		assertEquals("LOCKED", field(achievements[0], "state"));
		// Sending 4 to "inc" leaves it LOCKED, with progress reported as 4.
		assertEquals(4, field(achievements[0], "progress"));
		assertEquals("UNLOCKED", field(achievements[1], "state"));
		assertEquals(100, field(achievements[1], "progress"));
		assertTrue(lib.showAchievements(GOOGLE));
		// The achievements screen uses request code 9200. Cancelling it records exactly one
		// dismissal.
		assertEquals(9200, answerStartedScreen(Activity.RESULT_CANCELED).requestCode);
		assertEquals(1, Engine.calls("onAchievementsViewDismissed").size());
	}

	@Test
	public void achievementLookupBesideAFullLoad() {
		Games.Achievements.addAchievement("std", "Once", 0);
		login();
		// while the first load runs, a second load and a lookup are refused; the load keeps its list
		assertTrue(lib.getAchievements(GOOGLE));
		assertFalse(lib.getAchievements(GOOGLE));
		// While the load runs, sendAchievement's lookup is refused just like a second load.
		assertFalse(lib.sendAchievement(GOOGLE, "std", 100));
		idle();
		assertEquals(1, Engine.calls("onGetAchievementsFinishedCallback").size());
		// the lookup is answered from what that load found
		assertTrue(lib.sendAchievement(GOOGLE, "std", 100));
		idle();
		assertArrayEquals(new Object[]{GOOGLE, "std", 100, true}, last("onSendAchievementFinished"));
	}

	@Test
	public void achievementsLoadRefusedWhileSigningOutLeavesTheNextOneFree() {
		login();
		assertTrue(lib.logoutManager(GOOGLE));
		// A load asked for while sign-out is in progress is refused.
		assertFalse(lib.getAchievements(GOOGLE));
		idle();
		// The fake client's account is set to the test account before signing in again.
		GoogleApiClient.account = GoogleTestHost.ACCOUNT;
		login();
		assertTrue(lib.getAchievements(GOOGLE));
		idle();
		// Only the second load reports. The refused one must not have left the loader busy.
		assertEquals(1, Engine.calls("onGetAchievementsFinishedCallback").size());
	}

	@Test
	public void offlineCallsAnswerFalse() {
		login();
		ConnectivityManager connectivity = (ConnectivityManager) main.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Records from login are cleared, so the final check covers only the offline calls.
		Engine.reset();
		assertFalse(lib.loginManager(GOOGLE));
		assertFalse(lib.isManagerLoggedIn(GOOGLE));
		assertFalse(lib.sendScore(GOOGLE, 10, "lb"));
		assertFalse(lib.getScores(GOOGLE, "lb", 0, 10, NwResultsTimeScope.NWRL_ALL_TIME, null, false, 0));
		assertFalse(lib.sendAchievement(GOOGLE, "inc", 4));
		assertFalse(lib.showLeaderboard(GOOGLE, "lb"));
		idle();
		assertTrue(Engine.calls().isEmpty());
	}

	@Test
	public void scoreSentToAnUnknownLeaderboardFails() {
		login();
		// The send is accepted; the failure for the unknown leaderboard arrives only in the
		// callback's last argument.
		assertTrue(lib.sendScore(GOOGLE, 10, "nope"));
		idle();
		assertArrayEquals(new Object[]{GOOGLE, 10L, "nope", false}, last("onSendScoreFinished"));
	}

	@Test
	public void secondFetchWhileOneRunsIsRefused() {
		login();
		assertTrue(lib.getScores(GOOGLE, "lb", 0, 10, NwResultsTimeScope.NWRL_ALL_TIME, null, false, 0));
		assertFalse(lib.getScores(GOOGLE, "lb", 0, 10, NwResultsTimeScope.NWRL_ALL_TIME, null, false, 0));
		idle();
		assertEquals(1, Engine.calls("onGetScoresFinishedCallback").size());
		// Once the first fetch has reported, a new fetch is accepted again.
		assertTrue(lib.getScores(GOOGLE, "lb", 0, 10, NwResultsTimeScope.NWRL_ALL_TIME, null, false, 0));
	}

	@Test
	public void scoresWhosePlayerCannotBeReadAnswerOnceAsFailed() {
		login();
		assertTrue(lib.getScores(GOOGLE, "lb", 0, 10, NwResultsTimeScope.NWRL_ALL_TIME, null, false, 0));
		// The activity is paused and stopped before the fetch's pending work runs.
		controller.pause().stop();
		idle();
		assertEquals(1, Engine.calls("onGetScoresFinishedCallback").size());
		// The failure is reported once, with the fourth argument false.
		assertEquals(false, last("onGetScoresFinishedCallback")[3]);
		// The activity is resumed again because tearDown pauses it.
		controller.start().resume();
	}
}
