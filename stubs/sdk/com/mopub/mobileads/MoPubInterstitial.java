// Stand-in for the MoPub SDK's interstitial (an ad service this build cannot reach). The ad server
// fills the ad units in adUnits and no others (NO_FILL). Answers come on the main looper; a shown
// ad stays on screen for SHOW_TIME_MS, then closes.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubInterstitial {

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	/** The ad units the ad server has interstitials for. */
	public static final Set<String> adUnits = Collections.synchronizedSet(new HashSet<String>());
	public static final long SHOW_TIME_MS = 5000;

	private final String mAdUnitId;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private InterstitialAdListener mListener;
	private String mKeywords;
	private boolean mReady;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	public void setKeywords(String keywords) {
		mKeywords = keywords;
	}

	public String getKeywords() {
		return mKeywords;
	}

	public void load() {
		mHandler.post(() -> {
			if (adUnits.contains(mAdUnitId)) {
				mReady = true;
				mListener.onInterstitialLoaded(this);
			} else {
				mListener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
			}
		});
	}

	public boolean isReady() {
		return mReady;
	}

	public boolean show() {
		if (!mReady) {
			return false;
		}
		mReady = false;
		mHandler.post(() -> mListener.onInterstitialShown(this));
		mHandler.postDelayed(() -> mListener.onInterstitialDismissed(this), SHOW_TIME_MS);
		return true;
	}

	public void destroy() {
		mReady = false;
		mHandler.removeCallbacksAndMessages(null);
	}
}
