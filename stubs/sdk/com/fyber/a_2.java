// Stand-in for the Fyber SDK's entry (an ad service this build cannot reach), under the obfuscated
// names the code calls: a(appId, activity).b(securityToken)[.a(userId)].b() starts the session,
// which also starts AdColony, a network it mediates. The returned settings are only kept.
package com.fyber;

import android.app.Activity;

import com.jirbo.adcolony.AdColony;

public class a_2 {

	/** The session b() started, null before. */
	public static a_2 started;

	public final String appId;
	public String securityToken;
	public String userId;
	private final Activity mActivity;

	private a_2(String appId, Activity activity) {
		this.appId = appId;
		mActivity = activity;
	}

	public static a_2 a(String appId, Activity activity) {
		return new a_2(appId, activity);
	}

	public a_2 b(String securityToken) {
		this.securityToken = securityToken;
		return this;
	}

	public a_2 a(String userId) {
		this.userId = userId;
		return this;
	}

	public a_3 b() {
		started = this;
		AdColony.configure(mActivity, appId);
		return new a_3();
	}

	/** Two of the session's settings. */
	public static class a_3 {
		private boolean mA;
		private boolean mB;

		public a_3 a(boolean value) {
			mA = value;
			return this;
		}

		public a_3 b(boolean value) {
			mB = value;
			return this;
		}
	}
}
