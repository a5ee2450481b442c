package com.zenlelor.iap;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

/**
 * Settings of the in-app purchase code, read from the settings_iap XML resource as key/value pairs
 * (entry elements, as settings_ad). The flags are read from the same entries when the settings are
 * loaded; debugging and isDebugEnabled() are one value.
 */
public class AppConfig
{
	private static final String DEBUG_TAG = "[NwIAPLib][Java][AppConfig]";
	private static final String SETTINGS_FILE_NAME = "settings_iap";

	public static class Setting
	{
		public enum ID
		{
			GOOGLE_PUBLIC_KEY
		}
	}

	/** Logging of the store classes. */
	public static boolean debugging = false;
	/** Set by a store when there is nothing to sell: IAPManager then hands it no job. */
	public static boolean s_bDisableMarket = false;

	private static boolean s_bNativeEnabled = false;

	// Key/value pairs of the settings resource
	static final Hashtable<String, String> s_Settings = new Hashtable<String, String>();

	static void loadSettings(Context context)
	{
		s_Settings.clear();
		XmlResourceParser parser = context.getResources().getXml(
				context.getResources().getIdentifier(SETTINGS_FILE_NAME, "xml", context.getPackageName()));
		try
		{
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG && parser.getName().equals("entry"))
				{
					String key = parser.getAttributeValue(null, "key");
					String value = parser.getAttributeValue(null, "value");
					if (key != null && value != null)
					{
						s_Settings.put(key, value);
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e(DEBUG_TAG, "Could not read " + SETTINGS_FILE_NAME + ".xml: " + e);
		}
		debugging = Boolean.parseBoolean(s_Settings.get("debugging"));
		s_bNativeEnabled = Boolean.parseBoolean(s_Settings.get("native_enabled"));
	}

	/** Returns null when the setting is absent. */
	public static String getSetting(Setting.ID id)
	{
		return s_Settings.get(id.name());
	}

	public static boolean isDebugEnabled()
	{
		return debugging;
	}

	/** Whether the engine is there to take the native callbacks. */
	public static boolean isNativeEnabled()
	{
		return s_bNativeEnabled;
	}
}
