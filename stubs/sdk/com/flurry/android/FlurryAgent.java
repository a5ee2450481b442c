// Stand-in for the Flurry Analytics SDK (an analytics service that this build cannot reach): it
// keeps the session and the events sent in it in memory and logs them.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";
	private static String sApiKey;
	/** Each event sent, as "name" or "name {params}", with " (timed)" or " (end)" where it applies. */
	public static final List<String> sentEvents = Collections.synchronizedList(new ArrayList<String>());

	public static void init(Context context, String apiKey) {
		sApiKey = apiKey;
		Log.i(TAG, "session started for key " + apiKey);
	}

	public static void setUserId(String userId) {
		Log.i(TAG, "user " + userId);
	}

	public static void logEvent(String event) {
		send(event);
	}

	public static void logEvent(String event, boolean timed) {
		send(event + (timed ? " (timed)" : ""));
	}

	public static void logEvent(String event, Map<String, String> parameters, boolean timed) {
		send(event + " " + parameters + (timed ? " (timed)" : ""));
	}

	public static void endTimedEvent(String event) {
		send(event + " (end)");
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session ended for key " + sApiKey);
		sApiKey = null;
	}

	private static void send(String event) {
		if (sApiKey == null) {
			Log.w(TAG, "no session, dropped: " + event);
			return;
		}
		sentEvents.add(event);
		Log.i(TAG, "sent: " + event);
	}
}
