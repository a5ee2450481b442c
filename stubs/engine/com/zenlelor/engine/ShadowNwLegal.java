// Part of the engine stand-in: the legal package's native callbacks.
package com.zenlelor.engine;

import com.vellafen.legal.NwLegal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The JSON, and the zip path with its expected MD5, go to Engine.record; nothing is parsed or
 * checked here.
 */
@Implements(NwLegal.class)
public class ShadowNwLegal {

	@Implementation
	protected static void nativeProcessLegalConfigJson(String json) {
		Engine.record("nativeProcessLegalConfigJson", json);
	}

	@Implementation
	protected static void nativeProcessLegalZip(String path, String expectedMd5) {
		Engine.record("nativeProcessLegalZip", path, expectedMd5);
	}
}
