/*
 * Answers device and app queries through static methods that read Build, Locale, system services,
 * secure settings, the package manager and file-system statistics. Queries that need a context all
 * use the one activity stored by initMainActivity. Instances only hold a snapshot of these values,
 * passed to the second constructor, with the platform type given as an ordinal.
 */
package com.vellafen.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Device and app information. Call initMainActivity first; until then, queries that need the
 * activity log an error and return 0, -1 or null.
 */
public class NwltPlatformInfoData {
	
	/**
	 * Shared by every static query; each call reads whatever activity was stored last.
	 */
	private static Activity m_appActivity;
	private static final String PLATFORM_INFO_TAG = "PlatformInfoData";
	/**
	 * Returned by getAvailableSpaceOnDevice when the query throws. With no activity, getFilesDir
	 * throws and is caught, so the result is -1 without the "null activity" log.
	 */
	public static final long STORAGE_ERROR = -1L;
	// Data
	String m_manufacturer;
	String m_model;
	String m_osName;
	String m_uniteVersion;
	String m_language;
	String m_udid;
	String m_screenResolution;
	
	/**
	 * Set only by the second constructor; the no-argument constructor leaves it null.
	 */
	eNuPlatform m_platformType;
	
	public NwltPlatformInfoData () {
		m_screenResolution = null;
		m_udid = null;
		m_language = null;
		m_manufacturer = null;
		m_model = null;
		m_osName = null;
		m_uniteVersion = null;
	}
	public NwltPlatformInfoData (String _resolution, String _udid, String _language, String _manufacturer,
			String _model, String _osName, String _uniteVersion, int _platformType) {
		m_screenResolution = _resolution;
		m_udid = _udid;
		m_language = _language;
		m_manufacturer = _manufacturer;
		m_model = _model;
		m_osName = _osName;
		m_uniteVersion = _uniteVersion;
		// The int is an index into eNuPlatform's declared constants: 0 picks the first one, and an
		// out-of-range value throws ArrayIndexOutOfBoundsException.
		m_platformType = eNuPlatform.values()[_platformType];
	}
	public static void initMainActivity(Activity activity)
	{
		m_appActivity = activity;
	}	
	/**
	 * Width in pixels of the default display.
	 */
	public static int getActivityScreenWidth()
	{
		if( m_appActivity == null )
		{
			Log.e(PLATFORM_INFO_TAG, "null activity");
			return 0;
		}
		
		Display display = ((WindowManager) m_appActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Above API 12, getSize fills a Point; older releases use getWidth.
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1 ){
			Point size = new Point();
			display.getSize(size);
			return size.x;
		} else {
			return display.getWidth();
		}
	}

	/**
	 * Same approach as the width query, returning the height.
	 */
	public static int getScreenHeight()
	{
		if( m_appActivity == null )
		{
			Log.e(PLATFORM_INFO_TAG, "null activity");
			return 0;
		}
		
		Display display = ((WindowManager) m_appActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1 ){
			Point size = new Point();
			display.getSize(size);
			return size.y;
		} else {
			return display.getHeight();
		}
	}

	/**
	 * Tries the telephony device id first. A SecurityException or a null id falls back to
	 * ANDROID_ID, so the result is null only if both are missing.
	 */
	public static String getUDID()
	{
		if( m_appActivity == null )
		{
			Log.e(PLATFORM_INFO_TAG, "null activity");
			return null;
		}
		
		// to get IMEI
		TelephonyManager tm = (TelephonyManager)m_appActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
	
		try
		{
			deviceId = tm.getDeviceId();
		}
		catch (SecurityException e)
		{
			deviceId = null;
		}	
		
		if (deviceId == null)
		{
			deviceId = Settings.Secure.getString(m_appActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}  
			
		 return deviceId;
	}

	/**
	 * Returns the device's ANDROID_ID setting, read as getUDID reads it.
	 */
	public static String getAndroidID()
	{
		if( m_appActivity == null )
		{
			Log.e(PLATFORM_INFO_TAG, "null activity");
			return null;
		}

		return Settings.Secure.getString(m_appActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getCarrier()
	{
		if( m_appActivity == null )
		{
			Log.e(PLATFORM_INFO_TAG, "null activity");
			return null;
		}
		
		// to get the network operator name
		TelephonyManager tm = (TelephonyManager)m_appActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		
		 
		 return tm.getNetworkOperatorName();
	}

	public static String getManufacturer()
	{
		//to get manufacturer which is 'samsung' for samsung product.
		return Build.MANUFACTURER;
	}

	public static String getModel()
	{
		// to get model number
		return Build.MODEL;
	}

	/**
	 * The SDK level as decimal text, for example "19".
	 */
	public static String getOSVersion()
	{
		// to get OS version number
		return String.valueOf( Build.VERSION.SDK_INT );
	}

	/**
	 * On release builds this is "REL".
	 */
	public static String getOSCodename()
	{
		// to get OS codename
		return Build.VERSION.CODENAME;
	}	
	/**
	 * The default locale's language code, for example "en".
	 */
	public static String getLocale()
	{
		// Get language
		return Locale.getDefault().getLanguage();
	}

	public static String getPackageName()
	{
		if( m_appActivity == null )
		{
			Log.e(PLATFORM_INFO_TAG, "null activity");
			return null;
		}
		return m_appActivity.getApplicationContext().getPackageName();
	}

	// Returns the versionCode declared in the manifest
	public static int getApplicationVersion() {
		// Stays -1 when there is no activity or the package is not found.
		int result = -1;
		if( m_appActivity == null )
		{
			Log.e(PLATFORM_INFO_TAG, "null activity");
			return result;
		}
		try {
			// Reuses getPackageName and passes no flags; a missing package leaves -1.
			result = m_appActivity.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result ;

	}
	
	/**
	 * The long-returning StatFs methods are only called behind the version check below.
	 */
	@SuppressLint("NewApi")
	public static long getAvailableSpaceOnDevice()
	{
		long availableSpace = STORAGE_ERROR;
		try
		{
			StatFs stat = new StatFs(m_appActivity.getFilesDir().getPath());
			long blockSize;
			long availableBlocks;

			// From API 18 the long getters are used; older releases use the int ones.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				blockSize = stat.getBlockSizeLong();
				availableBlocks = stat.getAvailableBlocksLong();
			}
			else
			{
				blockSize = stat.getBlockSize();
				availableBlocks = stat.getAvailableBlocks();
			}

			// Bytes become MiB by integer division: 1000 blocks of 4096 bytes is 4,096,000 bytes,
			// which gives 3. The product is computed in long because both operands are long.
			availableSpace = (availableBlocks * blockSize) / 1024 / 1024;
		}
		catch(Exception e)
		{
			Log.e(PLATFORM_INFO_TAG, "getAvailableSpaceOnDevice exception " + e.getMessage());	
		}
		
		return availableSpace;
	}
}
