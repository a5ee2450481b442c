// Stand-in for the Fyber SDK's rewarded video requester (obfuscated name; an ad service this build
// cannot reach). See AdRequester.
package com.fyber.g;

import com.fyber.ads.b_2;

public class i extends AdRequester {

	private i(f callback) {
		super(callback, b_2.REWARDED_VIDEO);
	}

	public static i a(f callback) {
		return new i(callback);
	}

	public i a(k currencyRequester) {
		return this;
	}
}
