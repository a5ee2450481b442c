/*
 * Robolectric tests that launch the activity main and check what PlatformSpecificData,
 * NwltPlatformInfoData and PermissionCheckUtil report from the emulated device: network type,
 * build version, screen size, device ids, package and permission state. Each test reads the device
 * through main.instance, so it runs only after start() has built the activity, and stop() tears
 * that activity down afterwards.
 */
package com.zenlelor.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.vellafen.utils.NwltPlatformInfoData;
import com.zenlelor.namcoworks.main;

import compat.content.permission.check.PermissionCheckUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PlatformInfoTest {

	private ActivityController<main> controller;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(main.class).setup();
		// Runs the tasks the activity's setup posted to the main looper, so they have finished
		// before any assertion reads state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		// Takes the activity through its whole teardown, so the next test builds a fresh one
		// instead of sharing this one's lifecycle state.
		controller.pause().stop().destroy();
	}

	@Test
	public void platformSpecificDataGivesNetworkTypeAndVersion() {
		ConnectivityManager cm = (ConnectivityManager) main.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setBackgroundDataSetting(true);
		// Fakes an active, connected Wi-Fi network. With it, GetNetworkType is expected to give
		// "WiFi".
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("WiFi", PlatformSpecificData.GetNetworkType());
		// With no active network at all, the answer falls back to "NA" rather than failing.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("NA", PlatformSpecificData.GetNetworkType());
		assertEquals("1.0 [1]", PlatformSpecificData.GetBuildFullVersion());
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp")
	public void nwltPlatformInfoDataGivesScreenSizeAndIds() {
		assertEquals(640, NwltPlatformInfoData.getActivityScreenWidth());
		assertEquals(360, NwltPlatformInfoData.getScreenHeight());
		// Writes the id into Robolectric's secure settings. Both getUDID and getAndroidID are
		// expected to echo it unchanged.
		Settings.Secure.putString(main.instance.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", NwltPlatformInfoData.getUDID());
		assertEquals("a1b2c3", NwltPlatformInfoData.getAndroidID());
		assertEquals("com.zenlelor.namcoworks", NwltPlatformInfoData.getPackageName());
		assertEquals(1, NwltPlatformInfoData.getApplicationVersion());
		// After passing a null activity, the version lookup gives -1 instead of the app's version
		// 1.
		NwltPlatformInfoData.initMainActivity(null);
		assertEquals(-1, NwltPlatformInfoData.getApplicationVersion());
	}

	@Test
	public void permissionCheckUtilGivesItsThreeAnswers() {
		String perm = Manifest.permission.ACCESS_FINE_LOCATION;
		// Robolectric grants no permission by default, so the check starts at PERMISSION_DENIED
		// (-1).
		assertEquals(PackageManager.PERMISSION_DENIED, PermissionCheckUtil.checkOwnPermission(main.instance, perm));
		shadowOf(main.instance.getApplication()).grantPermissions(perm);
		assertEquals(PackageManager.PERMISSION_GRANTED, PermissionCheckUtil.checkOwnPermission(main.instance, perm));
		AppOpsManager appOps = main.instance.getSystemService(AppOpsManager.class);
		// The permission stays granted, but its app op is set to ignored for this uid and package.
		// The util then gives -2, a third answer distinct from DENIED (-1) and GRANTED (0).
		shadowOf(appOps).setMode(AppOpsManager.permissionToOp(perm), Process.myUid(), main.instance.getPackageName(), AppOpsManager.MODE_IGNORED);
		assertEquals(-2, PermissionCheckUtil.checkOwnPermission(main.instance, perm));
	}
}
