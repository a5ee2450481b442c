// Part of the engine stand-in: NwSocialLib's native methods.
package com.zenlelor.engine;

import com.vellafen.nwsociallib.NwSocialLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records init, prefixed by class, and terminate.
 */
@Implements(NwSocialLib.class)
public class ShadowNwSocialLib {

	@Implementation
	protected static void nativeInit() {
		Engine.record("NwSocialLib.nativeInit");
	}

	@Implementation
	protected static void onNwslTerminate() {
		Engine.record("onNwslTerminate");
	}
}
