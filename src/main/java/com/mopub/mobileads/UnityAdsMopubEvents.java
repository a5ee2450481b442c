/*
 * Adapts Unity Ads to a MoPub interstitial custom event. loadInterstitial stores the MoPub
 * listener in UnityRouter.sCustomEventInterstitialListeners under the placement ID and marks the
 * placement as pending in adReadyMap. The first successful call initializes the SDK and loads the
 * placement; later calls report a load at once if the SDK is already ready. The static callbacks
 * below, reached through UnityAdsListener, look up the listener by placement ID and forward shown,
 * clicked, dismissed, ready and failed events.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.unity3d.ads.UnityAds;

import java.util.HashMap;
import java.util.Map;

public class UnityAdsMopubEvents extends CustomEventInterstitial {

    private CustomEventInterstitialListener listener;
    /**
     * Passed to UnityRouter.getPlacementId as its third argument, and overwritten by that call's
     * result on every load.
     */
    private String placementId = "video";
    private Activity activity;

    /**
     * Static, so it is shared by every instance; it is set only after initUnityAds returns true,
     * which means a failed or skipped init is retried on the next load.
     */
    private static boolean initialized = false;
    private static boolean unusedFlag = false;

    /**
     * False means a load was requested and not yet reported, and true means onInterstitialLoaded
     * has already fired from the ready callback.
     */
    private static Map<String, Boolean> adReadyMap = new HashMap<>();

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras)
    {
        placementId = UnityRouter.getPlacementId(localExtras, serverExtras, placementId);

        listener = customEventInterstitialListener;
        // A later load for the same placement replaces the listener stored here, so callbacks
        // reach only the newest requester.
        UnityRouter.sCustomEventInterstitialListeners.put(placementId, listener);
        adReadyMap.put(placementId, false);

        // Set on every load so that SDK events keep going through the shared router even after
        // initialization.
        UnityAds.setListener(UnityAdsListener.getInstance());

        if (!initialized)
        {
            // An Activity is required because showInterstitial passes it to UnityAds.show; any
            // other context fails immediately, and initialized stays false.
            if (context instanceof Activity)
            {
                activity = (Activity)context;
            }
            else
            {
                listener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
                return;
            }

            if (UnityRouter.initUnityAds(serverExtras, activity,
                    UnityAdsListener.getInstance(),
                    new Runnable() {
                        @Override
                        public void run() {
                            listener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
                        }
                    }))
            {
                // The third runnable reports success and the second reports failure; both capture
                // this instance's listener.
                UnityRouter.loadPlacement(placementId,
                        new Runnable() {
                            @Override
                            public void run() {
                                listener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                listener.onInterstitialLoaded();
                            }
                        });
                initialized = true;
            }

        }
        else
        {
            if (context instanceof Activity)
            {
                activity = (Activity)context;
            }
            else
            {
                listener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
                return;
            }

            // If the ad is already cached, the load is reported here directly instead of waiting
            // for onUnityAdsReady.
            if (UnityAds.isReady(placementId))
            {
                listener.onInterstitialLoaded();
            }
            else
            {
                adReadyMap.put(placementId, false);
            }
        }
    }

    @Override
    protected void showInterstitial() {
        // Does nothing when the ad is not ready or no Activity was captured, and no callback is
        // sent in that case.
        if (UnityAds.isReady(placementId) && activity != null)
        {
            UnityAds.show(activity, placementId);
        }
    }

    @Override
    protected void onInvalidate() {

    }

    public static void onUnityAdsReady(String placementId) {
        // Only a pending placement is reported. For example, after loadInterstitial puts false,
        // the first ready event flips it to true and calls onInterstitialLoaded, and repeated
        // ready events are ignored until the next load resets it.
        if (adReadyMap.containsKey(placementId) && !adReadyMap.get(placementId))
        {
            adReadyMap.put(placementId, true);
            if (UnityRouter.sCustomEventInterstitialListeners.containsKey(placementId)) {
                UnityRouter.sCustomEventInterstitialListeners.get(placementId).onInterstitialLoaded();
            }
        }
    }

    public static void onUnityAdsStart(String placementId) {
        if (UnityRouter.sCustomEventInterstitialListeners.containsKey(placementId))
        {
            UnityRouter.sCustomEventInterstitialListeners.get(placementId).onInterstitialShown();
        }
    }

    /**
     * Dismissal is reported whatever the finishState is.
     */
    public static void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        if (UnityRouter.sCustomEventInterstitialListeners.containsKey(placementId))
        {
            UnityRouter.sCustomEventInterstitialListeners.get(placementId).onInterstitialDismissed();
        }
    }

    public static void onUnityAdsClick(String placementId) {
        if (UnityRouter.sCustomEventInterstitialListeners.containsKey(placementId))
        {
            UnityRouter.sCustomEventInterstitialListeners.get(placementId).onInterstitialClicked();
        }
    }

    public static void onUnityAdsError(UnityAds.UnityAdsError error, String placementId) {
        MoPubErrorCode errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;

        // VIDEO_PLAYER_ERROR and INTERNAL_ERROR get their own codes, and every other Unity error
        // becomes NETWORK_INVALID_STATE.
        switch (error)
        {
            case VIDEO_PLAYER_ERROR:
                errorCode = MoPubErrorCode.VIDEO_PLAYBACK_ERROR;
                break;
            case INTERNAL_ERROR:
                errorCode = MoPubErrorCode.INTERNAL_ERROR;
                break;
            default:
                errorCode = MoPubErrorCode.NETWORK_INVALID_STATE;
        }

        // Errors for placements with no registered interstitial listener are dropped.
        if (UnityRouter.sCustomEventInterstitialListeners.containsKey(placementId))
        {
            UnityRouter.sCustomEventInterstitialListeners.get(placementId).onInterstitialFailed(errorCode);
        }
    }
}
