// Stand-in for the Fyber SDK's logger (obfuscated names; an ad service this build cannot reach):
// once enabled, each line goes to the log and to the listeners added.
package com.fyber.utils;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class a_2 {

	/** A line's level. */
	public enum a_3 {
		DEBUG
	}

	private static final List<b_2> sListeners = new CopyOnWriteArrayList<b_2>();
	private static boolean sEnabled = false;

	public static void a(boolean enabled) {
		sEnabled = enabled;
	}

	public static void a(b_2 listener) {
		sListeners.add(listener);
	}

	public static void b(String tag, String message) {
		if (!sEnabled) {
			return;
		}
		Log.d(tag, message);
		for (b_2 listener : sListeners) {
			listener.log(a_3.DEBUG, tag, message, null);
		}
	}
}
