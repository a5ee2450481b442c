// Part of the engine stand-in: the native callbacks of the custom stories library's delegate.
package com.zenlelor.engine;

import com.norvitra.nwcustomstories.NwCustomStoriesLibDelegateNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NwCustomStoriesLibDelegateNative.class)
public class ShadowNwCustomStoriesLibDelegateNative {

	/** The engine's answer to each callback: whether it took it (the Java side discards it). */
	public static boolean taken = true;

	@Implementation
	protected boolean onShareLinkFinishedCallback(boolean success) {
		Engine.record("onShareLinkFinishedCallback", success);
		return taken;
	}

	@Implementation
	protected boolean onRequestLoginFinishedCallback(boolean success) {
		Engine.record("onRequestLoginFinishedCallback", success);
		return taken;
	}

	@Implementation
	protected boolean onUserLikeFbPageCallback(String pageId, boolean liked) {
		Engine.record("onUserLikeFbPageCallback", pageId, liked);
		return taken;
	}

	@Implementation
	protected boolean onCustomStoriesShareLocalPhotoFinishedCallback(boolean success) {
		Engine.record("onCustomStoriesShareLocalPhotoFinishedCallback", success);
		return taken;
	}
}
