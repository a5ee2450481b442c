// Stand-in for the Fyber SDK's entry (an ad service this build cannot reach), under the obfuscated
// names the code calls: a(appId, activity).b(securityToken)[.a(userId)].b() starts the session,
// and with it AdColony, a network it mediates. The returned settings are not kept.
package com.fyber;

import android.app.Activity;

public class a_2 {

	/** The session b() started, null before. */
	public static a_2 started;

	public String userId;

	public static a_2 a(String appId, Activity activity) {
		return new a_2();
	}

	public a_2 b(String securityToken) {
		return this;
	}

	public a_2 a(String userId) {
		this.userId = userId;
		return this;
	}

	public a_3 b() {
		started = this;
		return new a_3();
	}

	/** Two of the session's settings. */
	public static class a_3 {
		public a_3 a(boolean value) {
			return this;
		}

		public a_3 b(boolean value) {
			return this;
		}
	}
}
