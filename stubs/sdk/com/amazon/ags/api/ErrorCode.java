// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: the error of a response (NONE for success; UNKNOWN_ID for a
// leaderboard or achievement the game does not have).
package com.amazon.ags.api;

public enum ErrorCode {
	NONE,
	UNKNOWN_ID
}
