// Stand-in for Google Play services' Players API: the signed-in player is the one of the account
// Play services signs the game in with (GoogleApiClient.account).
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;

public class Players {

	/** Whether the signed-in player has set a profile picture; one without has no icon image. */
	public boolean hasIcon = true;

	public interface LoadPlayersResult extends Result {
		PlayerBuffer getPlayers();
	}

	/** The signed-in player, or null when no account is chosen. */
	public Player getCurrentPlayer(GoogleApiClient client) {
		Games.checkConnected(client);
		String account = GoogleApiClient.account;
		if (account == null) {
			return null;
		}
		String id = "g" + (account.hashCode() & 0xffffffffL);
		String name = account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
		return new Player(id, name, hasIcon ? Uri.parse("content://com.google.android.gms.games/icon/" + id) : null);
	}
}
