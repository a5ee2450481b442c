// Part of the engine stand-in: NwResultsLib's native methods.
package com.zenlelor.engine;

import com.vellafen.nwresultslib.NwResultsLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records init under a class-prefixed name, then terminate.
 */
@Implements(NwResultsLib.class)
public class ShadowNwResultsLib {

	@Implementation
	protected static void nativeInit() {
		Engine.record("NwResultsLib.nativeInit");
	}

	@Implementation
	protected static void onNwrlTerminate() {
		Engine.record("onNwrlTerminate");
	}
}
