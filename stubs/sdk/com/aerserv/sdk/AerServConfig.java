// Stand-in for the AerServ SDK's ad configuration (an ad service this build cannot reach): the
// PLC (placement) to show, whether to preload it, and the listener of its events.
package com.aerserv.sdk;

import android.content.Context;

public class AerServConfig {

	final String plc;
	boolean preload = false;
	AerServEventListener listener;

	public AerServConfig(Context context, String plc) {
		this.plc = plc;
	}

	public AerServConfig setPreload(boolean preload) {
		this.preload = preload;
		return this;
	}

	public AerServConfig setEventListener(AerServEventListener listener) {
		this.listener = listener;
		return this;
	}
}
