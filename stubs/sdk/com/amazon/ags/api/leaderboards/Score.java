// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: a score on a leaderboard: a() player id, b() player alias,
// c() score, d() rank.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.player.Player;

public class Score {

	final Player player;
	private final long score;
	private final int rank;

	Score(Player player, long score, int rank) {
		this.player = player;
		this.score = score;
		this.rank = rank;
	}

	public String a() {
		return player.a();
	}

	public String b() {
		return player.b();
	}

	public long c() {
		return score;
	}

	public int d() {
		return rank;
	}
}
