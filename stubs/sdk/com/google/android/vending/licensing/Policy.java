// Stand-in for the licensing library's Policy: the reasons a check ends with.
package com.google.android.vending.licensing;

public interface Policy {

	int NOT_LICENSED = 0x0231;
}
