// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: why the service is not ready (CANNOT_BIND: no activity to bind
// it from).
package com.amazon.ags.api;

public enum AmazonGamesStatus {
	CANNOT_BIND
}
