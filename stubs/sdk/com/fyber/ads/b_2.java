// Stand-in for the Fyber SDK's ad formats (obfuscated name; an ad service this build cannot reach).
package com.fyber.ads;

public enum b_2 {
	INTERSTITIAL,
	REWARDED_VIDEO,
	OFFER_WALL
}
