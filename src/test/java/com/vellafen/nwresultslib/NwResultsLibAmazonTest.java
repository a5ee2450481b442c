/*
 * Robolectric tests that drive the shared results library through its Amazon GameCircle manager,
 * backed by fake client classes, and check each call's return value and the engine callbacks it
 * records. setUp starts the host activity, empties the fake leaderboard and achievement stores,
 * registers the leaderboard "lb" and adds the manager. tearDown takes the activity through pause,
 * stop and destroy. Work finishes asynchronously, so tests run idle() before reading Engine.calls
 * or last(...). Most tests also call idle() first, because requests are refused until the service
 * is ready.
 */
package com.vellafen.nwresultslib;

import static com.vellafen.nwloginlib.GoogleTestHost.field;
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
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.player.Player;
import com.amazon.ags.api.player.PlayerClient;
import com.norvitra.nwresults.NwResultsLibDelegateNative;
import com.vellafen.nwloginlib.GoogleTestHost;
import com.vellafen.nwresultslib.Amazon.NwAmazonGCResultsAchievementsFetcher;
import com.vellafen.nwresultslib.Amazon.NwAmazonGCResultsManager;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsManagerType;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsTimeScope;
import com.zenlelor.engine.Engine;
import com.zenlelor.namcoworks.main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NwResultsLibAmazonTest {

	private static final NwResultsManagerType AGC = NwResultsManagerType.NWRL_TYPE_AMAZON_GAME_CIRCLE;
	private static final NwResultsTimeScope ALL = NwResultsTimeScope.NWRL_ALL_TIME;
	/**
	 * Rebuilt by setUp for every test; tearDown needs it to end that activity.
	 */
	private ActivityController<main> controller;
	private NwResultsLib lib;

	@Before
	public void setUp() throws Exception {
		controller = GoogleTestHost.start();
		LeaderboardsClient.reset();
		AchievementsClient.reset();
		LeaderboardsClient.addLeaderboard("lb");
		lib = NwResultsLib.getSharedInstance();
		assertTrue(lib.addAmazonGameCircleManager(NwResultsLibDelegateNative.sharedInstance(), main.instance));
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	/**
	 * Dismisses the newest dialog, then drains pending work so the dismissal callback is recorded
	 * before the test reads it.
	 */
	private static void closeOverlay() {
		ShadowDialog.getLatestDialog().dismiss();
		idle();
	}

	@Test
	public void serviceIsReadyFromResumeToPause() {
		// sent before the service is ready: refused, nothing reaches the engine
		assertFalse(lib.sendScore(AGC, 10, "lb"));
		assertFalse(lib.sendAchievement(AGC, "a", 10));
		// Draining pending work lets the service become ready, so from here sends are accepted.
		idle();
		assertTrue(lib.sendScore(AGC, 10, "lb"));
		idle();
		// Exactly one finished callback: the two refused sends recorded nothing.
		assertEquals(1, Engine.calls("onSendScoreFinished").size());
		// main pauses and resumes the manager
		controller.pause();
		assertFalse(lib.sendScore(AGC, 20, "lb"));
		controller.resume();
		// The manager only takes sends again after the resumed service has had pending work
		// drained.
		idle();
		assertTrue(lib.sendScore(AGC, 20, "lb"));
	}

	@Test
	public void loginPlayerDetailsAndLogout() throws Exception {
		assertTrue(lib.loginManager(AGC));
		// No idle() comes before this check, so the login callback is already recorded when
		// loginManager returns.
		assertArrayEquals(new Object[]{AGC, null, true, 0}, last("onLoggedInFinishedCallback"));
		assertTrue(lib.isManagerLoggedIn(AGC));
		idle();
		assertTrue(lib.fetchCurrentPlayerDetails(AGC));
		idle();
		// Argument 1 of the details callback holds the player object, and field(...) reads its
		// named fields.
		Object me = last("onFetchCurrentUserDataFinishedCallback")[1];
		assertEquals(PlayerClient.LOCAL.a(), field(me, "userId"));
		assertEquals("player", field(me, "name"));
		assertTrue(lib.logoutManager(AGC));
	}

	@Test
	public void scoreSentIsReadTopAndAroundThePlayer() throws Exception {
		// Forty other players score 100 to 4000. The local player's 150 below makes 41 entries,
		// with 150 at rank 40 because only p1's 100 is lower.
		for (int i = 1; i <= 40; i++) {
			LeaderboardsClient.submit(new Player("p" + i, "P" + i, null), "lb", i * 100);
		}
		idle();
		assertTrue(lib.sendScore(AGC, 150, "lb"));
		idle();
		assertArrayEquals(new Object[]{AGC, 150L, "lb", true}, last("onSendScoreFinished"));
		lib.fetchCurrentPlayerDetails(AGC);
		idle();
		// 30 wanted: a page of 25, then 5 more
		assertTrue(lib.getScores(AGC, "lb", 0, 30, ALL, null, false, 0));
		idle();
		Object[] top = (Object[]) last("onGetScoresFinishedCallback")[1];
		assertEquals(30, top.length);
		// The first entry is p40's 4000, and entry 29 is rank 30, so the 30 come back in rank
		// order.
		assertEquals(4000L, field(top[0], "score"));
		assertEquals(30L, field(top[29], "rank"));
		// around the player (rank 40 of 41): ranks 35 to 41
		assertTrue(lib.getScores(AGC, "lb", 0, 10, ALL, null, true, 0));
		idle();
		Object[] around = (Object[]) last("onGetScoresFinishedCallback")[1];
		assertEquals(7, around.length);
		// Ranks 35 to 41 fill indices 0 to 6, so rank 40 (the local 150) sits at index 5.
		assertEquals(150L, field(around[5], "score"));
		assertEquals(true, field(around[5], "isMe"));
	}

	@Test
	public void achievementsSentLoadedAndShown() throws Exception {
		// "half" gets 40 and stays LOCKED with progress 40. "done" gets 100 and reads UNLOCKED.
		AchievementsClient.addAchievement("half", "Half way");
		AchievementsClient.addAchievement("done", "Done");
		idle();
		assertTrue(lib.sendAchievement(AGC, "half", 40));
		assertTrue(lib.sendAchievement(AGC, "done", 100));
		idle();
		assertArrayEquals(new Object[]{AGC, "done", 100, true}, last("onSendAchievementFinished"));
		assertTrue(lib.getAchievements(AGC));
		idle();
		Object[] got = last("onGetAchievementsFinishedCallback");
		Object[] achievements = (Object[]) got[1];
		// Argument 2 of the achievements callback is the success flag.
		assertEquals(true, got[2]);
		assertEquals("LOCKED", field(achievements[0], "state"));
		assertEquals(40, field(achievements[0], "progress"));
		assertEquals("UNLOCKED", field(achievements[1], "state"));
		assertTrue(lib.showAchievements(AGC));
		idle();
		// While the overlay is open, no dismissal has been reported.
		assertTrue(Engine.calls("onAchievementsViewDismissed").isEmpty());
		closeOverlay();
		assertArrayEquals(new Object[]{AGC}, last("onAchievementsViewDismissed"));
	}

	@Test
	public void achievementLookupsBesideFullFetches() throws Exception {
		AchievementsClient.addAchievement("done", "Done");
		NwAmazonGCResultsAchievementsFetcher fetcher = NwAmazonGCResultsAchievementsFetcher.getSharedInstance();
		// The manager is read from the library's private static list. Index 0 holds the Amazon
		// manager because setUp added it.
		Field managers = NwResultsLib.class.getDeclaredField("s_ManagersList");
		managers.setAccessible(true);
		NwAmazonGCResultsManager manager = (NwAmazonGCResultsManager) ((List<?>) managers.get(null)).get(0);
		// asked before the service is ready: refused, and the fetcher stays free
		assertFalse(fetcher.fetchAchievements(AmazonGamesClient.b(), manager));
		idle();
		// while a full fetch runs, a second one and a lookup are refused; the fetch keeps its list
		assertTrue(lib.getAchievements(AGC));
		assertFalse(lib.getAchievements(AGC));
		assertFalse(fetcher.fetchAchievementForLib(AmazonGamesClient.b(), manager, "done", 100));
		// Only the first full fetch produces a callback. The refused fetch and the refused lookup
		// record nothing.
		idle();
		assertEquals(1, Engine.calls("onGetAchievementsFinishedCallback").size());
		// a lookup answered from what that fetch found, then a full fetch again
		assertTrue(fetcher.fetchAchievementForLib(AmazonGamesClient.b(), manager, "done", 100));
		assertTrue(lib.getAchievements(AGC));
		idle();
		// The lookup is accepted now and produces the only send-finished callback. The second full
		// fetch adds the second achievements callback.
		assertEquals(1, Engine.calls("onSendAchievementFinished").size());
		assertEquals(2, Engine.calls("onGetAchievementsFinishedCallback").size());
	}

	@Test
	public void leaderboardOverlaysReportTheirDismissal() {
		idle();
		assertTrue(lib.showLeaderboard(AGC, "lb"));
		idle();
		assertTrue(Engine.calls("onShowLeaderboardDismissedCallback").isEmpty());
		closeOverlay();
		assertArrayEquals(new Object[]{AGC, "lb"}, last("onShowLeaderboardDismissedCallback"));
		// A null id is also accepted, and the dismissal reports it back as null.
		assertTrue(lib.showLeaderboard(AGC, null));
		idle();
		closeOverlay();
		assertArrayEquals(new Object[]{AGC, null}, last("onShowLeaderboardDismissedCallback"));
	}

	@Test
	public void offlineCallsAnswerFalse() {
		// The service is made ready first, so the refusals below come from the missing network and
		// not from readiness.
		idle();
		ConnectivityManager connectivity = (ConnectivityManager) main.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Earlier records are cleared, so the final check sees only what the offline calls
		// produced.
		Engine.reset();
		assertFalse(lib.loginManager(AGC));
		assertFalse(lib.isManagerLoggedIn(AGC));
		assertFalse(lib.logoutManager(AGC));
		assertFalse(lib.fetchCurrentPlayerDetails(AGC));
		assertFalse(lib.sendScore(AGC, 10, "lb"));
		assertFalse(lib.getScores(AGC, "lb", 0, 10, ALL, null, false, 0));
		assertFalse(lib.getAchievements(AGC));
		assertFalse(lib.sendAchievement(AGC, "a", 10));
		assertFalse(lib.showLeaderboard(AGC, "lb"));
		assertFalse(lib.showAchievements(AGC));
		idle();
		assertTrue(Engine.calls().isEmpty());
	}
}
