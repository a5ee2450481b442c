// Stand-in for the AerServ SDK's interstitial (an ad service this build cannot reach). Its ad server
// has ads for the PLCs in plcs, each with the virtual currency its video rewards (null for a plain
// interstitial). A preloading interstitial loads at once and sends PRELOAD_READY, or AD_FAILED for
// another PLC; show() then shows it for SHOW_TIME_MS. Events come on the main looper.
package com.aerserv.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AerServInterstitial {

	public static final Map<String, AerServVirtualCurrency> plcs = Collections.synchronizedMap(new HashMap<String, AerServVirtualCurrency>());
	public static final long SHOW_TIME_MS = 5000;

	private final AerServConfig mConfig;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mReady = false;

	public AerServInterstitial(AerServConfig config) {
		mConfig = config;
		if (config.preload) {
			mHandler.post(() -> {
				if (plcs.containsKey(mConfig.plc)) {
					mReady = true;
					send(AerServEvent.PRELOAD_READY);
				} else {
					send(AerServEvent.AD_FAILED, "No ad for PLC " + mConfig.plc);
				}
			});
		}
	}

	/** Shows the ad once it is preloaded; before that it does nothing. */
	public void show() {
		if (!mReady) {
			return;
		}
		mReady = false;
		final AerServVirtualCurrency reward = plcs.get(mConfig.plc);
		mHandler.postDelayed(() -> {
			if (reward != null) {
				send(AerServEvent.VIDEO_COMPLETED);
				send(AerServEvent.VC_REWARDED, reward);
			}
			send(AerServEvent.AD_DISMISSED);
		}, SHOW_TIME_MS);
	}

	private void send(AerServEvent event, Object... args) {
		mConfig.listener.onAerServEvent(event, Arrays.asList(args));
	}
}
