// Stand-in for Amazon GameCircle (a game service no reachable registry serves), under the
// obfuscated names the code calls: where pop-ups show.
package com.amazon.ags.api.overlay;

public enum PopUpLocation {
	BOTTOM_CENTER
}
