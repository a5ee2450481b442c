// Stand-in for the MoPub SDK's reward of a rewarded video (an ad service this build cannot reach).
package com.mopub.common;

public final class MoPubReward {

	private final boolean mSuccessful;
	private final int mAmount;

	public MoPubReward(boolean successful, int amount) {
		mSuccessful = successful;
		mAmount = amount;
	}

	public boolean isSuccessful() {
		return mSuccessful;
	}

	public int getAmount() {
		return mAmount;
	}
}
