package com.zenlelor.ads;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenlelor.namcoworks.AdManagerBridge;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad library. init starts the manager of each ad network (one without its settings stays
 * off), and the engine launches ads with launchInterstitial, launchRewardedVideo and
 * launchOfferWall. A launch goes to the started managers in turn: when one reports a failure,
 * the next one is tried. Offline, an interstitial is one of the images bundled in the local
 * interstitials folder. What the managers report reaches the engine through the native methods.
 */
public class NMALib {

	public enum Store {
		GOOGLE_PLAY,
		NONE
	}

	public enum DevelopementLevel {
		RELEASE,
		CREDENTIALS
	}

	public enum ManagerType {
		ADMOB,
		AERSERV,
		FYBER,
		MOPUB
	}

	public enum ADType {
		INTERSTITIAL,
		REWARDED_VIDEO,
		OFFER_WALL
	}

	public enum NMAStatus {
		NMA_DISMISS_STATUS_CLOSED,
		NMA_DISMISS_STATUS_COMPLETED,
		NMA_DISMISS_STATUS_CLOSED_WITH_ERROR,
		NMA_DISMISS_STATUS_ABORTED,
		NMA_FAILED_STATUS_INTERNAL_ERROR,
		NMA_FAILED_STATUS_REQUEST_ERROR,
		NMA_FAILED_STATUS_NETWORK_ERROR,
		NMA_FAILED_STATUS_NO_FILL,
		NMA_FAILED_STATUS_UNKNOWN_ERROR,
		NMA_FAILED_STATUS_SESSION_NOT_STARTED,
		NMA_FAILED_STATUS_USER_CANCELLATION,
		NMA_FAILED_STATUS_AD_ALREADY_VISIBLE
	}

	/**
	 * The library's log. Debug and warning lines are written only while debug is on, and
	 * credentials only at the CREDENTIALS level. A null message is written as "null".
	 */
	public static class Log {
		public static void d(String tag, String msg) {
			if (isDebugEnabled())
				android.util.Log.d(tag, String.valueOf(msg));
		}

		public static void w(String tag, String msg) {
			if (isDebugEnabled())
				android.util.Log.w(tag, String.valueOf(msg));
		}

		public static void e(String tag, String msg) {
			android.util.Log.e(tag, String.valueOf(msg));
		}

