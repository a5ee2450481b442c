// Stand-in for Google Mobile Ads' ad request (an ad service this build cannot reach): it carries
// the test devices it was built with.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdRequest {

	private final List<String> mTestDevices;

	private AdRequest(List<String> testDevices) {
		mTestDevices = Collections.unmodifiableList(testDevices);
	}

	public static final class Builder {
		private final List<String> mTestDevices = new ArrayList<String>();

		public Builder addTestDevice(String deviceId) {
			mTestDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(new ArrayList<String>(mTestDevices));
		}
	}
}
