// Stand-in for the Fyber SDK's interstitial requester (obfuscated name; an ad service this build
// cannot reach). See AdRequester.
package com.fyber.g;

import com.fyber.ads.b_2;

public class d extends AdRequester {

	private d(f callback) {
		super(callback, b_2.INTERSTITIAL);
	}

	public static d a(f callback) {
		return new d(callback);
	}
}
