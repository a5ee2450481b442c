// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: a score on a leaderboard: a() player id, b() player alias,
// c() score, d() rank.
package com.amazon.ags.api.leaderboards;

public interface Score {
	String a();

	String b();

	long c();

	int d();
}