		public static void credentials(String tag, String msg) {
			if (s_DevelopementLevel == DevelopementLevel.CREDENTIALS)
				android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	private static final String TAG = "NMALib";
	/** The assets folder of the local interstitial images. */
	private static final String LOCAL_INTERSTITIALS_FOLDER = "localInterstitials";
	/** Least time between two interstitials, in ms, while minimum-time checks are on. */
	private static final long INTERSTITIAL_COOLDOWN = 60 * 1000;

	public static boolean isAppFocused = false;
	/** Set when a rewarded video launch is asked for, cleared when it starts or fails. */
	public static boolean s_bShouldLaunchRV = false;

	private static Activity s_MainActivity;
	private static DevelopementLevel s_DevelopementLevel = DevelopementLevel.RELEASE;
	private static boolean s_bMinTimeChecksDisabled = false;
	private static boolean s_bTestMode = false;
	private static boolean s_bShowAd = false;
	private static boolean s_bInterstitialOnScreen = false;
	private static boolean s_bRewardedVideoOnScreen = false;
	private static Campaign s_Campaign = new Campaign("default", INTERSTITIAL_COOLDOWN);

	/** The managers, in the order a launch tries them. AerServ, which shows its PLC whatever the placement, comes last. */
	private static final Map<ManagerType, ManagerBase> s_Managers = new LinkedHashMap<ManagerType, ManagerBase>();

	/** The last launch: its ad type and placement, and the manager trying it until it answers. */
	private static ADType s_LaunchedAdType;
	private static String s_sLaunchedPlacement;
	private static ManagerType s_PendingManager;

	public static void init(String appId, Store store, Activity mainActivity, RelativeLayout layout, boolean cachingEnabled, boolean testMode) {
		s_MainActivity = mainActivity;
		s_bTestMode = testMode;
		isAppFocused = true;
		Log.credentials(TAG, "App id: " + appId + ", store: " + store);

		// A new session: no ad is on screen or asked for yet.
		s_bShowAd = s_bShouldLaunchRV = s_bInterstitialOnScreen = s_bRewardedVideoOnScreen = false;
		s_PendingManager = null;
		s_Campaign = new Campaign("default", INTERSTITIAL_COOLDOWN);

		s_Managers.clear();
		s_Managers.put(ManagerType.ADMOB, AdMobManager.getInstance());
		s_Managers.put(ManagerType.FYBER, FyberManager.getInstance());
		s_Managers.put(ManagerType.MOPUB, MoPubManager.getInstance());
		s_Managers.put(ManagerType.AERSERV, AerServManager.getInstance());
		for (ManagerBase manager : s_Managers.values()) {
			manager.setCachingEnabled(cachingEnabled);
			manager.init();
		}
	}

	/** Fyber's user id; to be set before init. */
	public static void initFyberUserId(String fyberUserId) {
		FyberManager.initFyberUserId(fyberUserId);
	}

	public static Activity getMainActivity() {
		return s_MainActivity;
	}

	public static String getSetting(String key) {
		return AdManagerBridge.getSetting(key);
	}

	public static void setDevelopement(DevelopementLevel level) {
		s_DevelopementLevel = level;
	}

	public static boolean isDebugEnabled() {
		return s_DevelopementLevel != DevelopementLevel.RELEASE;
	}

	public static boolean isTestDevice() {
		return s_bTestMode;
	}

	public static void setMinTimeChecksDisabled(boolean disabled) {
		s_bMinTimeChecksDisabled = disabled;
	}

	/** Whether the interstitial cooldown has passed, or minimum-time checks are off. */
	public static boolean canLaunchAd() {
		return s_bMinTimeChecksDisabled || s_Campaign.canLaunchInterstitial();
	}

	public static String getLocalInterstitalsFolder() {
		return LOCAL_INTERSTITIALS_FOLDER;
	}

	/** Whether the game lets an ad show now; nothing in this version stops it. */
	public static boolean getClientCanShowAd() {
		return true;
	}

	/** True from a launch until the ad asked for is shown (or the launch ends). */
	public static boolean getShowAd() {
		return s_bShowAd;
	}

	public static void setCanSetShowAd(boolean showAd) {
		s_bShowAd = showAd;
	}

	public static boolean getIsAdOnScreen() {
		return s_bInterstitialOnScreen || s_bRewardedVideoOnScreen;
	}

	public static void setIsInterstitialOnScreen(boolean onScreen) {
		s_bInterstitialOnScreen = onScreen;
	}

	public static void setIsRewardedVideoOnScreen(boolean onScreen) {
		s_bRewardedVideoOnScreen = onScreen;
	}

	public static void postDebugToast(final Activity activity, final String message) {
		if (isDebugEnabled() && activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// ----------------------------------------------------------------------------- launches (engine)

	/**
	 * False when no interstitial can be launched now: before init, while an ad is on screen,
	 * within the cooldown, or when no manager takes it.
	 */
	public static boolean launchInterstitial(String placement) {
		if (s_MainActivity == null || getIsAdOnScreen() || !canLaunchAd())
			return false;

		if (!s_Campaign.hasPlacement(placement))
			s_Campaign.addPlacement(new Placement(placement));

		if (!AdManagerBridge.bIsNetworkAvailable) {
			s_sLaunchedPlacement = placement;
			LocalInterstitialActivity.startInterstitial(s_MainActivity);
			return true;
		}
		return launch(ADType.INTERSTITIAL, placement, null);
	}

	public static boolean launchRewardedVideo(String placement) {
		return s_MainActivity != null && !getIsAdOnScreen() && launch(ADType.REWARDED_VIDEO, placement, null);
	}

	public static boolean launchOfferWall(String placement) {
		return s_MainActivity != null && !getIsAdOnScreen() && launch(ADType.OFFER_WALL, placement, null);
	}

	// ----------------------------------------------------------------------------- preloads (engine)

	/** These four ask the started managers in turn, as a launch does: true once one of them answers true. */
	public static boolean loadInterstitial(String placement) {
		for (ManagerBase manager : startedManagers()) {
			if (manager.loadInterstitial(s_MainActivity, placement))
				return true;
		}
		return false;
	}

	public static boolean hasInterstitial(String placement) {
		for (ManagerBase manager : startedManagers()) {
			if (manager.hasIntertitial(placement))
				return true;
		}
		return false;
	}

	public static boolean loadRewardedVideo(String placement) {
		for (ManagerBase manager : startedManagers()) {
			if (manager.loadRewardedVideo(s_MainActivity, placement, null, false))
				return true;
		}
		return false;
	}

	public static boolean hasRewardedVideo(String placement) {
		for (ManagerBase manager : startedManagers()) {
			if (manager.hasRewardedVideo(placement))
				return true;
		}
		return false;
	}

	/** Tries the started managers that come after the one given (all, for null). */
	private static boolean launch(ADType adType, String placement, ManagerType after) {
		s_LaunchedAdType = adType;
		s_sLaunchedPlacement = placement;
		boolean bPassed = after == null;
		for (Map.Entry<ManagerType, ManagerBase> entry : s_Managers.entrySet()) {
			ManagerBase manager = entry.getValue();
			if (!bPassed || !manager.isInitialised()) {
				bPassed = bPassed || entry.getKey() == after;
				continue;
			}
			s_PendingManager = entry.getKey();
			s_bShowAd = true;
			if (adType == ADType.REWARDED_VIDEO)
				s_bShouldLaunchRV = true;

			boolean bLaunched;
			if (adType == ADType.INTERSTITIAL)
				bLaunched = manager.launchInterstitial(s_MainActivity, placement);
			else if (adType == ADType.REWARDED_VIDEO)
				bLaunched = manager.launchRewardedVideo(s_MainActivity, placement, null, false);
			else
				bLaunched = manager.launchOfferWall(s_MainActivity, placement, null, false);
			if (bLaunched)
				return true;
		}
		s_PendingManager = null;
		s_bShowAd = false;
		if (adType == ADType.REWARDED_VIDEO)
			s_bShouldLaunchRV = false;
		return false;
	}

	// ----------------------------------------------------------------------------- manager callbacks

	public static void onAdDisplay(String placement, ManagerType type, ADType adType) {
		Log.d(TAG, "Ad displayed: " + placement + " " + type + " " + adType);
		s_PendingManager = null;
		s_bShowAd = false;
		setOnScreen(adType, true);
		if (adType == ADType.REWARDED_VIDEO)
			s_bShouldLaunchRV = false;
		Placement shown = s_Campaign.getPlacement(placement);
		if (shown != null)
			shown.setLastLaunchTime(new Date().getTime());
		nativeOnAdDisplay(placement, name(type), name(adType));
	}

	/** The local interstitial; a null placement is the one last launched. */
	public static void onAdDisplay(String placement) {
		onAdDisplay(placement != null ? placement : s_sLaunchedPlacement, null, ADType.INTERSTITIAL);
	}

	public static void onAdDismiss(String placement, ManagerType type, NMAStatus status, ADType adType) {
		Log.d(TAG, "Ad dismissed: " + placement + " " + type + " " + status + " " + adType);
		s_PendingManager = null;
		setOnScreen(adType, false);
		if (adType == ADType.REWARDED_VIDEO)
			s_bShouldLaunchRV = false;
		nativeOnAdDismiss(placement, name(type), name(status), name(adType));
	}

	public static void onAdDismiss(String placement) {
		onAdDismiss(placement != null ? placement : s_sLaunchedPlacement, null, NMAStatus.NMA_DISMISS_STATUS_CLOSED, ADType.INTERSTITIAL);
	}

	/** A failure of the manager trying a launch, whatever ad type it names, passes the launch on; the last failure reaches the engine under the ad type launched. */
	public static void onAdFailure(String placement, ManagerType type, NMAStatus status, ADType adType, String message) {
		Log.d(TAG, "Ad failed: " + placement + " " + type + " " + status + " " + adType + " " + message);
		ADType failedAdType = type == s_PendingManager ? s_LaunchedAdType : adType;
		if (type == s_PendingManager && launch(failedAdType, s_sLaunchedPlacement, type))
			return;
		nativeOnAdFailure(placement, name(type), name(status), name(failedAdType), message);
	}

	public static void onAdClicked(String placement, ManagerType type, ADType adType) {
		Log.d(TAG, "Ad clicked: " + placement + " " + type + " " + adType);
		nativeOnAdClicked(placement, name(type), name(adType));
	}

	public static void onRewardReceived(double amount, boolean bFromOfferWall) {
		Log.d(TAG, "Reward received: " + amount);
		nativeOnRewardReceived(amount, bFromOfferWall);
	}

	private static void setOnScreen(ADType adType, boolean onScreen) {
		if (adType == ADType.REWARDED_VIDEO)
			setIsRewardedVideoOnScreen(onScreen);
		else
			setIsInterstitialOnScreen(onScreen);
	}

	private static String name(Enum<?> value) {
		return value == null ? null : value.name();
	}

	// ----------------------------------------------------------------------------- lifecycle (main)

	private static List<ManagerBase> startedManagers() {
		List<ManagerBase> started = new ArrayList<ManagerBase>();
		for (ManagerBase manager : s_Managers.values()) {
			if (manager.isInitialised())
				started.add(manager);
		}
		return started;
	}

	public static void onStart() {
		for (ManagerBase manager : startedManagers())
			manager.onStart();
	}

	public static void onStop() {
		for (ManagerBase manager : startedManagers())
			manager.onStop();
	}

	public static void onPause() {
		isAppFocused = false;
		for (ManagerBase manager : startedManagers())
			manager.onPause();
	}

	public static void onResume() {
		isAppFocused = true;
		for (ManagerBase manager : startedManagers())
			manager.onResume();
	}

	public static void onBackPressed() {
		for (ManagerBase manager : startedManagers())
			manager.onBackPressed();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ManagerBase manager : startedManagers())
			manager.onActivityResult(requestCode, resultCode, data);
	}

	/** The managers are told first; the library then holds none until init runs again. */
	public static void onDestroy() {
		for (ManagerBase manager : startedManagers())
			manager.onDestroy();
		s_Managers.clear();
		s_MainActivity = null;
	}

	// ----------------------------------------------------------------------------- engine

	private static native void nativeOnAdDisplay(String placement, String provider, String adType);
	private static native void nativeOnAdDismiss(String placement, String provider, String status, String adType);
	private static native void nativeOnAdFailure(String placement, String provider, String status, String adType, String message);
	private static native void nativeOnAdClicked(String placement, String provider, String adType);
	private static native void nativeOnRewardReceived(double amount, boolean bFromOfferWall);
}
