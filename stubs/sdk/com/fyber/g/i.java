// Stand-in for the Fyber SDK's rewarded video requester (obfuscated name; an ad service this build
// cannot reach). See AdRequester. It keeps the virtual currency requester given for the video's
// reward, which the SDK's ad screen would poll; the stand-in has no ad screen.
package com.fyber.g;

import com.fyber.ads.b_2;

public class i extends AdRequester {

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
}
