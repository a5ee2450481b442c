// Stand-in for the Facebook SDK: the token of the logged-in user, with the permissions granted.
// Graph requests carry its token string.
package com.facebook;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

public class AccessToken {

	private static AccessToken current;
	private final Set<String> permissions;
	private final String token = UUID.randomUUID().toString();

	public AccessToken(Set<String> permissions) {
		this.permissions = Collections.unmodifiableSet(permissions);
	}

	public String getToken() {
		return token;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
