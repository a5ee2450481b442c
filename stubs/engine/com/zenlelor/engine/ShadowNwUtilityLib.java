// Part of the engine stand-in: NwUtilityLib's native method.
package com.zenlelor.engine;

import com.norvitra.nwutilitylib.NwUtilityLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NwUtilityLib.class)
public class ShadowNwUtilityLib {

	@Implementation
	protected static void nativeInit() {
		Engine.record("NwUtilityLib.nativeInit");
	}
}
