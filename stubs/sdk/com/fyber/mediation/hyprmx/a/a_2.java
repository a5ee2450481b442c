// Stand-in for Fyber's HyprMX mediation adapter (obfuscated name; an ad service this build cannot
// reach): a() is the adapter, b() its rewarded video, whose h() holds the HyprMX presentation of
// the offer ready to show (h() again), null when there is none.
package com.fyber.mediation.hyprmx.a;

import com.hyprmx.android.sdk.HyprMXPresentation;

public class a_2 {

	private static final a_2 sInstance = new a_2();
	private final RewardedVideo mRewardedVideo = new RewardedVideo();

	public static a_2 a() {
		return sInstance;
	}

	public RewardedVideo b() {
		return mRewardedVideo;
	}

	public static class RewardedVideo {
		private final Presenter mPresenter = new Presenter();

		public Presenter h() {
			return mPresenter;
		}
	}

	public static class Presenter {
		/** The presentation of the offer HyprMX has ready. */
		public HyprMXPresentation presentation;

		public HyprMXPresentation h() {
			return presentation;
		}
	}
}
