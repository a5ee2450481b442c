// Stand-in for the AerServ SDK's ad events (an ad service this build cannot reach).
package com.aerserv.sdk;

public enum AerServEvent {
	PRELOAD_READY,
	VIDEO_COMPLETED,
	VC_REWARDED,
	VC_READY,
	AD_COMPLETED,
	AD_DISMISSED,
	AD_CLICKED,
	AD_FAILED
}
