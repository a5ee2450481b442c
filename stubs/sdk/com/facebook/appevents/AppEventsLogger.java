// Stand-in for the Facebook SDK's app events: logs the app's activation and deactivation.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {

	public static void activateApp(Context context) {
		Log.i("AppEventsLogger", "app activated: " + context.getPackageName());
	}

	public static void deactivateApp(Context context) {
		Log.i("AppEventsLogger", "app deactivated: " + context.getPackageName());
	}
}
