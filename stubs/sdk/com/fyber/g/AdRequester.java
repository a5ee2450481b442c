// Part of the Fyber SDK stand-in (an ad service this build cannot reach): what the interstitial,
// rewarded video and offer wall requesters (d, i, e) share. A request answers on the main looper:
// an error when the session is not started or the device is offline, otherwise an ad for a
// placement in placements, as an Intent to start for a result, or no ad for any other.
package com.fyber.g;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.b_2;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class AdRequester {

	/** The action of the ad screen's Intent; its extras name the placement and the ad format. */
	public static final String ACTION_SHOW_AD = "com.fyber.ads.SHOW";
	/** The placements the ad server has ads for. */
	public static final Set<String> placements = Collections.synchronizedSet(new HashSet<String>());

	private final f mCallback;
	private final b_2 mFormat;
	private String mPlacementId;

	AdRequester(f callback, b_2 format) {
		mCallback = callback;
		mFormat = format;
	}

	public AdRequester b(String placementId) {
		mPlacementId = placementId;
		return this;
	}

	public void a(final Context context) {
		new Handler(Looper.getMainLooper()).post(() -> {
			g error = error(context);
			if (error != null) {
				mCallback.onRequestError(error);
			} else if (placements.contains(mPlacementId)) {
				mCallback.onAdAvailable(new Intent(ACTION_SHOW_AD).putExtra("placement", mPlacementId).putExtra("format", mFormat.name()));
				handedOver(context);
			} else {
				mCallback.onAdNotAvailable(mFormat);
			}
		});
	}

	/** Called once the ad's Intent is handed over; the rewarded video requester (i) then plays its video. */
	void handedOver(Context context) {
	}

	/** Why a request from this context cannot reach the server, null when it can. */
	static g error(Context context) {
		if (com.fyber.a_2.started == null) {
			return g.SDK_NOT_STARTED;
		}
		if (context == null) {
			return g.NULL_CONTEXT_REFERENCE;
		}
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivity.getActiveNetworkInfo() == null ? g.CONNECTION_ERROR : null;
	}
}
