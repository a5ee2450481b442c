// Stand-in for the AdColony SDK (an ad network this build cannot reach), started by the Fyber
// stand-in as a network Fyber mediates. It keeps the pause and resume calls it is given.
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdColony {

	/** Each pause and resume call, as its method name. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private static boolean sConfigured = false;

	public static void configure(Activity activity, String appId) {
		sConfigured = true;
		Log.i("AdColony", "configured for " + appId);
	}

	public static boolean isConfigured() {
		return sConfigured;
	}

	public static void pause() {
		calls.add("pause");
	}

	public static void resume(Activity activity) {
		calls.add("resume");
	}
}
