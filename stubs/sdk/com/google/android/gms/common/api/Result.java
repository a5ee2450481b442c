// Stand-in for Google Play services (not served by any reachable registry): the outcome of a call.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
