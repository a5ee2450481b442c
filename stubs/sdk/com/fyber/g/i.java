// Stand-in for the Fyber SDK's rewarded video requester (obfuscated name; an ad service this build
// cannot reach). See AdRequester. A video handed over plays for PLAY_TIME_MS; when it ends, the
// virtual currency requester given with it (a(k)) polls for the coins earned.
package com.fyber.g;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.b_2;

public class i extends AdRequester {

	public static final long PLAY_TIME_MS = 30000;

	private k mCurrencyRequester;

	private i(f callback) {
		super(callback, b_2.REWARDED_VIDEO);
	}

	public static i a(f callback) {
		return new i(callback);
	}

	public i a(k currencyRequester) {
		mCurrencyRequester = currencyRequester;
		return this;
	}

	@Override
	void handedOver(final Context context) {
		new Handler(Looper.getMainLooper()).postDelayed(() -> mCurrencyRequester.a(context), PLAY_TIME_MS);
	}
}
