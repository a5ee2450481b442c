// Stand-in for the MoPub SDK's rewarded videos (an ad service this build cannot reach). The ad
// server fills the ad units in rewards, each with its reward amount, and no others (NO_FILL).
// Answers come on the main looper; a video plays for PLAY_TIME_MS, completes with its reward and
// closes.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class MoPubRewardedVideos {

	/** The ad units the ad server has rewarded videos for, with their reward amounts. */
	public static final Map<String, Integer> rewards = new ConcurrentHashMap<String, Integer>();
	public static final long PLAY_TIME_MS = 30000;

	private static final Set<String> sLoaded = Collections.synchronizedSet(new HashSet<String>());
	private static MoPubRewardedVideoListener sListener;

	public static void initializeRewardedVideo(Activity activity) {
		sLoaded.clear();
		Log.i("MoPub", "rewarded videos initialised for " + activity);
	}

	public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
		sListener = listener;
	}

	public static boolean hasRewardedVideo(String adUnitId) {
		return sLoaded.contains(adUnitId);
	}

	public static void loadRewardedVideo(final String adUnitId) {
		post(0, () -> {
			if (rewards.containsKey(adUnitId)) {
				sLoaded.add(adUnitId);
				sListener.onRewardedVideoLoadSuccess(adUnitId);
			} else {
				sListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
			}
		});
	}

	public static void showRewardedVideo(final String adUnitId) {
		if (!sLoaded.remove(adUnitId)) {
			post(0, () -> sListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE));
			return;
		}
		final int amount = rewards.containsKey(adUnitId) ? rewards.get(adUnitId) : 0;
		post(0, () -> sListener.onRewardedVideoStarted(adUnitId));
		post(PLAY_TIME_MS, () -> {
			sListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(true, amount));
			sListener.onRewardedVideoClosed(adUnitId);
		});
	}

	private static void post(long delayMs, Runnable answer) {
		new Handler(Looper.getMainLooper()).postDelayed(answer, delayMs);
	}
}
