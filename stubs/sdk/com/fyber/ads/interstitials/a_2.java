// Stand-in for the Fyber SDK's reasons an interstitial closed (obfuscated name; an ad service this
// build cannot reach), sent back in the ad screen's result as the "AD_STATUS" extra.
package com.fyber.ads.interstitials;

public enum a_2 {
	ReasonError,
	ReasonUserClickedOnAd,
	ReasonUserClosedAd
}
