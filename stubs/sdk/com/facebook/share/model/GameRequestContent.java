// Stand-in for the Facebook SDK: a game request to send to friends, with its message, title and
// the data that comes back with the request.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent extends ShareContent {

	private final Bundle extras;

	private GameRequestContent(Bundle extras) {
		this.extras = extras;
	}

	@Override
	public Bundle toExtras() {
		return new Bundle(extras);
	}

	public static final class Builder {
		private final Bundle extras = new Bundle();

		public Builder setMessage(String message) {
			extras.putString("message", message);
			return this;
		}

		public Builder setRecipients(List<String> recipients) {
			extras.putStringArrayList("to", recipients == null ? null : new ArrayList<String>(recipients));
			return this;
		}

		public Builder setData(String data) {
			extras.putString("data", data);
			return this;
		}

		public Builder setTitle(String title) {
			extras.putString("title", title);
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(new Bundle(extras));
		}
	}
}
