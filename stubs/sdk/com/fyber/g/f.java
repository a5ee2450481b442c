// Stand-in for the Fyber SDK's ad request callback (obfuscated name; an ad service this build
// cannot reach).
package com.fyber.g;

import android.content.Intent;

import com.fyber.ads.b_2;

public interface f {
	void onRequestError(g error);

	void onAdNotAvailable(b_2 adFormat);

	void onAdAvailable(Intent intent);
}
