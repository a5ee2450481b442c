// Stand-in for the licensing library's AESObfuscator: keyed by a salt, the package name and the device id.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
