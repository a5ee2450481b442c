// Stand-in for Google Play services' Google+ API: the signed-in account's person.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	public static final People PeopleApi = new People() {
		@Override
		public Person getCurrentPerson(GoogleApiClient client) {
			Games.checkConnected(client);
			String account = GoogleApiClient.account;
			// The id here comes from the account name's hash, unlike the service's real profile
			// id.
			return account == null ? null : new Person(Long.toString(account.hashCode() & 0xffffffffL));
		}
	};
}
