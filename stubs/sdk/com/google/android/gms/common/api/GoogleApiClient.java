// Stand-in for Google Play services' client. Play services on this device signs the game in with
// `account`. While that is null (never picked, or cleared by a sign-out) a connect fails with
// SIGN_IN_REQUIRED, whose resolution is the account picker started for a result; the user picks an
// account there (a test sets `account`) and the game connects again. Answers come on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	/** The Google account Play services signs this game in with; null until one is picked. */
	public static String account = "player@localhost";

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final ConnectionCallbacks callbacks;
		private final OnConnectionFailedListener failedListener;
		private final List<Object> apisAndScopes = new ArrayList<Object>();

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		public Builder addApi(Api api) {
			apisAndScopes.add(api);
			return this;
		}

		public Builder addScope(Scope scope) {
			apisAndScopes.add(scope);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Builder config;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected;
	private boolean connecting;

	private GoogleApiClient(Builder config) {
		this.config = config;
	}

	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return; // disconnected meanwhile
				}
				connecting = false;
				if (account != null) {
					connected = true;
					config.callbacks.onConnected(null);
				} else {
					Intent picker = new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT")
							.putExtra("scopes", config.apisAndScopes.toString());
					config.failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, picker));
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
		connecting = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/**
	 * Forgets the chosen account. This client stays connected until it disconnects; the next
	 * connect asks for an account again.
	 */
	public PendingResult<Status> clearDefaultAccountAndReconnect() {
		account = null;
		return new PendingResult<Status>(new Status(0));
	}
}
