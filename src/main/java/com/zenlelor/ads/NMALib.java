package com.zenlelor.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * The ad library's entry for AdManagerBridge: it keeps the main activity, its layout and the
 * store, and follows the activity's lifecycle.
 */
public class NMALib {

	public enum Store {
		GOOGLE_PLAY,
		NONE
	}

	public enum DevelopementLevel {
		RELEASE,
		DEBUG,
		CREDENTIALS
	}

	public static boolean isAppFocused = false;

	private static Activity s_MainActivity;
	private static RelativeLayout s_Layout;
	private static String s_AppId;
	private static Store s_Store = Store.NONE;
	private static DevelopementLevel s_DevelopementLevel = DevelopementLevel.RELEASE;
	private static boolean s_bMinTimeChecksDisabled = false;

	public static void init(String appId, Store store, Activity mainActivity, RelativeLayout layout, boolean cachingEnabled, boolean testMode) {
		s_AppId = appId;
		s_Store = store;
		s_MainActivity = mainActivity;
		s_Layout = layout;
		isAppFocused = true;
	}

	public static Activity getMainActivity() {
		return s_MainActivity;
	}

	public static void setDevelopement(DevelopementLevel level) {
		s_DevelopementLevel = level;
	}

	public static void setMinTimeChecksDisabled(boolean disabled) {
		s_bMinTimeChecksDisabled = disabled;
	}

	public static void onPause() {
		isAppFocused = false;
	}

	public static void onResume() {
		isAppFocused = true;
	}

	public static void onDestroy() {
		s_MainActivity = null;
		s_Layout = null;
	}
}
