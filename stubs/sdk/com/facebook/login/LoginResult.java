// Stand-in for the Facebook SDK: a finished login, with the permissions it newly granted.
package com.facebook.login;

import java.util.Set;

public class LoginResult {

	private final Set<String> recentlyGrantedPermissions;

	public LoginResult(Set<String> recentlyGrantedPermissions) {
		this.recentlyGrantedPermissions = recentlyGrantedPermissions;
	}

	public Set<String> getRecentlyGrantedPermissions() {
		return recentlyGrantedPermissions;
	}
}
