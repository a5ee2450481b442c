// Stand-in for the Fyber SDK's virtual currency error (obfuscated name; an ad service this build
// cannot reach).
package com.fyber.d;

public class a_2 {

	private final String mMessage;

	public a_2(String message) {
		mMessage = message;
	}

	public String a() {
		return mMessage;
	}
}
