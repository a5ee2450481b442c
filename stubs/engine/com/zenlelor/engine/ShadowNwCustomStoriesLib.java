// Part of the engine stand-in: NwCustomStoriesLib's native method.
package com.zenlelor.engine;

import com.norvitra.nwcustomstorieslib.NwCustomStoriesLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The prefixed record name tells this nativeInit apart from the other ones.
 */
@Implements(NwCustomStoriesLib.class)
public class ShadowNwCustomStoriesLib extends ShadowActivity {

	@Implementation
	protected static void nativeInit() {
		Engine.record("NwCustomStoriesLib.nativeInit");
	}
}
