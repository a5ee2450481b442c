// Stand-in for the support library's LocalBroadcastManager (support-v4 is served only as AARs),
// under the obfuscated names the code calls: it keeps the receivers registered in this process.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

public final class LocalBroadcastManager {

	private static LocalBroadcastManager instance;
	private final Map<BroadcastReceiver, IntentFilter> receivers = new HashMap<BroadcastReceiver, IntentFilter>();

	/** getInstance */
	public static synchronized LocalBroadcastManager a(Context context) {
		if (instance == null) {
			instance = new LocalBroadcastManager();
		}
		return instance;
	}

	/** registerReceiver */
	public synchronized void a(BroadcastReceiver receiver, IntentFilter filter) {
		receivers.put(receiver, filter);
	}

	/** unregisterReceiver */
	public synchronized void a(BroadcastReceiver receiver) {
		receivers.remove(receiver);
	}
}
