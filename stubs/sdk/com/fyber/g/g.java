// Stand-in for the Fyber SDK's request errors (obfuscated name; an ad service this build cannot
// reach); a() describes each.
package com.fyber.g;

public enum g {
	DEVICE_NOT_SUPPORTED("The device is not supported"),
	CONNECTION_ERROR("No connection to the server"),
	ERROR_REQUESTING_ADS("The server could not be asked for ads"),
	MISMATCH_CALLBACK_TYPE("The callback does not fit the request"),
	NULL_CONTEXT_REFERENCE("The request has no context"),
	SDK_NOT_STARTED("The session is not started"),
	SECURITY_TOKEN_NOT_PROVIDED("The session has no security token"),
	UNABLE_TO_REQUEST_ADS("Ads cannot be requested now");

	private final String mDescription;

	g(String description) {
		mDescription = description;
	}

	public String a() {
		return mDescription;
	}
}
