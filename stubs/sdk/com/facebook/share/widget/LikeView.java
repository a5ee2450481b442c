// Stand-in for the Facebook SDK: the Like button. A click starts the like screen of its object for
// a result (request 64209) in the activity that holds it; the screen's answer goes to that
// activity's onActivityResult.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class LikeView extends View {

	private static final int REQUEST_CODE = 64209;

	public enum ObjectType {
		PAGE
	}

	private String objectId;
	private ObjectType objectType;

	public LikeView(Context context) {
		super(context);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				((Activity) getContext()).startActivityForResult(new Intent("com.facebook.LIKE")
						.putExtra("object_id", objectId).putExtra("object_type", objectType.name()), REQUEST_CODE);
			}
		});
	}

	public void setObjectIdAndType(String objectId, ObjectType objectType) {
		this.objectId = objectId;
		this.objectType = objectType;
	}
}
