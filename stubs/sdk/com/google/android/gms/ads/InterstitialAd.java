// Stand-in for Google Mobile Ads' interstitial (an ad service this build cannot reach). The ad
// server fills the ad units in adUnits and no others (ERROR_CODE_NO_FILL). Answers come on the
// main looper; a shown ad stays open for SHOW_TIME_MS, then closes.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class InterstitialAd {

	/** The ad units the ad server has interstitials for. */
	public static final Set<String> adUnits = Collections.synchronizedSet(new HashSet<String>());
	public static final long SHOW_TIME_MS = 5000;
	private static final int ERROR_CODE_NO_FILL = 3;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mListener = new AdListener() {
	};
	private String mAdUnitId;
	private boolean mLoaded;

	public InterstitialAd(Context context) {
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public String getAdUnitId() {
		return mAdUnitId;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		final String adUnitId = mAdUnitId;
		mHandler.post(() -> {
			if (adUnits.contains(adUnitId)) {
				mLoaded = true;
				mListener.onAdLoaded();
			} else {
				mListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (!mLoaded) {
			return;
		}
		mLoaded = false;
		mHandler.post(() -> mListener.onAdOpened());
		mHandler.postDelayed(() -> mListener.onAdClosed(), SHOW_TIME_MS);
	}
}
