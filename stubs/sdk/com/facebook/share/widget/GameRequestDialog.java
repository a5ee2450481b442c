// Stand-in for the Facebook SDK: the game request dialog. The screen answers with the id of the
// request it sent (extra "request").
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog extends FacebookDialog<GameRequestContent, GameRequestDialog.Result> {

	public GameRequestDialog(Activity activity) {
		super(activity, "com.facebook.GAME_REQUEST");
	}

	@Override
	Result result(Intent data) {
		return new Result(data == null ? null : data.getStringExtra("request"));
	}

	public static final class Result {
		private final String requestId;

		Result(String requestId) {
			this.requestId = requestId;
		}

		public String getRequestId() {
			return requestId;
		}
	}
}
