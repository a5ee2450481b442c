// Stand-in for Google Play services' Instance ID (GCM): hands this app the registration token of a
// sender. The token is made from its inputs (the app's package, the sender and the scope), so it
// stays the same for the same sender and changes with it.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

	private final String packageName;

	private InstanceID(String packageName) {
		this.packageName = packageName;
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context.getPackageName());
	}

	public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
		return UUID.nameUUIDFromBytes((packageName + "/" + authorizedEntity + "/" + scope).getBytes("UTF-8")).toString();
	}
}
