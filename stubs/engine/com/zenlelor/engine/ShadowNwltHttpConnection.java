// Part of the engine stand-in: the HTTP library's native callback for a request's answer.
package com.zenlelor.engine;

import com.vellafen.nwlthttp.NwltHttpConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NwltHttpConnection.class)
public class ShadowNwltHttpConnection {

	@Implementation
	protected static void RequestFinishedCallback(boolean result, int requestType, String answer) {
		Engine.record("RequestFinishedCallback", result, requestType, answer);
	}
}
