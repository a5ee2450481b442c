// Stand-in for the Fyber SDK's virtual currency answer (obfuscated name; an ad service this build
// cannot reach): a() is the coins earned since the last poll, d() the currency's name.
package com.fyber.d;

public class b_2 {

	private final double mDelta;
	private final String mCurrencyName;

	public b_2(double delta, String currencyName) {
		mDelta = delta;
		mCurrencyName = currencyName;
	}

	public double a() {
		return mDelta;
	}

	public String d() {
		return mCurrencyName;
	}
}
