// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: the client of the GameCircle service. Initialising binds the
// service from the given activity and hands the client to the callback on the main looper; the
// client stays bound until shutdown. Its parts keep the game's data in memory and show their
// overlays over that activity.
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.player.PlayerClient;

import java.util.EnumSet;

public class AmazonGamesClient {

	private static AmazonGamesClient bound;

	private final LeaderboardsClient leaderboards;
	private final AchievementsClient achievements;
	private final PlayerClient player = new PlayerClient();

	private AmazonGamesClient(Activity activity) {
		leaderboards = new LeaderboardsClient(activity);
		achievements = new AchievementsClient(activity);
	}

	/** Initialises the service for the features asked for; the answer comes to the callback. */
	public static void a(final Activity activity, final AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (activity == null) {
					callback.onServiceNotReady(AmazonGamesStatus.CANNOT_BIND);
					return;
				}
				bound = new AmazonGamesClient(activity);
				callback.onServiceReady(bound);
			}
		});
	}

	/** The bound client, or null before the service is ready and after shutdown. */
	public static AmazonGamesClient b() {
		return bound;
	}

	/** Shuts the service down. */
	public static void h() {
		bound = null;
	}

	/** Where the service's pop-ups show: this stand-in shows none. */
	public void a(PopUpLocation location) {
	}

	public PlayerClient c() {
		return player;
	}

	public LeaderboardsClient d() {
		return leaderboards;
	}

	public AchievementsClient e() {
		return achievements;
	}
}
