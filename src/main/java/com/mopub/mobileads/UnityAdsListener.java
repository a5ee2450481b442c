/*
 * Relays each Unity Ads SDK callback to either the rewarded-video handler or the interstitial
 * handler. The choice is made per placement: UnityRouter.sRewardedAdUnitsMap must hold true for
 * that placement ID, otherwise the event goes to UnityAdsMopubEvents. One shared listener receives
 * every event, so the map is the only thing that separates rewarded placements from interstitial
 * ones.
 */
package com.mopub.mobileads;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class UnityAdsListener implements IUnityAdsExtendedListener {
    /**
     * Created eagerly and never replaced, so the object passed to UnityAds.setListener and to
     * UnityRouter.initUnityAds is always this same instance.
     */
    private static final UnityAdsListener instance = new UnityAdsListener();

    public static UnityAdsListener getInstance() {
        return instance;
    }

    private UnityAdsListener() {

    }

    @Override
    public void onUnityAdsClick(String placementId) {
        // The containsKey check runs first because get returns a Boolean that is unboxed in the
        // condition, and a missing key would give null there; unknown placements and those mapped
        // to false fall through to the interstitial handler.
        if (UnityRouter.sRewardedAdUnitsMap.containsKey(placementId) && UnityRouter.sRewardedAdUnitsMap.get(placementId)) {
            UnityRewardedVideo.onUnityAdsClick(placementId);
        } else {
            UnityAdsMopubEvents.onUnityAdsClick(placementId);
        }
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        if (UnityRouter.sRewardedAdUnitsMap.containsKey(placementId) && UnityRouter.sRewardedAdUnitsMap.get(placementId)) {
            UnityRewardedVideo.onUnityAdsReady(placementId);
        } else {
            UnityAdsMopubEvents.onUnityAdsReady(placementId);
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        if (UnityRouter.sRewardedAdUnitsMap.containsKey(placementId) && UnityRouter.sRewardedAdUnitsMap.get(placementId)) {
            UnityRewardedVideo.onUnityAdsStart(placementId);
        } else {
            UnityAdsMopubEvents.onUnityAdsStart(placementId);
        }
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        if (UnityRouter.sRewardedAdUnitsMap.containsKey(placementId) && UnityRouter.sRewardedAdUnitsMap.get(placementId)) {
            UnityRewardedVideo.onUnityAdsFinish(placementId, finishState);
        } else {
            UnityAdsMopubEvents.onUnityAdsFinish(placementId, finishState);
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {
        // Errors follow the same routing, so an error for a placement not in the rewarded map
        // reaches the interstitial listener registered for that ID, if any.
        if (UnityRouter.sRewardedAdUnitsMap.containsKey(placementId) && UnityRouter.sRewardedAdUnitsMap.get(placementId)) {
            UnityRewardedVideo.onUnityAdsError(unityAdsError, placementId);
        } else {
            UnityAdsMopubEvents.onUnityAdsError(unityAdsError, placementId);
        }
    }
}
