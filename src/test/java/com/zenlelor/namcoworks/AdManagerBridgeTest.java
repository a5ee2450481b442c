/*
 * Tests that main's startup reads the ad settings resource into AdManagerBridge and starts NMALib
 * and MoPubManager, and that settings parsing skips entries with no value. SettingsMain serves XML
 * supplied by the test in place of settings_ad, while every other resource stays real. Teardown
 * resets the static debug flag and NMALib's level so later tests start in release mode.
 */
package com.zenlelor.namcoworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.provider.Settings;
import android.util.Xml;

import com.zenlelor.ads.MoPubManager;
import com.zenlelor.ads.NMALib;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class AdManagerBridgeTest {

	/** main whose settings_ad holds the XML given, as read through its resources. */
	public static class SettingsMain extends main {
		/**
		 * Static, because it must be set before buildActivity creates the activity that reads it.
		 */
		static String settingsXml;
		private Resources resources;

		@Override
		public Resources getResources() {
			// One wrapper is created on first use and reused for every later call.
			if (resources == null) {
				Resources base = super.getResources();
				// Built on the base assets, display metrics and configuration, so every other
				// resource looks the same.
				resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public XmlResourceParser getXml(int id) {
						if (id != R.xml.settings_ad) {
							return super.getXml(id);
						}
						try {
							final XmlPullParser parser = Xml.newPullParser();
							parser.setInput(new StringReader(settingsXml));
							// The proxy implements XmlResourceParser by forwarding each call to
							// the pull parser method with the same name and parameter types; close
							// has no counterpart in XmlPullParser, so it returns null.
							return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {XmlResourceParser.class},
									(proxy, method, args) -> method.getName().equals("close") ? null
											: XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args));
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				};
			}
			return resources;
		}
	}

	private ActivityController<? extends main> controller;

	@After
	public void stop() {
		controller.pause().stop().destroy();
		BuildConfig.m_bDebugBuild = false;
		NMALib.setDevelopement(NMALib.DevelopementLevel.RELEASE);
	}

	@Test
	public void initNMALoadsTheSettingsAndStartsTheLibrary() {
		// Set before the activity is created, so that NMALib starts with debugging enabled.
		BuildConfig.m_bDebugBuild = true;
		controller = Robolectric.buildActivity(main.class).create().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		main activity = controller.get();

		assertTrue(AdManagerBridge.isInitialized());
		// These values come from the real settings_ad resource; a key that is not there gives
		// null.
		assertEquals("publisher-placeholder", AdManagerBridge.getSetting("PublisherKey"));
		assertNull(AdManagerBridge.getSetting("NoSuchKey"));
		assertSame(activity, NMALib.getMainActivity());
		assertTrue(NMALib.isDebugEnabled());
		assertTrue(MoPubManager.getInstance().isInitialised());
		assertTrue(ShadowLog.getLogsForTag("NMALib").toString().contains("App id: app-placeholder, store: GOOGLE_PLAY"));

		// The device id is read when GetDeviceId is called, so an ANDROID_ID set after startup is
		// returned.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
		assertEquals("device-42", AdManagerBridge.GetDeviceId());
		assertFalse(AdManagerBridge.didResumeFromPlayHaven());
	}

	@Test
	public void anEntryWithoutValueIsSkippedAndTheRestRead() {
		// The first entry has no value attribute and is skipped; the capitalised ENTRY tag after
		// it is still read.
		SettingsMain.settingsXml = "<settings><entry key=\"NoValue\"/><ENTRY key=\"After\" value=\"read\"/></settings>";
		controller = Robolectric.buildActivity(SettingsMain.class).create().start().resume();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(AdManagerBridge.getSetting("NoValue"));
		assertEquals("read", AdManagerBridge.getSetting("After"));
		assertTrue(AdManagerBridge.isInitialized());
	}
}
