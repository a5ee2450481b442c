// Part of the engine stand-in: ReceiptVerifyWrapper's native methods.
package com.zenlelor.engine;

import com.zenlelor.tokens.ReceiptVerifyWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Same record names as ShadowTokensBalanceWrapper; entries can't show which one called.
 */
@Implements(ReceiptVerifyWrapper.class)
public class ShadowReceiptVerifyWrapper {

	@Implementation
	protected static void nativeProcessResponse(String output) {
		Engine.record("nativeProcessResponse", output);
	}

	@Implementation
	protected static void nativeRequestFailed() {
		Engine.record("nativeRequestFailed");
	}
}
