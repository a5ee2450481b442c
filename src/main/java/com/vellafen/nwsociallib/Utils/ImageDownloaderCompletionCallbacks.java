package com.vellafen.nwsociallib.Utils;

/**
 * ImageDownloader calls these on its download thread. For the friend callback, returning false
 * stops the rest of the downloads. ImageDownloader ignores the return value of the own-avatar
 * callback.
 */
public interface ImageDownloaderCompletionCallbacks {
	// Call back when one friend image downloading is completed 
	public boolean onFriendImageDownloadedFinishedCallback(ImageDownloaderProgress friendImage);
	// Call back when my own avatar downloading is completed
	public boolean onMyimageDownloadedFinishedCallback();
	// Call back when friends avatars downloading is completed 
	public void onCompleteDownloadcallback();
}
