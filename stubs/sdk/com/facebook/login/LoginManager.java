// Stand-in for the Facebook SDK's login: the login dialog is started for a result; when it comes
// back (through a CallbackManager) RESULT_OK grants the permissions asked for and sets the access
// token, RESULT_CANCELED cancels, any other code is an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Starts the login screen with request code 64206 and, on RESULT_OK, sets a token holding the old
 * plus the asked permissions; this stub grants everything asked and ignores the returned Intent,
 * unlike the SDK, which reads the login's outcome from it.
 */
public class LoginManager {

	public static final int REQUEST_CODE = 64206;
	private static LoginManager instance;
	private Set<String> asked = new LinkedHashSet<String>();

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultHandler() {
			@Override
			public void onResult(int resultCode, Intent data) {
				finish(callback, resultCode);
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		asked = new LinkedHashSet<String>(permissions);
		activity.startActivityForResult(new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<String>(permissions)), REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	private void finish(FacebookCallback<LoginResult> callback, int resultCode) {
		if (resultCode == Activity.RESULT_OK) {
			AccessToken old = AccessToken.getCurrentAccessToken();
			Set<String> granted = new LinkedHashSet<String>(asked);
			if (old != null) {
				granted.removeAll(old.getPermissions());
			}
			Set<String> all = new LinkedHashSet<String>(asked);
			if (old != null) {
				all.addAll(old.getPermissions());
			}
			AccessToken token = new AccessToken(all);
			AccessToken.setCurrentAccessToken(token);
			callback.onSuccess(new LoginResult(granted));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			callback.onCancel();
		} else {
			callback.onError(new FacebookException("login failed with result " + resultCode));
		}
	}
}
