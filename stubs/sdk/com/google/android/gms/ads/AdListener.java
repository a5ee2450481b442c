// Stand-in for Google Mobile Ads' ad listener (an ad service this build cannot reach).
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}

	public void onAdLeftApplication() {
	}
}
