// Stand-in for the Facebook SDK: a Facebook dialog. show() starts its screen for a result, with
// the content as extras; content that cannot be shown is an error at once. The result comes back
// through the CallbackManager the callback was registered with: RESULT_OK is a success, built
// from the screen's answer, RESULT_CANCELED a cancel, any other code an error.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public abstract class FacebookDialog<CONTENT extends ShareContent, RESULT> {

	private final Activity activity;
	private final String action;
	private int requestCode;
	private FacebookCallback<RESULT> callback;

	FacebookDialog(Activity activity, String action) {
		this.activity = activity;
		this.action = action;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback, int requestCode) {
		this.callback = callback;
		this.requestCode = requestCode;
		((CallbackManager.Registry) callbackManager).register(requestCode, new CallbackManager.ResultHandler() {
			@Override
			public void onResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(result(data));
				} else if (resultCode == Activity.RESULT_CANCELED) {
					callback.onCancel();
				} else {
					callback.onError(new FacebookException(action + " failed with result " + resultCode));
				}
			}
		});
	}

	public void show(CONTENT content) {
		Bundle extras;
		try {
			extras = content.toExtras();
		} catch (FacebookException e) {
			callback.onError(e);
			return;
		}
		activity.startActivityForResult(new Intent(action).putExtras(extras), requestCode);
	}

	abstract RESULT result(Intent data);
}
