// Part of the engine stand-in: NetworkObserver's native method.
package com.zenlelor.engine;

import com.zenlelor.network.NetworkObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The online flag goes only to Engine.record.
 */
@Implements(NetworkObserver.class)
public class ShadowNetworkObserver {

	@Implementation
	protected static void nativeNetworkStatusChanged(boolean bIsOnline) {
		Engine.record("nativeNetworkStatusChanged", bIsOnline);
	}
}
