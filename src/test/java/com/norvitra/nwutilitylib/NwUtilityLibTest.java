/*
 * Robolectric tests of NwUtilityLib inside a running main activity, with a local GameServer
 * standing in for the game's backend. Calls that go to the server return at once; their answers
 * reach the engine as callbacks recorded by Engine, which the await and assertError helpers poll.
 * Each request is recorded by the server as its path and JSON body, which sent() reads back. The
 * other tests use Robolectric's alarm, notification, package and connectivity shadows to check
 * local notifications, store links and device queries.
 */
package com.norvitra.nwutilitylib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import com.norvitra.Utils.NwHttpConnection;
import com.norvitra.Utils.NwUtilityLibConstants.NW_UTILITY_ERROR_TYPE;
import com.norvitra.Utils.NwUtilityLibConstants.NW_UTILITY_STORE;
import com.norvitra.Utils.NwUtilityLibError;
import com.norvitra.nwutilitylib.Notifications.NotificationsManager;
import com.zenlelor.engine.Engine;
import com.zenlelor.engine.GameServer;
import com.zenlelor.namcoworks.R;
import com.zenlelor.namcoworks.main;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NwUtilityLibTest {

	private ActivityController<main> controller;
	private GameServer server;
	private NwUtilityLib lib;

	@Before
	public void setUp() throws Exception {
		// Clears the callbacks recorded by earlier tests, which the helpers count.
		Engine.reset();
		server = new GameServer();
		// Creating the activity runs main.onCreate, which sets up NwUtilityLib before the test
		// uses its shared instance.
		controller = Robolectric.buildActivity(main.class).create().start().resume();
		lib = NwUtilityLib.sharedInstance();
		// The map is static; clearing it keeps earlier tests' entries out, and the old-form test
		// then finds its third notification under id 2.
		NwUtilityLib.getMapNotification().clear();
		// Points the library's requests at the local server, with the app id and language sent in
		// each request.
		lib.initEnvironmentParams("com.zenlelor.namcoworks", "en", server.address());
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		server.stop();
	}

	/** The engine's calls of that name once n have come, after a moment more for any extra one. */
	private static List<Engine.Call> await(String name, int n) throws InterruptedException {
		// Polls up to about five seconds, then waits 200 ms more so that an unwanted extra
		// callback would show in the caller's size check.
		for (int i = 0; i < 500 && Engine.calls(name).size() < n; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(200);
		return Engine.calls(name);
	}

	/** The n-th callback of that name (from 1) is the only one so far and carries an error of that type. */
	private static void assertError(String name, int n, NW_UTILITY_ERROR_TYPE type) throws InterruptedException {
		List<Engine.Call> calls = await(name, n);
		// The count must equal n, so one failure may not give two callbacks.
		assertEquals(n, calls.size());
		Object[] args = calls.get(n - 1).args;
		// The first argument is the success flag and the last one the error.
		assertEquals(false, args[0]);
		assertEquals(type, ((NwUtilityLibError) args[args.length - 1]).type);
	}

	private JSONObject sent(int n) throws Exception {
		String request = server.requests().get(n);
		// A request is recorded as path, " json=" and body; adding 6 skips those six characters,
		// so "/Api/getAvailableGift json={...}" yields "{...}".
		return new JSONObject(request.substring(request.indexOf(" json=") + 6));
	}

	private static String notif(int id, int type, long seconds) {
		// One notification as JSON; for type 1 "seconds" is a delay and for type 0 a time in
		// seconds since the epoch, as the scheduling test shows.
		return "{\"id\":" + id + ",\"type\":" + type + ",\"seconds\":" + seconds + ",\"categ\":\"daily\",\"title\":\"T" + id + "\",\"body\":\"B" + id + "\",\"launched\":\"false\"}";
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static Notification shown(int id) {
		// Runs the main looper first, so a notification posted after the alarm has been shown.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void dailyGiftAnswerReachesTheEngine() throws Exception {
		assertTrue(lib.CheckDailyGiftAvailable("p1"));
		// The first check finds the gift available (true, 0); the second, against the same server,
		// finds it taken (false, 1).
		assertArrayEquals(new Object[]{true, 0, 86400, null}, await("onCheckGiftAvailableCallback", 1).get(0).args);
		assertTrue(server.requests().get(0).startsWith("/Api/getAvailableGift json={"));
		JSONObject sent = sent(0);
		// The request body carries op 8, the player id, and the app id and language from
		// initEnvironmentParams.
		assertEquals(8, sent.getInt("op"));
		assertEquals("p1", sent.getString("pid"));
		assertEquals("com.zenlelor.namcoworks", sent.getString("appid"));
		assertEquals("en", sent.getString("lang"));
		lib.CheckDailyGiftAvailable("p1");
		assertArrayEquals(new Object[]{false, 1, 86400, null}, await("onCheckGiftAvailableCallback", 2).get(1).args);
	}

	@Test
	public void giftCheckErrorsGiveOneErrorCallbackEach() throws Exception {
		String name = "onCheckGiftAvailableCallback";
		// An "et" field in the answer becomes a server error whose message is that text, in the
		// fourth argument.
		server.brokenAnswer = "{\"data\":{\"et\":\"maintenance\"}}";
		lib.CheckDailyGiftAvailable("p1");
		assertError(name, 1, NW_UTILITY_ERROR_TYPE.NW_UTILITY_SERVER_FAILED_TO_PROCESS_REQUEST);
		assertEquals("maintenance", ((NwUtilityLibError) Engine.calls(name).get(0).args[3]).message);
		// A non-JSON answer and a JSON answer without the expected fields are both parse errors.
		server.brokenAnswer = "<html>busy</html>";
		lib.CheckDailyGiftAvailable("p1");
		assertError(name, 2, NW_UTILITY_ERROR_TYPE.NW_UTILITY_FAILED_TO_PARSE_SERVER_ANSWER);
		server.brokenAnswer = "{\"data\":{\"gift\":1,\"secleft\":0}}";
		lib.CheckDailyGiftAvailable("p1");
		assertError(name, 3, NW_UTILITY_ERROR_TYPE.NW_UTILITY_FAILED_TO_PARSE_SERVER_ANSWER);
		// A 500 status also counts as a parse error; only a server that cannot be reached gives an
		// HTTP error.
		server.errorStatus = 500;
		lib.CheckDailyGiftAvailable("p1");
		assertError(name, 4, NW_UTILITY_ERROR_TYPE.NW_UTILITY_FAILED_TO_PARSE_SERVER_ANSWER);
		server.stop();
		lib.CheckDailyGiftAvailable("p1");
		assertError(name, 5, NW_UTILITY_ERROR_TYPE.NW_UTILITY_HTTP_ERROR);
	}

	@Test
	public void forceUpdateIsMandatoryOnlyForANewerVersionTheDeviceRuns() throws Exception {
		JSONObject latest = new JSONObject().put("version", "1.0.1").put("platform", "GOOGLE_PLAY")
				.put("text", "Update now").put("link", "market://details?id=game");
		server.versions.put("GOOGLE_PLAY", latest);
		// The app runs version 1.0 (see deviceQueries), so 1.0.1 is newer and the update is
		// mandatory, with link and text passed on.
		assertTrue(lib.CheckForceUpdate(NW_UTILITY_STORE.GOOGLE_PLAY));
		assertArrayEquals(new Object[]{true, "1.0.1", "market://details?id=game", "Update now", null},
				await("onCheckForceUpdateCallback", 1).get(0).args);
		// The force-update request uses op 24 and names the store.
		assertEquals(24, sent(0).getInt("op"));
		assertEquals("GOOGLE_PLAY", sent(0).getString("platform"));
		// An equal version is not mandatory.
		latest.put("version", "1.0");
		lib.CheckForceUpdate(NW_UTILITY_STORE.GOOGLE_PLAY);
		assertEquals(false, await("onCheckForceUpdateCallback", 2).get(1).args[0]);
		// A newer version that names an OS version the device does not run is not mandatory, and
		// only the version is passed on.
		latest.put("version", "2.0").put("OS", "99");
		lib.CheckForceUpdate(NW_UTILITY_STORE.GOOGLE_PLAY);
		List<Engine.Call> calls = await("onCheckForceUpdateCallback", 3);
		assertArrayEquals(new Object[]{false, "2.0", null, null, null}, calls.get(2).args);
		// Three checks give three callbacks, none twice.
		assertEquals(3, calls.size());
	}

	@Test
	public void forceUpdateErrorsGiveOneErrorCallbackEach() throws Exception {
		String name = "onCheckForceUpdateCallback";
		// An answer without a version, a truncated answer and a version with a letter are each a
		// parse error.
		server.versions.put("GOOGLE_PLAY", new JSONObject().put("platform", "GOOGLE_PLAY"));
		lib.CheckForceUpdate(NW_UTILITY_STORE.GOOGLE_PLAY);
		assertError(name, 1, NW_UTILITY_ERROR_TYPE.NW_UTILITY_FAILED_TO_PARSE_SERVER_ANSWER);
		server.brokenAnswer = "{\"data\":";
		lib.CheckForceUpdate(NW_UTILITY_STORE.GOOGLE_PLAY);
		assertError(name, 2, NW_UTILITY_ERROR_TYPE.NW_UTILITY_FAILED_TO_PARSE_SERVER_ANSWER);
		server.brokenAnswer = "{\"data\":{\"version\":\"1.0.2b\"}}";
		lib.CheckForceUpdate(NW_UTILITY_STORE.GOOGLE_PLAY);
		assertError(name, 3, NW_UTILITY_ERROR_TYPE.NW_UTILITY_FAILED_TO_PARSE_SERVER_ANSWER);
		server.stop();
		lib.CheckForceUpdate(NW_UTILITY_STORE.GOOGLE_PLAY);
		assertError(name, 4, NW_UTILITY_ERROR_TYPE.NW_UTILITY_HTTP_ERROR);
	}

	@Test
	public void getRequestGoesToItsPathAndAnErrorAnswerReachesTheDelegate() throws Exception {
		// A direct GET with no body; op 8 routes the error answer to the gift callback, and the
		// server records the path with an empty body.
		new NwHttpConnection(server.address(), NwUtilityLib.getDelegate()).sendRequest("/Api/getAvailableGift", null, 0, 8, "GET");
		assertError("onCheckGiftAvailableCallback", 1, NW_UTILITY_ERROR_TYPE.NW_UTILITY_FAILED_TO_PARSE_SERVER_ANSWER);
		assertEquals("/Api/getAvailableGift ", server.requests().get(0));
	}

	@Test
	public void localNotificationsAreScheduledSavedAndCancelled() throws Exception {
		long inTwoMinutes = System.currentTimeMillis() / 1000 + 120;
		// Four entries: id 7 after 60 seconds, a string that is not JSON, id 8 at an absolute time
		// two minutes ahead, and id 9 at an absolute time a minute past.
		lib.ScheduleLocalNotif(new String[]{notif(7, 1, 60), "not json", notif(8, 0, inTwoMinutes), notif(9, 0, inTwoMinutes - 180)});
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		// Only 7 and 8 get alarms: the bad string and the past time are not scheduled.
		assertEquals(2, scheduled.size());
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, scheduled.get(0).type);
		// A delay of 60 seconds becomes an elapsed-realtime alarm 60000 ms ahead.
		assertEquals(SystemClock.elapsedRealtime() + 60000, scheduled.get(0).triggerAtTime);
		// The absolute time is converted from the wall clock, hence the 1000 ms tolerance around
		// 120000 ms.
		assertEquals(SystemClock.elapsedRealtime() + 120000, scheduled.get(1).triggerAtTime, 1000);
		String[] saved = NotificationsManager.JReadNotificationsFromFile();
		// All four strings are saved as given, in order, and the scheduled absolute one gains a
		// schedule_time field.
		assertEquals(4, saved.length);
		assertEquals(7, new JSONObject(saved[0]).getInt("id"));
		assertTrue(new JSONObject(saved[2]).has("schedule_time"));
		assertEquals("not json", saved[1]);
		lib.CancelLocalNotif();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// After cancelling, rescheduling as after a reboot sets no alarm.
		NotificationsManager.RescheduleNotificationsAfterReboot();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void firedNotificationOpensMainWithItsId() {
		// -1 means the activity was not launched from a notification.
		assertEquals(-1, NotificationsManager.JGetLaunchNotifID());
		lib.setDefaultIconsForNotifications(R.drawable.notification_small, R.drawable.notification_large);
		lib.ScheduleLocalNotif(new String[]{notif(7, 1, 60), notif(9, 1, 90)});
		// Firing the first alarm shows notification 7 with its title, body and both icons; 9 stays
		// unshown.
		alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
		Notification notification = shown(7);
		assertEquals("T7", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("B7", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.notification_small, notification.getSmallIcon().getResId());
		assertTrue(notification.extras.containsKey(Notification.EXTRA_LARGE_ICON));
		assertNull(shown(9));
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(main.class.getName(), opened.getComponent().getClassName());
		controller.pause().stop().destroy();
		// A new activity launched with the notification's intent reports launch id 7.
		controller = Robolectric.buildActivity(main.class, opened).create().start().resume();
		assertEquals(7, NotificationsManager.JGetLaunchNotifID());
	}

	@Test
	public void tapWhileMainIsStoppedGivesItsIdAndALaterPlainStartNone() {
		lib.setDefaultIconsForNotifications(R.drawable.notification_small, R.drawable.notification_large);
		lib.ScheduleLocalNotif(new String[]{notif(7, 1, 60)});
		controller.pause().stop();
		alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
		// The tap reaches the stopped activity as a new intent; a later plain intent resets the
		// launch id to -1.
		controller.newIntent(shadowOf(shown(7).contentIntent).getSavedIntent()).restart().resume();
		assertEquals(7, NotificationsManager.JGetLaunchNotifID());
		controller.pause().stop().newIntent(new Intent(main.instance, main.class)).restart().resume();
		assertEquals(-1, NotificationsManager.JGetLaunchNotifID());
	}

	@Test
	public void oldFormSchedulesAndCancelsEachAlarm() {
		lib.setNotificationIcon(R.drawable.notification_small);
		// The old form schedules by name; a pause and resume between calls keeps the earlier
		// alarms.
		lib.ScheduleLocalNotif("a", 10, "Ta", "Ma");
		lib.ScheduleLocalNotif("b", 20, "Tb", "Mb");
		controller.pause().resume();
		lib.ScheduleLocalNotif("c", 30, "Tc", "Mc");
		assertEquals(3, alarms().getScheduledAlarms().size());
		lib.CancelLocalNotif("b");
		List<ShadowAlarmManager.ScheduledAlarm> left = alarms().getScheduledAlarms();
		assertEquals(2, left.size());
		// left.get(1) is "c", 30 seconds ahead, shown under id 2.
		assertEquals(SystemClock.elapsedRealtime() + 30000, left.get(1).triggerAtTime);
		alarms().fireAlarm(left.get(1));
		assertEquals("Tc", shown(2).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	private String rateMe() {
		lib.RateMe("game");
		// RateMe starts the store screen through the application; its data string is the store
		// link.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
	}

	@Test
	public void rateMeOpensTheStoreThatInstalledTheGame() {
		PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
		String game = RuntimeEnvironment.getApplication().getPackageName();
		// With no installer recorded the Play link is used and the source is null.
		assertEquals("market://details?id=game", rateMe());
		assertNull(lib.getApplicationSource());
		// Each other installer package gives its own store link, and only com.android.vending
		// counts as the Play Store.
		packages.setInstallerPackageName(game, "com.amazon.venezia");
		assertEquals("amzn://apps/android?p=game", rateMe());
		packages.setInstallerPackageName(game, "com.sec.android.app.samsungapps");
		assertEquals("samsungapps://ProductDetail/game", rateMe());
		assertFalse(lib.isAppInstalledFromPlayStore());
		packages.setInstallerPackageName(game, "com.android.vending");
		assertEquals("market://details?id=game", rateMe());
		assertTrue(lib.isAppInstalledFromPlayStore());
		assertEquals("com.android.vending", lib.getApplicationSource());
		// With no installer but the Samsung store package installed, its link is used.
		packages.setInstallerPackageName(game, null);
		PackageInfo samsungStore = new PackageInfo();
		samsungStore.packageName = "com.sec.android.app.samsungapps";
		shadowOf(packages).installPackage(samsungStore);
		assertEquals("samsungapps://ProductDetail/game", rateMe());
	}

	@Test
	public void deviceQueries() {
		ShadowBuild.setTags("release-keys");
		// Build tags decide: "test-keys" counts as rooted, "release-keys" does not.
		assertFalse(lib.isDeviceRooted());
		ShadowBuild.setTags("test-keys");
		assertTrue(lib.isDeviceRooted());
		assertEquals("1.0", lib.getVersionName());
		assertEquals(Build.VERSION.RELEASE, lib.getOsVersion());
		// An address needs four parts, each a number from 0 to 255.
		assertTrue(lib.IsIpAddressValid("192.168.0.255"));
		assertFalse(lib.IsIpAddressValid("192.168.0.256"));
		assertFalse(lib.IsIpAddressValid("192.168.0"));
		assertFalse(lib.IsIpAddressValid("192.168.0.x"));
		assertTrue(lib.hasInternetConnection());
		// With no active network the library reports no internet connection.
		shadowOf((ConnectivityManager) main.instance.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(lib.hasInternetConnection());
	}
}
