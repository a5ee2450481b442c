// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: receives a response.
package com.amazon.ags.api;

public interface AGResponseCallback<T extends RequestResponse> {
	void onComplete(T response);
}
