/*
 * Static getters that report device and app facts: network country, OS release, model, whether the
 * device is online, network type and app version. Every method except the two Build lookups uses
 * main.instance, which must be set before they are called.
 */
package com.zenlelor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zenlelor.namcoworks.main;

public class PlatformSpecificData {

	public static String GetNetworkCountryISO()
  	{
	    TelephonyManager tm = (TelephonyManager) main.instance.getSystemService(Context.TELEPHONY_SERVICE); 
	    return tm.getNetworkCountryIso();
	}
	
	public static String GetDeviceOS()
  	{
      return Build.VERSION.RELEASE;
	}
	
	public static String GetDeviceModel()
 	{
      return Build.MODEL;
	}
	
	public static boolean IsDeviceOnline()
 	{ 
		ConnectivityManager conMgr =  (ConnectivityManager)main.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		
	    // Online means the active network exists and is connected; a network that is only
	    // connecting does not count.
	    return conMgr.getActiveNetworkInfo() != null &&
	           conMgr.getActiveNetworkInfo().isConnected();
	}
	
	public static String GetNetworkType()
  	{
		// Stays "NA" when offline or when the background data setting is off. A connected active
		// network that is neither Wi-Fi nor mobile gives "Other".
		String sNetType = "NA";
		ConnectivityManager conMgr =  (ConnectivityManager)main.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(IsDeviceOnline())
		{
			NetworkInfo ni = conMgr.getActiveNetworkInfo(); //get info on active network
			if(ni != null && conMgr.getBackgroundDataSetting()) //is there network and can apps use it?
			{  
				switch(ni.getType()) 
				{
					case ConnectivityManager.TYPE_WIFI://its wifi
						sNetType =  "WiFi"; 
						break;
					case ConnectivityManager.TYPE_MOBILE:
						sNetType = "Mobile";
						break;
					default:
						sNetType =  "Other";
						break;
				}
			}
		  
		}
		return sNetType;
	}
	
	public static String GetBuildFullVersion()
 	{
		PackageManager pm  = main.instance.getApplicationContext().getPackageManager();
		PackageInfo appInfo = null;
		String sVersion = "NA";
		
	    try {
			appInfo = pm.getPackageInfo(main.instance.getApplicationContext().getPackageName(), 0);
			// For example, versionName "1.2" with versionCode 34 gives "1.2 [34]". On
			// NameNotFoundException the stack trace is printed and "NA" is returned.
			sVersion = (String.format( "%s [%d]", appInfo.versionName, appInfo.versionCode ));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return sVersion;
	}
}
