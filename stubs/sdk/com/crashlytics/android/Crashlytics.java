// Stand-in for the Crashlytics kit (a crash-report service that this build cannot reach).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
