// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: the error of a response (NONE for success).
package com.amazon.ags.api;

public enum ErrorCode {
	NONE
}
