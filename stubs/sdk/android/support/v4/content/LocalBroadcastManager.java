// Stand-in for the support library's LocalBroadcastManager (support-v4 is served only as AARs),
// under the obfuscated names the code calls. Nothing in this app sends a local broadcast, so a
// registered receiver has nothing to receive.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class LocalBroadcastManager {

	private static final LocalBroadcastManager instance = new LocalBroadcastManager();

	/** getInstance */
	public static LocalBroadcastManager a(Context context) {
		return instance;
	}

	/** registerReceiver */
	public void a(BroadcastReceiver receiver, IntentFilter filter) {
	}

	/** unregisterReceiver */
	public void a(BroadcastReceiver receiver) {
	}
}
