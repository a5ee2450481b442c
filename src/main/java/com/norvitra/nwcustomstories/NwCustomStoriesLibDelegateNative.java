/*
 * Bridges library events to native code. A lazily created singleton implements the delegate
 * interface, and each of its four callbacks passes its arguments unchanged to a matching native
 * method. The booleans those native methods return are ignored.
 */
package com.norvitra.nwcustomstories;

import com.norvitra.nwcustomstorieslib.NwCustomStoriesLibDelegate;

public class NwCustomStoriesLibDelegateNative implements NwCustomStoriesLibDelegate {

    private static NwCustomStoriesLibDelegateNative mSharedInstance = null;

    private NwCustomStoriesLibDelegateNative()
    {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NwCustomStoriesLibDelegateNative sharedInstance()
    {
        if (mSharedInstance == null)
        {
            mSharedInstance = new NwCustomStoriesLibDelegateNative();
        }

        return mSharedInstance;
    }

    @Override
    public void nwCustomStoriesPostSharedCallback(boolean success) {
        onShareLinkFinishedCallback(success);
    }

    @Override
    public void nwCustomStoriesLoginFinishedCallback(boolean success) {
        onRequestLoginFinishedCallback(success);
    }

    @Override
    public void nwCustomStoriesUserLikedFacebookPage(String pageId, boolean userLikedPage) {
        onUserLikeFbPageCallback(pageId, userLikedPage);
    }

    @Override
    public void nwCustomStoriesLocalPhotoUploadedCallback(boolean success) {
        onCustomStoriesShareLocalPhotoFinishedCallback(success);
    }

    /**
     * These are implemented in native code and receive exactly the arguments the delegate callback
     * was given.
     */
    public native boolean onShareLinkFinishedCallback(boolean success);
    public native boolean onRequestLoginFinishedCallback(boolean success);
    public native boolean onUserLikeFbPageCallback(String pageId, boolean userLikedPage);
    public native boolean onCustomStoriesShareLocalPhotoFinishedCallback(boolean success);
}
