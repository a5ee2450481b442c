package com.norvitra.nwutilitylib;

import com.norvitra.Utils.NwUtilityLibError;

/**
 * Receives the results of NwUtilityLib's jobs. A null error means the job succeeded.
 */
public interface NwUtilityLibDelegate {

    void CheckGiftAvailableCallback(boolean hasGift, int prevGifts, int secLeft, NwUtilityLibError error);

    void CheckForceUpdateCallback(boolean mandatory, String version, String link, String text, NwUtilityLibError error);

    void ReadDataFromCloudCallback(byte[] data, NwUtilityLibError error);

    void SignInToGoogleCallback(NwUtilityLibError error);
}
