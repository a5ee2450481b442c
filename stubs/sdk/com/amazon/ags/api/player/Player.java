// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: a player: a() id, b() alias, c() avatar address.
package com.amazon.ags.api.player;

public class Player {

	private final String id;
	private final String alias;
	private final String avatarUrl;

	public Player(String id, String alias, String avatarUrl) {
		this.id = id;
		this.alias = alias;
		this.avatarUrl = avatarUrl;
	}

	public String a() {
		return id;
	}

	public String b() {
		return alias;
	}

	public String c() {
		return avatarUrl;
	}
}
