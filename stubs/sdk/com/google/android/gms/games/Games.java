// Stand-in for Google Play services' Play Games: its APIs, each keeping the game's data in memory.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {

	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static final Players Players = new Players();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Achievements Achievements = new Achievements();
	public static final Snapshots Snapshots = new Snapshots();

	/** Signs the player out of the game: Play services forgets the chosen account. */
	public static PendingResult<Status> signOut(GoogleApiClient client) {
		checkConnected(client);
		GoogleApiClient.account = null;
		return new PendingResult<Status>(new Status(GamesStatusCodes.STATUS_OK));
	}

	/** Play services refuses calls through a client that is not connected. */
	public static void checkConnected(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}
}
