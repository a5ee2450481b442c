// Stand-in for the MoPub SDK's lifecycle entry (an ad service this build cannot reach): it keeps
// the activity lifecycle calls the SDK is given, in order.
package com.mopub.common;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MoPub {

	/** Each lifecycle call, as its method name. */
	public static final List<String> lifecycleCalls = Collections.synchronizedList(new ArrayList<String>());

	public static void onStart(Activity activity) {
		record("onStart", activity);
	}

	public static void onStop(Activity activity) {
		record("onStop", activity);
	}

	public static void onPause(Activity activity) {
		record("onPause", activity);
	}

	public static void onResume(Activity activity) {
		record("onResume", activity);
	}

	public static void onDestroy(Activity activity) {
		record("onDestroy", activity);
	}

	public static void onBackPressed(Activity activity) {
		record("onBackPressed", activity);
	}

	private static void record(String call, Activity activity) {
		lifecycleCalls.add(call);
		Log.i("MoPub", call + " " + activity);
	}
}
