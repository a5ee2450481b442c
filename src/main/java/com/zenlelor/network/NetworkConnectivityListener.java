/*
 * Keeps the last known connectivity state and fans each change out to registered handlers.
 * startListening registers a receiver for connectivity broadcasts with the given context, and
 * stopListening unregisters it through that same context. On each broadcast the state is updated
 * first and then every handler gets a message carrying its own code, so handlers read the new
 * state with getState.
 */
package com.zenlelor.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens for connectivity broadcasts while started, keeps the last state and sends each
 * registered handler its message on every change.
 */
public class NetworkConnectivityListener {

	public enum State {
		UNKNOWN,
		CONNECTED,
		NOT_CONNECTED
	}

	private final Map<Handler, Integer> mHandlers = new HashMap<Handler, Integer>();
	private Context mContext;
	/**
	 * UNKNOWN until the first broadcast after startListening.
	 */
	private State mState = State.UNKNOWN;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the no-connectivity extra counts as connected.
			mState = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) ? State.NOT_CONNECTED : State.CONNECTED;
			for (Map.Entry<Handler, Integer> entry : mHandlers.entrySet()) {
				// Messages carry only the registered code; the state itself is read through
				// getState.
				entry.getKey().sendMessage(entry.getKey().obtainMessage(entry.getValue()));
			}
		}
	};

	public void startListening(Context context) {
		mContext = context;
		context.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void stopListening() {
		// Needs startListening first, as mContext is null until then.
		mContext.unregisterReceiver(mReceiver);
	}

	public void registerHandler(Handler target, int what) {
		// One entry per handler: registering again replaces its code.
		mHandlers.put(target, what);
	}

	public void unregisterHandler(Handler target) {
		mHandlers.remove(target);
	}

	public State getState() {
		return mState;
	}
}
