/*
 * Starts crash reporting for an activity by passing Crashlytics and its NDK kit to Fabric, but
 * only when BuildConfig.m_bAddCrashlytics is true.
 */
package com.zenlelor.namcoworks;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

public class CrashlyticsInit {

	public static void Init(Activity inActivity)
	{
        if (BuildConfig.m_bAddCrashlytics) {
            Fabric.a(inActivity, new Crashlytics(), new CrashlyticsNdk());
        }
	}
	
}
