// Stand-in for the MoPub SDK's error codes (an ad service this build cannot reach).
package com.mopub.mobileads;

public enum MoPubErrorCode {
	SERVER_ERROR,
	NO_FILL,
	CANCELLED,
	INTERNAL_ERROR,
	NETWORK_NO_FILL,
	NETWORK_INVALID_STATE,
	NETWORK_TIMEOUT,
	NO_CONNECTION,
	VIDEO_NOT_AVAILABLE
}
