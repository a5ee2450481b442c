// Stand-in for the HyprMX SDK's helper (an ad service this build cannot reach): it hands the
// player's result to the presentation that started it, which may then be shown again.
package com.hyprmx.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fyber.mediation.hyprmx.a.a_2;

public final class HyprMXHelper {

	public static void processActivityResult(Activity activity, int requestCode, int resultCode, Intent data, a_2.Presenter presenter) {
		if (requestCode == HyprMXPresentation.REQUEST_CODE) {
			presenter.h().mPlaying = false;
			Log.i("HyprMX", "player returned " + resultCode + " to " + activity);
		}
	}
}
