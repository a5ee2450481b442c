// Stand-in for Login with Amazon (a sign-in service no reachable registry serves): the
// authorization manager an app creates for its context.
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AmazonAuthorizationManager {

	public AmazonAuthorizationManager(Context context, Bundle options) {
		Log.i("AmazonAuthorization", "authorization manager for " + context.getPackageName());
	}
}
