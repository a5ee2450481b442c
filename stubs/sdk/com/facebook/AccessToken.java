// Stand-in for the Facebook SDK: the token of the logged-in user, with the permissions granted.
package com.facebook;

import java.util.Collections;
import java.util.Set;

public class AccessToken {

	private static AccessToken current;
	private final Set<String> permissions;

	public AccessToken(Set<String> permissions) {
		this.permissions = Collections.unmodifiableSet(permissions);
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
