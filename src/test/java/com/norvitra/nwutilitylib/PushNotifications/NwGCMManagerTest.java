package com.norvitra.nwutilitylib.PushNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.norvitra.nwutilitylib.NwUtilityLib;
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

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class NwGCMManagerTest {

	private ActivityController<main> controller;
	private GameServer server;
	private NwUtilityLib lib;

	@Before
	public void setUp() throws Exception {
		server = new GameServer();
		controller = Robolectric.buildActivity(main.class).create().start().resume();
		lib = NwUtilityLib.sharedInstance();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		server.stop();
	}

	/** The engine's push setup for that sender; the registration service it starts runs and its token is returned. */
	private String initPush(String senderId) throws Exception {
		lib.initPushNotificationData(senderId, server.address(), "game1");
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NwGCMRegistrationIntentService.class.getName(), started.getComponent().getClassName());
		// The init call must only fetch a token, not register; initPushNotificationDataGetsAToken
		// confirms this by finding no server requests.
		assertFalse(started.getBooleanExtra("startRegistration", true));
		// onHandleIntent is called directly rather than left to the service queue, so the token is
		// in the GCM data object once this returns.
		Robolectric.buildService(NwGCMRegistrationIntentService.class, started).create().get().onHandleIntent(started);
		return NwGCMManager.getGCMDataObject().getToken();
	}

	/** The settings once they hold that token as the registered one. */
	private static JSONObject awaitSettings(String token) throws Exception {
		// Polls up to 500 times at 10 ms because the settings are written only after the push
		// server answers, off the test thread.
		for (int i = 0; i < 500; i++) {
			// The file is read only once it exists, so an early poll before the first save does
			// not fail.
			JSONObject settings = settingsFile().exists() ? NwGCMManager.ReadNotificationsSettingsFile() : null;
			// The key old_token holds the token last registered successfully, so a match means
			// this registration's save has landed.
			if (settings != null && token.equals(settings.optString("old_token"))) {
				return settings;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("settings never saved with " + token);
	}

	private static File settingsFile() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), NwGCMManager.NOTIFICATIONS_SETTINGS_FILE);
	}

	/** Player 42 registered for pushes from sender1, with the settings saved. */
	private void register() throws Exception {
		String token = initPush("sender1");
		lib.startPushNotificationRegistration(42, null);
		awaitSettings(token);
	}

	/** GCM's message intent for a push with that mid. */
	private static Intent push(String mid) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender1").putExtra("mid", mid);
	}

	/** Hands the push to the listener service and gives the notification it shows under that id. */
	private static Notification push(Intent push, int id) throws InterruptedException {
		// startCommand delivers the intent as the system would, which makes the listener build and
		// post the notification.
		Robolectric.buildService(NwGCMListenerService.class, push).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = null;
		for (int i = 0; i < 500 && shown == null; i++) {
			Thread.sleep(10);
			shown = shadowOf(notifications).getNotification(id);
		}
		assertNotNull(shown);
		return shown;
	}

	/** Waits until the push server has n opens. */
	private void awaitOpens(int n) throws InterruptedException {
		for (int i = 0; i < 500 && server.opens().size() < n; i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void initPushNotificationDataGetsAToken() throws Exception {
		String token = initPush("sender1");
		assertEquals(InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("sender1", "GCM", null), token);
		// Without a registration call, getting a token must not contact the push server at all.
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void registrationReachesThePushServerAndIsSaved() throws Exception {
		String first = initPush("sender1");
		lib.startPushNotificationRegistration(42, "{\"level\":3}");
		JSONObject settings = awaitSettings(first);
		assertEquals(42, settings.getLong("user_id"));
		assertEquals(server.address(), settings.getString("serverAddress"));
		assertEquals("game1", settings.getString("gameId"));
		JSONObject device = server.devices("game1").get(first);
		assertEquals(42, device.getLong("user_id"));
		assertEquals("{\"level\":3}", device.getString("game_data"));
		assertEquals("android", device.getString("platform"));
		assertFalse(device.has("old_token"));

		String second = initPush("sender2");
		assertNotEquals(first, second);
		lib.startPushNotificationRegistration(42, "{\"level\":4}");
		awaitSettings(second);
		// Registering a new token for the same game replaces the device entry rather than adding
		// one, and sends the previous token as old_token.
		assertEquals(Collections.singleton(second), server.devices("game1").keySet());
		assertEquals(first, server.devices("game1").get(second).getString("old_token"));
	}

	@Test
	public void failedRegistrationLeavesTheSettingsAsTheyWere() throws Exception {
		String first = initPush("sender1");
		lib.startPushNotificationRegistration(42, null);
		awaitSettings(first);
		byte[] saved = Files.readAllBytes(settingsFile().toPath());
		initPush("sender2");
		// With the server down, the second registration cannot succeed, so the file written after
		// the first must stay byte for byte the same.
		server.stop();
		lib.startPushNotificationRegistration(42, null);
		// A fixed wait is used because a failed registration leaves no saved state to poll for.
		Thread.sleep(500);
		assertEquals(new String(saved, "UTF-8"), new String(Files.readAllBytes(settingsFile().toPath()), "UTF-8"));
	}

	@Test
	public void pushMessageShowsANotificationThatOpensMainEvenWithoutMain() throws Exception {
		lib.setDefaultIconsForNotifications(R.drawable.notification_small, R.drawable.notification_large);
		register();
		// Destroying main and clearing the manager's activity leaves the listener with no activity
		// to reach, yet it must still build a working notification.
		controller.pause().stop().destroy();
		NwGCMManager.setActivity(null); // a later start of the process, for the push alone

		Notification shown = push(push("4294967297").putExtra("title", "News").putExtra("message", "A new level")
				.putExtra("icon", "notification_large"), 3); // 4294967297 % Integer.MAX_VALUE
		assertEquals("News", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("A new level", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The small icon comes from the defaults set above, while the push's icon extra supplies
		// the large one.
		assertEquals(R.drawable.notification_small, shown.getSmallIcon().getResId());
		assertTrue(shown.extras.containsKey(Notification.EXTRA_LARGE_ICON));
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(main.class.getName(), opens.getComponent().getClassName());
		assertEquals("4294967297", opens.getStringExtra("notification_mid"));
		// A fresh activity is built so that tearDown has a running one to pause, stop and destroy.
		controller = Robolectric.buildActivity(main.class).create().start().resume();
	}

	@Test
	public void openedPushIsReportedToThePushServer() throws Exception {
		register();
		Intent fromPush = new Intent(RuntimeEnvironment.getApplication(), main.class).putExtra("notification_mid", "77");
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(main.class, fromPush).create().start().resume();
		// A second mid arrives by newIntent on the live activity, so both the launch intent and a
		// later intent must be reported.
		controller.newIntent(new Intent(fromPush).putExtra("notification_mid", "78"));
		awaitOpens(2);
		// The mid string is sent to the open endpoint as a JSON number.
		assertTrue(server.requests().contains("/open/game1 json={\"mid\":77}"));
		assertEquals(new HashSet<String>(Arrays.asList("game1 77", "game1 78")), new HashSet<String>(server.opens()));
	}

	@Test
	public void tapOnTheOlderOfTwoPushesOpensItsOwn() throws Exception {
		lib.setDefaultIconsForNotifications(R.drawable.notification_small, R.drawable.notification_large);
		register();
		// Here each notification id equals its mid, 100 and 200.
		Notification older = push(push("100"), 100);
		push(push("200"), 200);
		controller.pause().stop();
		// Tapping the older notification must deliver its own mid, so the later push must not have
		// overwritten the first pending intent's extras.
		controller.newIntent(shadowOf(older.contentIntent).getSavedIntent()).restart().resume();
		awaitOpens(1);
		assertEquals(Collections.singletonList("game1 100"), server.opens());
	}
}
