package com.norvitra.nwcustomstories;

import com.norvitra.nwcustomstorieslib.NwCustomStoriesLibDelegate;

/**
 * Forwards each library callback to the matching native method. The boolean each native method
 * returns is discarded.
 */
public class NwCustomStoriesLibDelegateNative implements NwCustomStoriesLibDelegate {

    private static NwCustomStoriesLibDelegateNative mSharedInstance = null;

    private NwCustomStoriesLibDelegateNative()
    {

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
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
    public void nwCustomStoriesPostSharedCallback(boolean b) {
        onShareLinkFinishedCallback(b);
    }

    @Override
    public void nwCustomStoriesLoginFinishedCallback(boolean b) {
        onRequestLoginFinishedCallback(b);
    }

    @Override
    public void nwCustomStoriesUserLikedFacebookPage(String s, boolean b) {
        onUserLikeFbPageCallback(s, b);
    }

    @Override
    public void nwCustomStoriesLocalPhotoUploadedCallback(boolean b) {
        onCustomStoriesShareLocalPhotoFinishedCallback(b);
    }

    /**
     * Implemented in native code. If the native library is not loaded, a callback throws
     * UnsatisfiedLinkError.
     */
    public native boolean onShareLinkFinishedCallback(boolean b);
    public native boolean onRequestLoginFinishedCallback(boolean b);
    public native boolean onUserLikeFbPageCallback(String s, boolean b);
    public native boolean onCustomStoriesShareLocalPhotoFinishedCallback(boolean b);
}
