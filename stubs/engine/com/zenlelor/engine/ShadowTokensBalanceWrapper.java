// Part of the engine stand-in: TokensBalanceWrapper's native methods. The token server's address is
// the one the token server stand-in (TokenServer) sets when it starts.
package com.zenlelor.engine;

import com.zenlelor.tokens.TokensBalanceWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TokensBalanceWrapper.class)
public class ShadowTokensBalanceWrapper {

	/** The tokens the player spent while offline, as the engine would count them. */
	public static int offlineTokensUsed = 0;

	@Implementation
	protected static String nativeGetTokensServerAddress() {
		Engine.record("nativeGetTokensServerAddress");
		return System.getProperty(TokenServer.ADDRESS_PROPERTY);
	}

	@Implementation
	protected static void nativeProcessResponse(String output) {
		Engine.record("nativeProcessResponse", output);
	}

	@Implementation
	protected static void nativeRequestFailed() {
		Engine.record("nativeRequestFailed");
	}

	@Implementation
	protected static int nativeGetOfflineTokensUsed() {
		Engine.record("nativeGetOfflineTokensUsed");
		return offlineTokensUsed;
	}
}
