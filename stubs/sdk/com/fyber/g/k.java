// Stand-in for the Fyber SDK's virtual currency requester (obfuscated name; an ad service this
// build cannot reach). Its server holds the coins the user has earned in all (earnedCoins); a poll
// answers on the main looper with those earned since the last poll, or with the request's error.
package com.fyber.g;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class k {

	private static final String CURRENCY_NAME = "coins";
	/** The coins the user has earned in all, as the server counts them. */
	public static double earnedCoins = 0;
	private static double sPolledCoins = 0;

	private final j mCallback;

	private k(j callback) {
		mCallback = callback;
	}

	public static k a(j callback) {
		return new k(callback);
	}

	public void a(final Context context) {
		new Handler(Looper.getMainLooper()).post(() -> {
			g error = AdRequester.error(context);
			if (error != null) {
				mCallback.onRequestError(error);
				return;
			}
			double delta = earnedCoins - sPolledCoins;
			sPolledCoins = earnedCoins;
			mCallback.onSuccess(new com.fyber.d.b_2(delta, CURRENCY_NAME));
		});
	}
}
