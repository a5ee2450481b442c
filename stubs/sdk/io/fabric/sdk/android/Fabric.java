// Stand-in for Fabric (a crash-report service that this build cannot reach), under the obfuscated
// name the code calls: a(Context, Kit...) starts the given kits.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

	public static void a(Context context, Kit... kits) {
		for (Kit kit : kits) {
			Log.i("Fabric", "started " + kit.getClass().getSimpleName());
		}
	}
}
