// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: a pending response; a(callback) sets who receives it.
package com.amazon.ags.api;

public interface AGResponseHandle<T extends RequestResponse> {
	void a(AGResponseCallback<T> callback);
}
