// Stand-in for the Facebook SDK: photos to share. A photo without an image cannot be shown.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the photos to share into a Bundle of bitmaps; this addPhoto keeps a null photo, unlike the
 * SDK's, which skips it.
 */
public final class SharePhotoContent extends ShareContent {

	private final List<SharePhoto> photos;

	private SharePhotoContent(List<SharePhoto> photos) {
		this.photos = photos;
	}

	@Override
	public Bundle toExtras() {
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (SharePhoto photo : photos) {
			if (photo.bitmap == null) {
				throw new FacebookException("a photo to share has no image");
			}
			bitmaps.add(photo.bitmap);
		}
		Bundle extras = new Bundle();
		extras.putParcelableArrayList("photos", bitmaps);
		return extras;
	}

	public static final class Builder {
		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		public Builder addPhoto(SharePhoto photo) {
			photos.add(photo);
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(new ArrayList<SharePhoto>(photos));
		}
	}
}
