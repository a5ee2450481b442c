// Stand-in for the Facebook SDK: the share dialog, for links and photos.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog extends FacebookDialog<ShareContent, Sharer.Result> {

	public ShareDialog(Activity activity) {
		super(activity, "com.facebook.SHARE");
	}

	@Override
	Sharer.Result result(Intent data) {
		return new Sharer.Result();
	}
}
