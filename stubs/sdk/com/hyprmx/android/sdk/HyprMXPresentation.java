// Stand-in for a HyprMX offer's presentation (an ad service this build cannot reach): show() starts
// HyprMX's player for a result, unless it is already playing; HyprMXHelper hands the result back.
package com.hyprmx.android.sdk;

import android.app.Activity;
import android.content.Intent;

public class HyprMXPresentation {

	public static final String ACTION_PLAY = "com.hyprmx.android.PLAY";
	static final int REQUEST_CODE = 0x4d58;

	boolean mPlaying = false;

	public void show(Activity activity) {
		if (mPlaying) {
			return;
		}
		mPlaying = true;
		activity.startActivityForResult(new Intent(ACTION_PLAY), REQUEST_CODE);
	}
}
