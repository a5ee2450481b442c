package com.vellafen.nwloginlib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.vellafen.nwresultslib.Amazon.NwAmazonGCResultsAchievementsFetcher;
import com.vellafen.nwresultslib.Amazon.NwAmazonGCResultsScoresFetcher;
import com.vellafen.nwresultslib.Google.NwGoogleResultsAchievementsFetcher;
import com.vellafen.nwresultslib.Google.NwGoogleResultsScoresFetcher;
import com.vellafen.nwresultslib.NwResultsLib;
import com.vellafen.nwsociallib.NwSocialLib;
import com.zenlelor.engine.Engine;
import com.zenlelor.namcoworks.main;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** Test host: main running, the sign-in, results and social libraries and Play Games fresh. */
public final class GoogleTestHost {

	public static final String ACCOUNT = "player@localhost";

	/** Clears the libraries' statics and the stand-in's data, then starts main. */
	public static ActivityController<main> start() throws Exception {
		clear(NwLoginLib.class, "mGoogleApiClient");
		clear(NwLoginLib.class, "sharedInstance");
		clear(NwLoginLib.class, "facebookCallbackManager");
		Field delegates = NwLoginLib.class.getDeclaredField("clientDelegates");
		delegates.setAccessible(true);
		Arrays.fill((Object[]) delegates.get(null), null);
		clear(NwSocialLib.class, "sharedInstance");
		clear(NwSocialLib.class, "s_ManagersList");
		clear(NwResultsLib.class, "sharedInstance");
		clear(NwResultsLib.class, "s_ManagersList");
		clear(NwGoogleResultsScoresFetcher.class, "sharedInstance");
		clear(NwGoogleResultsAchievementsFetcher.class, "sharedInstance");
		clear(NwAmazonGCResultsScoresFetcher.class, "sharedInstance");
		clear(NwAmazonGCResultsAchievementsFetcher.class, "sharedInstance");
		GoogleApiClient.account = ACCOUNT;
		Games.Leaderboards.reset();
		Games.Achievements.reset();
		Engine.reset();
		ActivityController<main> controller = Robolectric.buildActivity(main.class).create().start().resume();
		idle();
		// The client main built and connected on resume: the player has not signed in to the game yet.
		NwLoginLib.getGoogleApiClient().disconnect();
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen main started for a result, answered with resultCode and data through main. */
	public static ShadowActivity.IntentForResult answer(int resultCode, Intent data) {
		ShadowActivity shadow = shadowOf(main.instance);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		shadow.receiveResult(started.intent, resultCode, data);
		idle();
		return started;
	}

	public static ShadowActivity.IntentForResult answerStartedScreen(int resultCode) {
		return answer(resultCode, new Intent());
	}

	/** The arguments of the engine's last call of that name. */
	public static Object[] last(String name) {
		List<Engine.Call> calls = Engine.calls(name);
		return calls.get(calls.size() - 1).args;
	}

	/** A field of an object the engine got, read as the engine reads it. */
	public static Object field(Object data, String name) throws Exception {
		Field field = data.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(data);
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
