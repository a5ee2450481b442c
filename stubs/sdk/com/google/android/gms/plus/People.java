// Stand-in for Google Play services' Google+ people API.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public interface People {
	/** The person of the account the client is signed in with, or null when none is chosen. */
	Person getCurrentPerson(GoogleApiClient client);
}
