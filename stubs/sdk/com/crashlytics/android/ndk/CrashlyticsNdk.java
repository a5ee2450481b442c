// Stand-in for the Crashlytics NDK kit (native crash reports; a service that this build cannot reach).
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
