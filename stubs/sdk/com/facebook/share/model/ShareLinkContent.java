// Stand-in for the Facebook SDK: a link to share, with its title, description, picture and quote.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

/**
 * Copies the link fields into a Bundle; setContentUrl and setImageUrl call toString, so null
 * throws here, unlike the SDK's builder, which just stores the Uri.
 */
public final class ShareLinkContent extends ShareContent {

	private final Bundle extras;

	private ShareLinkContent(Bundle extras) {
		this.extras = extras;
	}

	@Override
	public Bundle toExtras() {
		return new Bundle(extras);
	}

	public static final class Builder {
		private final Bundle extras = new Bundle();

		public Builder setContentUrl(Uri contentUrl) {
			extras.putString("link", contentUrl.toString());
			return this;
		}

		public Builder setContentTitle(String contentTitle) {
			extras.putString("title", contentTitle);
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			extras.putString("description", contentDescription);
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			extras.putString("picture", imageUrl.toString());
			return this;
		}

		public Builder setQuote(String quote) {
			extras.putString("quote", quote);
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(new Bundle(extras));
		}
	}
}
