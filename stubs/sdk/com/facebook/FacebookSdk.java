// Stand-in for the Facebook SDK (a sign-in service no reachable registry serves in a usable form):
// its start-up.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

	public static void sdkInitialize(Context context) {
		Log.i("FacebookSdk", "initialised for " + context.getPackageName());
	}

	public static void setApplicationId(String applicationId) {
		Log.i("FacebookSdk", "application id " + applicationId);
	}
}
