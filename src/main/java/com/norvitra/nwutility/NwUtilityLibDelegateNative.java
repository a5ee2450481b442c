/*
 * Hands each NwUtilityLibDelegate callback straight to the native method with the same arguments,
 * on the thread that made the callback, with no checks made in Java. sharedInstance supplies the
 * one object to register as the delegate.
 */
package com.norvitra.nwutility;

import com.norvitra.Utils.NwUtilityLibError;
import com.norvitra.nwutilitylib.NwUtilityLibDelegate;

/**
 * Forwards every utility-library callback unchanged to a native method, so native code receives
 * all utility results through this one object.
 */
public class NwUtilityLibDelegateNative implements NwUtilityLibDelegate {

    private static NwUtilityLibDelegateNative mSharedInstance;

    /**
     * Private, so sharedInstance is the only way to get an instance.
     */
    private NwUtilityLibDelegateNative() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NwUtilityLibDelegateNative sharedInstance() {
        if (null == mSharedInstance) {
            mSharedInstance = new NwUtilityLibDelegateNative();
        }
        return mSharedInstance;
    }

    @Override
    public void CheckGiftAvailableCallback(boolean hasGift, int prevGifts, int secLeft, NwUtilityLibError error) {
        // The error is passed on as received, null on success, so native code must test it before
        // using the other values.
        onCheckGiftAvailableCallback(hasGift, prevGifts, secLeft, error);
    }

    @Override
    public void CheckForceUpdateCallback(boolean mandatory, String version, String link, String text, NwUtilityLibError error) {
        onCheckForceUpdateCallback(mandatory, version, link, text, error);
    }

    @Override
    public void ReadDataFromCloudCallback(byte[] data, NwUtilityLibError error) {
        onReadDataFromCloudCallback(data, error);
    }

    @Override
    public void SignInToGoogleCallback(NwUtilityLibError error) {
        onSignInToGoogleCallback(error);
    }

    /**
     * Implemented by the native library; a call before it is linked throws UnsatisfiedLinkError.
     */
    public native void onCheckGiftAvailableCallback(boolean hasGift, int prevGifts, int secLeft, NwUtilityLibError error);
    public native void onCheckForceUpdateCallback(boolean mandatory, String version, String link, String text, NwUtilityLibError error);
    public native void onReadDataFromCloudCallback(byte[] data, NwUtilityLibError error);
    public native void onSignInToGoogleCallback(NwUtilityLibError error);
}
