// Stand-in for the Fyber SDK's offer wall requester (obfuscated name; an ad service this build
// cannot reach). See AdRequester.
package com.fyber.g;

import com.fyber.ads.b_2;

public class e extends AdRequester {

	private e(f callback) {
		super(callback, b_2.OFFER_WALL);
	}

	public static e a(f callback) {
		return new e(callback);
	}
}
