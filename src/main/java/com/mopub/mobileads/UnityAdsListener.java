package com.mopub.mobileads;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

/**
 * Single shared listener that routes every Unity Ads callback by placement id. Only placements
 * mapped to true in sRewardedAdUnitsMap go to the rewarded handler; unknown or false ones go to
 * the interstitial handler.
 */
public class UnityAdsListener implements IUnityAdsExtendedListener {
    private static final UnityAdsListener instance = new UnityAdsListener();

    public static UnityAdsListener getInstance() {
        return instance;
    }

    private UnityAdsListener() {

    }

    @Override
    public void onUnityAdsClick(String s) {
        // The containsKey check keeps a placement with no entry from unboxing a null Boolean.
        if (UnityRouter.sRewardedAdUnitsMap.containsKey(s) && UnityRouter.sRewardedAdUnitsMap.get(s)) {
            UnityRewardedVideo.onUnityAdsClick(s);
        } else {
            UnityAdsMopubEvents.onUnityAdsClick(s);
        }
    }

    @Override
    public void onUnityAdsReady(String s) {
        if (UnityRouter.sRewardedAdUnitsMap.containsKey(s) && UnityRouter.sRewardedAdUnitsMap.get(s)) {
            UnityRewardedVideo.onUnityAdsReady(s);
        } else {
            UnityAdsMopubEvents.onUnityAdsReady(s);
        }
    }

    @Override
    public void onUnityAdsStart(String s) {
        if (UnityRouter.sRewardedAdUnitsMap.containsKey(s) && UnityRouter.sRewardedAdUnitsMap.get(s)) {
            UnityRewardedVideo.onUnityAdsStart(s);
        } else {
            UnityAdsMopubEvents.onUnityAdsStart(s);
        }
    }

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        if (UnityRouter.sRewardedAdUnitsMap.containsKey(s) && UnityRouter.sRewardedAdUnitsMap.get(s)) {
            UnityRewardedVideo.onUnityAdsFinish(s, finishState);
        } else {
            UnityAdsMopubEvents.onUnityAdsFinish(s, finishState);
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        if (UnityRouter.sRewardedAdUnitsMap.containsKey(s) && UnityRouter.sRewardedAdUnitsMap.get(s)) {
            UnityRewardedVideo.onUnityAdsError(unityAdsError, s);
        } else {
            UnityAdsMopubEvents.onUnityAdsError(unityAdsError, s);
        }
    }
}
