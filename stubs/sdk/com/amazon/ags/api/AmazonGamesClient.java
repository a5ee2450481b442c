// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: the client of the GameCircle service. GameCircle is not on this
// device, so initialising answers "not ready" (on the main looper) and no client is ever handed out.
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.overlay.PopUpLocation;

import java.util.EnumSet;

public abstract class AmazonGamesClient {

	/** Initialises the service for the features asked for; the answer comes to the callback. */
	public static void a(Activity activity, final AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onServiceNotReady(AmazonGamesStatus.CANNOT_BIND);
			}
		});
	}

	/** Shuts the service down: nothing is bound here. */
	public static void h() {
	}

	/** Where the service's pop-ups show. */
	public abstract void a(PopUpLocation location);

	public abstract LeaderboardsClient d();

	public abstract AchievementsClient e();
}
