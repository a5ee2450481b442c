/*
 * Downloads avatar images for a list of users on a background thread and turns each one into
 * 128x128 PNG bytes. downloadAvatars stores the users and starts a thread that runs run, which
 * handles the users in order: it opens the URL, decodes and scales the image, then reports the
 * result. In own-avatar mode each image is stored in its user data; otherwise every user is
 * reported through onFriendImageDownloadedFinishedCallback. When that callback returns false, the
 * loop stops before the next user.
 */
package com.vellafen.nwsociallib.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vellafen.nwsociallib.Model.NwSocialUserData;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloader implements Runnable {
	
	private static final String TAG = "NWSL_IMAGE_DOWNLOADER";
	private static final int CHUNK_SIZE = 512;

	private NwSocialUserData [] m_socialUsers;
	private boolean mbFetchingMyAvatar; // if true, no progress is reported; the image is just stored in the user data 
	private ImageDownloaderCompletionCallbacks mCompletionHandler;
	/**
	 * Set when the friend callback returns false; the loop checks it before each user and leaves
	 * run without sending the final completion callback.
	 */
	private boolean mbStopDownload;
	
	public ImageDownloader(ImageDownloaderCompletionCallbacks completionHandler) {
		this(completionHandler, false);
	}
	
	public ImageDownloader(ImageDownloaderCompletionCallbacks completionHandler, boolean isMyAvatar) {
		this.mCompletionHandler = completionHandler;
		this.mbFetchingMyAvatar = isMyAvatar;
		this.mbStopDownload = false;
	}
	
	/**
	 * Returns at once. The work runs on a new thread that uses this instance's fields.
	 */
	public void downloadAvatars(NwSocialUserData ... socialUsers ) {
		this.m_socialUsers = socialUsers;
		this.mbStopDownload = false;

		Thread imageFetcherThread = new Thread(this);
		imageFetcherThread.start();
	}

	@Override
	public void run() {
		BufferedInputStream stream;
		// This is the user's position in the array and counts failed users too: if user 0 fails
		// and user 1 succeeds, user 1 is still reported as index 1.
		int iSocialUsers = 0;
		byte[] rgbImageContent;
		for (NwSocialUserData socialUser:m_socialUsers) {
			//Stop download requested 
			if (true == this.mbStopDownload) {
				return;
			}
			
			rgbImageContent = null;
			stream = null;
			try {
				// A null or empty URL skips opening, so the stream stays null and the user follows
				// the failure path.
				if (null != socialUser.getAvatarUrl() && !socialUser.getAvatarUrl().equals("")) {					
					URL url = new URL(socialUser.getAvatarUrl());
					stream = new BufferedInputStream(url.openStream());	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (null != stream) {
				rgbImageContent = getImageData(stream);
				try {
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// In own-avatar mode the image is only stored, and no per-user callback is made.
			if (null != rgbImageContent) {
				if(true == this.mbFetchingMyAvatar) {
					socialUser.setImageContent(rgbImageContent);
				}
				
				//Notify calling thread that one friend avatar is downloaded 
				if ((false == this.mbStopDownload) && (null != mCompletionHandler) && (false == this.mbFetchingMyAvatar)) {
					// The callback's result controls the loop: true continues, and false sets the
					// stop flag so the next iteration returns.
					this.mbStopDownload = false == mCompletionHandler.onFriendImageDownloadedFinishedCallback(new ImageDownloaderProgress(iSocialUsers, rgbImageContent));
				}
			}
			else {
				if (null != mCompletionHandler && (false == this.mbFetchingMyAvatar)) {
					// A failure is reported as index -1 with null data; its result can stop the
					// loop in the same way as a success.
					this.mbStopDownload = false == mCompletionHandler.onFriendImageDownloadedFinishedCallback(new ImageDownloaderProgress(-1, null));
				}
			}

			iSocialUsers++;
		}

		//Notify the caller that all friend avatar have been downloaded, or its own avatar depending on type of work realize by this instance
		if (null!= mCompletionHandler) {
			if (this.mbFetchingMyAvatar) {
				mCompletionHandler.onMyimageDownloadedFinishedCallback();
			}
			else {
				mCompletionHandler.onCompleteDownloadcallback();
			}
		}
	}
	
	/**
	 * Opens the URL through a URLConnection and buffers the stream; returns null if any step
	 * throws.
	 */
	private InputStream openUrl(String url) {
		URL imageUrl;
		BufferedInputStream is;
		is = null;
		
		try {
			imageUrl = new URL(url);

			URLConnection conn = imageUrl.openConnection();
			is = new BufferedInputStream(conn.getInputStream());
		} catch (Exception e) {
	    	e.printStackTrace();
		}
		
		return is;
	}

	/**
	 * Decodes the stream, scales it to exactly 128x128 without filtering (the aspect ratio is not
	 * kept), and compresses it to PNG. For PNG the quality value is ignored. Any exception is
	 * logged and gives null, as does a failed compress.
	 */
	private byte[] getImageData(final InputStream src) {
		byte[] img = null;
		
		// decode to Bitmap
		try {
			Bitmap bmp = BitmapFactory.decodeStream(src);
			bmp = Bitmap.createScaledBitmap(bmp, 128, 128, false);
			
			// compress to PNG
			ByteArrayOutputStream dst = new ByteArrayOutputStream();
			if (bmp.compress(Bitmap.CompressFormat.PNG, 100, dst)) {
				img = dst.toByteArray();
			}
			
		} catch (Exception e) {			
			NwLog.e(TAG, "getImageData:%s", e.toString());
		}

		return img;
	}
}
