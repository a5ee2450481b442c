// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: a response; a() is its error code.
package com.amazon.ags.api;

public class RequestResponse {

	private final ErrorCode error;

	public RequestResponse(ErrorCode error) {
		this.error = error;
	}

	public ErrorCode a() {
		return error;
	}
}
