// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: the answer to a player request; c() the player.
package com.amazon.ags.api.player;

import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;

public class RequestPlayerResponse extends RequestResponse {

	private final Player player;

	RequestPlayerResponse(Player player) {
		super(ErrorCode.NONE);
		this.player = player;
	}

	public Player c() {
		return player;
	}
}
