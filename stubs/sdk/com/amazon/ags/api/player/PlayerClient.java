// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: the player part of the client. The player signed in to
// GameCircle on this device is LOCAL.
package com.amazon.ags.api.player;

import com.amazon.ags.api.AGResponseHandle;

public class PlayerClient {

	public static final Player LOCAL = new Player("amzn1.gc.player", "player", "content://com.amazon.ags/avatar/amzn1.gc.player");

	/** The signed-in player. */
	public AGResponseHandle<RequestPlayerResponse> a(Object... userData) {
		return new AGResponseHandle<RequestPlayerResponse>(new RequestPlayerResponse(LOCAL));
	}
}
