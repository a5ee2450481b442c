// Stand-in for the licensing library's LicenseChecker (its checkAccess is obfuscated as a). There is
// no licence server here, so every check is refused: the app is not licensed.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
	}

	public void a(LicenseCheckerCallback callback) {
		callback.dontAllow(Policy.NOT_LICENSED);
	}
}
