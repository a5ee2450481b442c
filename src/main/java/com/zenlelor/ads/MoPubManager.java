/*
 * Loads and shows interstitial and rewarded-video ads through the MoPub SDK on behalf of NMALib,
 * reporting every display, dismissal, failure and reward back through NMALib callbacks.
 * Interstitials are tracked in one shared synchronized list, one element per placement name, and
 * each element carries a flag that decides whether its load callback should show the ad or only
 * keep it cached. Load and launch requests are moved onto the main activity's UI thread, and the
 * static listeners then pick up the SDK's asynchronous results. Before any ad is shown, the same
 * gates are checked in the same order: app focus, client permission, another ad already on screen,
 * and a pending rewarded-video launch. init must run first, because every load and launch method
 * does nothing and returns false until it has run.
 */
package com.zenlelor.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Singleton that NMALib drives through the ManagerBase overrides; all ad state lives in static
 * fields, so the one instance and both listeners share it.
 */
public class MoPubManager extends ManagerBase {

    /**
     * Pairs one SDK interstitial with the decision made when it was requested: show it once it
     * loads, or only cache it for a later launch.
     */
    public class MopubInterstitialAdElement {
        private MoPubInterstitial mInterstitial;
        /**
         * Set to false by loadInterstitial and to true by launchInterstitial; onInterstitialLoaded
         * reads it to choose between caching and showing.
         */
        private boolean bShouldLaunch;

        public MopubInterstitialAdElement(MoPubInterstitial interstitial, boolean shouldLaunch) {
            this.mInterstitial = interstitial;
            this.bShouldLaunch = shouldLaunch;
        }

        public MoPubInterstitial getInterstitial() {
            return this.mInterstitial;
        }

        public void setInterstitial(MoPubInterstitial mInterstitial) {
            this.mInterstitial = mInterstitial;
        }

        public boolean shouldLaunch() {
            return this.bShouldLaunch;
        }

        public void setShouldLaunch(boolean bShouldLaunch) {
            this.bShouldLaunch = bShouldLaunch;
        }
    }

    // Member variables
    private static MoPubManager sharedInstance = null;
    private static final String TAG = "MoPubManager";
    /**
     * Keyed in practice by each interstitial's keywords, which both creators set to the placement
     * name. loadInterstitial skips a name that already has an element, and launchInterstitial
     * removes the old element before adding its own, so a placement normally has at most one.
     * Iteration is always wrapped in synchronized on the list, because the iterators of a
     * synchronized list are not themselves locked.
     */
    private static List<MopubInterstitialAdElement> m_aInterstitialAd = Collections.synchronizedList(new ArrayList<MoPubManager.MopubInterstitialAdElement>());

    /**
     * Placement passed to the latest launchRewardedVideo; most rewarded callbacks report against
     * this value instead of the adUnitId the SDK hands them.
     */
    private static String m_sVideoRewardId = "";
    /**
     * Activity used to construct new interstitials; init sets it, and each launch and load call
     * overwrites it with the activity it receives.
     */
    private static Activity m_pMainAdActivity = null;
    /**
     * Holds the result of the latest hasRewardedVideo check.
     */
    private static boolean m_bHasRewardedVideo = false;

    // Mopub interstitial listener
    private static MoPubInterstitial.InterstitialAdListener mInterstitialListener = new MoPubInterstitial.InterstitialAdListener() {

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            // Used as a boolean: 0 means the loaded object is no longer tracked, 1 means it was
            // found.
            int foundObject = 0;
            boolean bShouldLaunch = false;

            if (interstitial == null) {
                Log.d("MOPUB_TAG", ":onInterstitialLoaded :Interstitial null");
                return;
            }

            // Check if object exists
            synchronized (m_aInterstitialAd) {
                Iterator<MopubInterstitialAdElement> itr = m_aInterstitialAd.iterator();
                while (itr.hasNext()) {
                    MopubInterstitialAdElement currentElement = itr.next();

                    // Matches on the interstitial object itself, not on its placement name, so an
                    // element that launchInterstitial has replaced for the same name is not found.
                    if (currentElement.getInterstitial().equals(interstitial)) {
                        // Object found
                        foundObject = 1; // We found it !
                        bShouldLaunch = currentElement.shouldLaunch();
                        break;
                    }
                }
            }

            // Used for logs & toasts
            String placementName = "";
            // The keywords stand in for the placement name in logs and in NMALib reports; a null
            // value becomes an empty name.
            if (interstitial == null)
                placementName = "";
            else if (interstitial.getKeywords() == null)
                placementName = "";
            else
                placementName = interstitial.getKeywords();

            // Object lost ! It may have been destroyed in the meantime ?
            if (foundObject == 0) {
                Log.d("MOPUB_TAG", ":onInterstitialLoaded :object lost " + placementName);
                return;
            }

            // load only ?
            if (!bShouldLaunch) {
                NMALib.postDebugToast(NMALib.getMainActivity(), ":LICe:\n just  loaded\n : " + placementName);

                NMALib.Log.d(TAG, ":onInterstitialLoaded interstitials loaded without launch call " + placementName);
                return;
            }

            // From now on, we are supposed to launch the ad. Lets verify this is allowed
            if (!NMALib.isAppFocused) {
                NMALib.Log.d(TAG, ":onInterstitialLoaded Interstitial loaded but app is not focussed " + placementName);

                NMALib.onAdFailure(placementName, NMALib.ManagerType.MOPUB, NMALib.NMAStatus.NMA_FAILED_STATUS_INTERNAL_ERROR,
                        NMALib.ADType.INTERSTITIAL, "App is in pause state");
                return;
            }

            Log.d("MOPUB_TAG", ":onInterstitialLoaded " + placementName);


            if (!NMALib.getClientCanShowAd()) {
                NMALib.postDebugToast(NMALib.getMainActivity(), ":LICe:\n Canceled by client\n " + placementName);
                // Incorrect state ? Should not even be here
                Log.d("MOPUB_TAG", ":onInterstitialLoaded Interstitial cannot be shown in this place. Forbidden by app client " + placementName);

                NMALib.onAdFailure(placementName, NMALib.ManagerType.MOPUB,
                        NMALib.NMAStatus.NMA_DISMISS_STATUS_ABORTED,
                        NMALib.ADType.INTERSTITIAL, "Forbidden by app client");

                return;
            }

            if (NMALib.getIsAdOnScreen()) {
                NMALib.postDebugToast(NMALib.getMainActivity(), ":LICe:\n another ad on screen\n " + placementName);
                // Incorrect state ? Should not even be here
                Log.d("MOPUB_TAG", ":onInterstitialLoaded:Interstitial cannot be shown. Another ad is currently displayed " + placementName);

                NMALib.onAdFailure(placementName, NMALib.ManagerType.MOPUB,
                        NMALib.NMAStatus.NMA_FAILED_STATUS_AD_ALREADY_VISIBLE,
                        NMALib.ADType.INTERSTITIAL, "Another ad is already displayed");
                return;
            }

            // This flag is true while a rewarded-video launch waits on its SDK callbacks; the
            // rewarded listener clears it when playback starts, fails or closes.
            if (NMALib.s_bShouldLaunchRV) {
                NMALib.postDebugToast(NMALib.getMainActivity(), ":LICe:\n waiting for another callback\n " + placementName);
                Log.d("MOPUB_TAG", ":onInterstitialLoaded :Interstitial cannot be shown. Waiting for rewarded video callback " + placementName);

                NMALib.onAdFailure(placementName, NMALib.ManagerType.MOPUB,
                        NMALib.NMAStatus.NMA_DISMISS_STATUS_ABORTED,
                        NMALib.ADType.INTERSTITIAL, "Waiting for rewarded video callback");
                return;
            }

            // Verify if the interstitial is ready thento show it
            if (interstitial.isReady()) {
                if(NMALib.getMainActivity() != null) {
                    // show() runs on the UI thread; the element is removed afterwards so the next
                    // request for this placement builds a fresh interstitial.
                    NMALib.getMainActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            boolean intShown = interstitial.show();
                            // Records whether show() returned true; onInterstitialShown sets the
                            // flag to true again when the SDK confirms the display.
                            NMALib.setIsInterstitialOnScreen(intShown);

                            // Remove the element from the interstitial array, so a new one can be loaded in the future
                            synchronized (m_aInterstitialAd) {
                                Iterator<MopubInterstitialAdElement> itr = m_aInterstitialAd.iterator();
                                while (itr.hasNext()) {
                                    MopubInterstitialAdElement currentElement = itr.next();

                                    if (currentElement.getInterstitial().equals(interstitial)) {
                                        m_aInterstitialAd.remove(currentElement);
                                        break;
                                    }
                                }
                            }

                            Log.d("MOPUB_TAG", ":onInterstitialLoaded - launching interstitial; " + "Interstital shown " + interstitial.getKeywords() + "will show " + intShown);
                        }
                    });
                }
            } else {
                NMALib.postDebugToast(NMALib.getMainActivity(), ":LIFe:\n Failed; loading againg\n " + placementName);
                // Load again
                interstitial.load();
                Log.d("MOPUB_TAG", ":onInterstitialLoaded:Interstital not ready. Loading again " + placementName);
            }
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            // The interstitial may be null here, so the toast falls back to an empty name.
            NMALib.postDebugToast(NMALib.getMainActivity(), ":LIFailed:\n Failed;\n " + (interstitial != null ? interstitial.getKeywords() : ""));

            String keywords = "";
            if (interstitial != null && interstitial.getKeywords() != null) {
                keywords = interstitial.getKeywords();
            }

            // NOTE: interstitial can be null here
            NMALib.Log.d(TAG, "onAdFailedToLoad with error code " + errorCode + " placement " + keywords);

            // Verify the interstitial still exists
            // Check if object exists
            synchronized (m_aInterstitialAd) {
                Iterator<MopubInterstitialAdElement> itr = m_aInterstitialAd.iterator();
                while (itr.hasNext()) {
                    MopubInterstitialAdElement currentElement = itr.next();
                    if (currentElement.getInterstitial().equals(interstitial)) {
                        // Object found. Remove it from the array and destroy it, as we cannot reload it anymore.
                        m_aInterstitialAd.remove(currentElement);
                        interstitial.destroy();
                        break;
                    }
                }
            }

            // The SDK error code is turned into an NMALib status and a readable message by the two
            // private mapping helpers below.
            NMALib.onAdFailure(keywords, NMALib.ManagerType.MOPUB,
                    getStatusFromMoPubErrorCode(errorCode),
                    NMALib.ADType.INTERSTITIAL,
                    getErrorMessageFromMoPubErrorCode(errorCode));
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            // Set before reporting the display so that NMALib sees the ad as on screen while it
            // handles onAdDisplay.
            NMALib.setIsInterstitialOnScreen(true);

            // NOTE: interstitial can be null here
            String placementName = "";
            if (interstitial != null && interstitial.getKeywords() != null) {
                placementName = interstitial.getKeywords();
            }

            NMALib.Log.d(TAG, ":onInterstitialShown " + placementName);
            NMALib.onAdDisplay(placementName, NMALib.ManagerType.MOPUB, NMALib.ADType.INTERSTITIAL);
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            NMALib.Log.d(TAG, ":onInterstitialClicked");
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            String placementName = "";
            if (interstitial != null && interstitial.getKeywords() != null) {
                placementName = interstitial.getKeywords();
            }

            NMALib.Log.d(TAG, ":onInterstitialDismissed " + placementName);
            // The dismissal is reported while the interstitial still counts as on screen; the flag
            // is cleared only afterwards.
            NMALib.onAdDismiss(placementName, NMALib.ManagerType.MOPUB, NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED, NMALib.ADType.INTERSTITIAL);
            NMALib.setIsInterstitialOnScreen(false);
        }
    };

    /**
     * Registered once in init through the static MoPubRewardedVideos API, so it receives callbacks
     * for every rewarded placement.
     */
    private static MoPubRewardedVideoListener mVideoRewardListener = new MoPubRewardedVideoListener() {
        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            // When no launch is pending, the video only stays cached in the SDK, where
            // launchRewardedVideo's hasRewardedVideo check will find it.
            if (!NMALib.s_bShouldLaunchRV) {
                NMALib.postDebugToast(NMALib.getMainActivity(), ":LRCe:\n LOADED \n " + adUnitId);
                NMALib.Log.d(TAG, ":onRewardedVideoLoadSuccess - RV loaded without launch call");
            } else {
                if (!NMALib.isAppFocused) {
                    NMALib.Log.d(TAG, ":onRewardedVideoLoadSuccess - RV loaded but app is not focussed " + adUnitId);
                    NMALib.onAdFailure(m_sVideoRewardId, NMALib.ManagerType.MOPUB,
                            NMALib.NMAStatus.NMA_FAILED_STATUS_INTERNAL_ERROR,
                            NMALib.ADType.REWARDED_VIDEO, "App is in pause state");
                } else {
                    NMALib.Log.d(TAG, "onRewardedVideoLoadSuccess for adUnitID: " + adUnitId);
                    // Shows the placement recorded by launchRewardedVideo, not the adUnitId that
                    // just loaded.
                    MoPubRewardedVideos.showRewardedVideo(m_sVideoRewardId);
                    NMALib.Log.d(TAG, ":onRewardedVideoLoadSuccess showRewardedVideo called ; RV shown");
                }
            }
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode moPubErrorCode) {
            NMALib.Log.d(TAG, ":onRewardedVideoLoadFailure for adUnitID: " + adUnitId + " with errorCode: " + moPubErrorCode);

            // Only failures for the placement recorded by launchRewardedVideo are reported and
            // clear the pending flag; failed loads for other placements are only logged.
            if (adUnitId != null && adUnitId.equals(m_sVideoRewardId)) {
                NMALib.s_bShouldLaunchRV = false;
                NMALib.Log.d(TAG, ":onRewardedVideoLoadFailure sending callback for m_sVideoRewardId:" + m_sVideoRewardId);
                NMALib.onAdFailure(m_sVideoRewardId, NMALib.ManagerType.MOPUB,
                        getStatusFromMoPubErrorCode(moPubErrorCode),
                        NMALib.ADType.REWARDED_VIDEO,
                        getErrorMessageFromMoPubErrorCode(moPubErrorCode));
            }
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            // Marked on screen before onAdDisplay, then the pending-launch flag is cleared so
            // interstitial gates stop aborting.
            NMALib.setIsRewardedVideoOnScreen(true);
            NMALib.Log.d(TAG, ":onRewardedVideoStarted for adUnitID: " + adUnitId);
            NMALib.onAdDisplay(m_sVideoRewardId, NMALib.ManagerType.MOPUB, NMALib.ADType.REWARDED_VIDEO);
            NMALib.s_bShouldLaunchRV = false;
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode moPubErrorCode) {
            NMALib.Log.d(TAG, ":onRewardedVideoPlaybackError for adUnitID: " + adUnitId + " with errorCode: " + moPubErrorCode);
            // Reported against the recorded placement; both flags are then cleared so later ads
            // are not blocked.
            NMALib.onAdFailure(m_sVideoRewardId, NMALib.ManagerType.MOPUB,
                    getStatusFromMoPubErrorCode(moPubErrorCode),
                    NMALib.ADType.REWARDED_VIDEO,
                    getErrorMessageFromMoPubErrorCode(moPubErrorCode)
            );
            NMALib.setIsRewardedVideoOnScreen(false);
            NMALib.s_bShouldLaunchRV = false;
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            NMALib.Log.d(TAG, ":onRewardedVideoClosed for adUnitID: " + adUnitId);
            // Unlike the other rewarded callbacks, this one reports the SDK's adUnitId rather than
            // m_sVideoRewardId.
            NMALib.onAdDismiss(adUnitId, NMALib.ManagerType.MOPUB, NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED, NMALib.ADType.REWARDED_VIDEO);
            NMALib.setIsRewardedVideoOnScreen(false);
            NMALib.s_bShouldLaunchRV = false;
        }

        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward moPubReward) {
            // Starts from the recorded placement and switches to the SDK's id only when the set
            // holds exactly one entry; a null set or a set of two ids keeps m_sVideoRewardId.
            String unitId = m_sVideoRewardId;
            NMALib.Log.d(TAG, "onRewardedVideoCompleted " + unitId);

            // MoPub provides an array of unitId; they should contain one value
            if (adUnitIds != null) {
                Iterator<String> itr = adUnitIds.iterator();
                if (adUnitIds.size() == 1)
                    unitId = itr.next();
            }

            // On success, a COMPLETED dismissal is sent, followed by the reward amount; otherwise
            // only a CLOSED_WITH_ERROR dismissal is sent and no reward. onRewardedVideoClosed
            // sends its own CLOSED dismissal separately.
            if (moPubReward.isSuccessful()) {
                NMALib.Log.d(TAG, "onRewardedVideoCompleted SUCCESS" + " - amount:" + moPubReward.getAmount());
                NMALib.onAdDismiss(unitId, NMALib.ManagerType.MOPUB, NMALib.NMAStatus.NMA_DISMISS_STATUS_COMPLETED, NMALib.ADType.REWARDED_VIDEO);
                NMALib.onRewardReceived(moPubReward.getAmount(), false);
            } else {
                NMALib.Log.d(TAG, "onRewardedVideoCompleted FAILED");
                NMALib.onAdDismiss(unitId, NMALib.ManagerType.MOPUB, NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED_WITH_ERROR, NMALib.ADType.REWARDED_VIDEO);
            }
        }
    };

    /**
     * Created lazily on first call, with no locking.
     */
    public static MoPubManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new MoPubManager();
        }
        return sharedInstance;
    }

    @Override
    public void init() {
        // Runs its body only once: it sets up the rewarded-video SDK with the main activity,
        // stores that activity for building interstitials, registers the rewarded listener, and
        // only then sets m_bInitialised.
        if (!m_bInitialised) {
            MoPubRewardedVideos.initializeRewardedVideo(NMALib.getMainActivity());
            m_pMainAdActivity = NMALib.getMainActivity();
            MoPubRewardedVideos.setRewardedVideoListener(mVideoRewardListener);
            m_bInitialised = true;
            Log.d("MOPUB_TAG", ":sdk_version - 4.13.0");
        }
    }

    @Override
    public boolean loadInterstitial(Activity activity, final String placementName) {
        Log.d("MOPUB_TAG", ":loadInterstitial - placementName " + placementName);
        boolean bSuccess = true;

        if (m_bInitialised) {
            if(NMALib.getMainActivity() != null) {
                NMALib.getMainActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        int foundObjectForCurrentPlacementName = 0;

                        // Check if object for current placement name exists
                        synchronized (m_aInterstitialAd) {
                            Iterator<MopubInterstitialAdElement> itr = m_aInterstitialAd.iterator();
                            while (itr.hasNext()) {
                                MopubInterstitialAdElement currentElement = itr.next();

                                // Any element for this name blocks a new load, whether it is still
                                // loading or already ready.
                                if (currentElement.getInterstitial().getKeywords().equals(placementName)) {
                                    foundObjectForCurrentPlacementName = 1; // We found it !
                                    break;
                                }
                            }
                        }

                        if (foundObjectForCurrentPlacementName == 1) {
                            // Found it; Do not attempt to load another ad for this name.
                            NMALib.postDebugToast(NMALib.getMainActivity(), ":LICe:\n already loaded\n : " + placementName);

                            Log.d("MOPUB_TAG", ":loadInterstitial - another ad for this placement is loading; returning "+ placementName);
                            return;
                        }

                        // Create new interstitial
                        MoPubInterstitial interstitial = new MoPubInterstitial(m_pMainAdActivity, placementName);
                        interstitial.setInterstitialAdListener(mInterstitialListener);
                        interstitial.setKeywords(placementName);

                        // Create new object, and add it to array
                        MopubInterstitialAdElement interstitialElement = new MopubInterstitialAdElement(interstitial, false);

                        synchronized (m_aInterstitialAd) {
                            m_aInterstitialAd.add(interstitialElement);
                        }

                        // Load the interstitial
                        interstitial.load();

                        Log.d("MOPUB_TAG", ":loadInterstitial - begin to load - main thread " + placementName);
                    }
                });
            }
        } else {
            Log.d("MOPUB_TAG", ":loadInterstitial - Manager not initialized");
            bSuccess = false;
        }
        return bSuccess;
    }

    @Override
    public boolean launchInterstitial(Activity activity, final String placementName) {
        boolean bSuccess = false;
        // The activity is stored even when the call returns false below.
        m_pMainAdActivity = activity;

        if (!m_bInitialised) {
            return bSuccess;
        }

        // When NMALib's spacing check refuses, this returns false before scheduling anything and
        // reports no failure through NMALib.
        if (!NMALib.canLaunchAd()) {

            Log.d("MOPUB_TAG", ":launchInterstitial - cannot launch interstitial for " + placementName + ". Not enough time has passed between ad launches for the current placement");

            return bSuccess;
        } else {
            // True means the attempt was scheduled; whether the ad actually shows is reported
            // later through NMALib callbacks.
            bSuccess = true;
        }

        if (NMALib.getMainActivity() != null) {
            NMALib.getMainActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Search for an element for the current interstitial
                    synchronized (m_aInterstitialAd) {
                        Iterator<MopubInterstitialAdElement> itr = m_aInterstitialAd.iterator();
                        while (itr.hasNext()) {
                            MopubInterstitialAdElement currentElement = itr.next();
                            MoPubInterstitial interstitial = currentElement.getInterstitial();

                            // A ready element for this placement goes through the same gates as
                            // onInterstitialLoaded and is shown at once.
                            if (interstitial.getKeywords().equals(placementName)) {
                                // Found the element for placement name. Now check if its ready for launch :
                                if (interstitial.isReady()) {
                                    if (!NMALib.isAppFocused) {
                                        NMALib.Log.d(TAG, ":onInterstitialLoaded Interstitial loaded but app is not focussed");
                                        NMALib.onAdFailure(placementName, NMALib.ManagerType.MOPUB, NMALib.NMAStatus.NMA_FAILED_STATUS_INTERNAL_ERROR,
                                                NMALib.ADType.INTERSTITIAL, "App is in pause state");
                                        return;
                                    }

                                    Log.d("MOPUB_TAG", ":onInterstitialLoaded " + placementName);


                                    if (!NMALib.getClientCanShowAd()) {
                                        Log.d("MOPUB_TAG", ":onInterstitialLoaded Interstitial cannot be shown in this place. Forbidden by app client");

                                        NMALib.onAdFailure(placementName, NMALib.ManagerType.MOPUB,
                                                NMALib.NMAStatus.NMA_DISMISS_STATUS_ABORTED,
                                                NMALib.ADType.INTERSTITIAL, "Forbidden by app client");

                                        return;
                                    }

                                    if (NMALib.getIsAdOnScreen()) {
                                        Log.d("MOPUB_TAG", ":onInterstitialLoaded:Interstitial cannot be shown. Another ad is currently displayed");

                                        NMALib.onAdFailure(placementName, NMALib.ManagerType.MOPUB,
                                                NMALib.NMAStatus.NMA_FAILED_STATUS_AD_ALREADY_VISIBLE,
                                                NMALib.ADType.INTERSTITIAL, "Another ad is already displayed");
                                        return;
                                    }

                                    if (NMALib.s_bShouldLaunchRV) {
                                        Log.d("MOPUB_TAG", ":onInterstitialLoaded :Interstitial cannot be shown. Waiting for rewarded video callback");

                                        NMALib.onAdFailure(placementName, NMALib.ManagerType.MOPUB,
                                                NMALib.NMAStatus.NMA_DISMISS_STATUS_ABORTED,
                                                NMALib.ADType.INTERSTITIAL, "Waiting for rewarded video callback");

                                        return;
                                    }

                                    NMALib.postDebugToast(NMALib.getMainActivity(), ":launch inter \n just show: " + placementName);

                                    boolean intShown = interstitial.show();
                                    NMALib.setIsInterstitialOnScreen(intShown);

                                    // Ad shown; now we can remove the element from the interstitial array and leave
                                    m_aInterstitialAd.remove(currentElement);

                                    Log.d("MOPUB_TAG", ":launchInterstitial - SHOWING - main thread");
                                    return;

                                } else {
                                    // Interstitial is not ready. Remove the element from the interstitial array and enter the "launch" flow
                                    m_aInterstitialAd.remove(currentElement);
                                    interstitial.destroy();
                                    break;
                                }
                            }
                        }

                        // Also reached when no element matched the placement name.
                        NMALib.postDebugToast(NMALib.getMainActivity(), ":launch inter:\n loading\n " + placementName);

                        // Create new interstitial
                        MoPubInterstitial interstitial = new MoPubInterstitial(m_pMainAdActivity, placementName);
                        interstitial.setInterstitialAdListener(mInterstitialListener);
                        interstitial.setKeywords(placementName);

                        // Create new object, and add it to array
                        MopubInterstitialAdElement interstitialElement = new MopubInterstitialAdElement(interstitial, true);

                        m_aInterstitialAd.add(interstitialElement);

                        // Load the interstitial
                        interstitial.load();

                        Log.d("MOPUB_TAG", ":launchInterstitial - begin to load - main thread " + placementName);
                    }
                }
            });
        }
        return bSuccess;
    }

    /**
     * Caching is done through loadInterstitial; this override does nothing.
     */
    @Override
    public void cacheInterstitial(String placementName) {
    }

    @Override
    public boolean launchRewardedVideo(Activity activity, final String placementName, String uid, boolean bClearCache) {
        boolean bSuccess = false;
        m_pMainAdActivity = activity;
        // Recorded before scheduling anything, because the rewarded listener later shows and
        // reports this placement.
        m_sVideoRewardId = placementName;

        Log.d("MOPUB_TAG", ":launchRewardedVideo - begin to load " + placementName);

        if (m_bInitialised) {
            // True whenever the manager is initialised, even if no main activity exists to
            // schedule the work.
            bSuccess = true;
            if(NMALib.getMainActivity() != null) {
                NMALib.getMainActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // A cached video is shown right away if the app has focus. Otherwise a
                        // load starts, and onRewardedVideoLoadSuccess shows it only when
                        // NMALib.s_bShouldLaunchRV is set, which this method does not set itself.
                        if (MoPubRewardedVideos.hasRewardedVideo(m_sVideoRewardId)) {

                            if (!NMALib.isAppFocused) {
                                NMALib.Log.d(TAG, ":onRewardedVideoLoadSuccess - RV loaded but app is not focussed");
                                NMALib.onAdFailure(m_sVideoRewardId, NMALib.ManagerType.MOPUB,
                                        NMALib.NMAStatus.NMA_FAILED_STATUS_INTERNAL_ERROR,
                                        NMALib.ADType.REWARDED_VIDEO, "App is in pause state");
                            } else {

                                NMALib.Log.d(TAG, "onRewardedVideoLoadSuccess for adUnitID: " + placementName);
                                NMALib.postDebugToast(NMALib.getMainActivity(), ":launch RV: \n already loaded; showing \n " + placementName);

                                MoPubRewardedVideos.showRewardedVideo(m_sVideoRewardId);
                                NMALib.Log.d(TAG, ":launchRewardedVideo showRewardedVideo called ; RV shown");
                            }
                        } else {
                            NMALib.Log.d(TAG, ":launchRewardedVideo  not loaded; loading now");

                            NMALib.postDebugToast(NMALib.getMainActivity(), ":launch RV: not loaded; loading now" + placementName);
                            MoPubRewardedVideos.loadRewardedVideo(m_sVideoRewardId);
                        }
                    }
                });
            }
        }
        return bSuccess;
    }

    /**
     * Caching is done through loadRewardedVideo; this override does nothing.
     */
    @Override
    public void cacheRewardedVideo(String placementName)
    {
    }

    @Override
    public boolean loadRewardedVideo(Activity activity, final String placementName, String uid, boolean bClearCache) {
        // Unlike launchRewardedVideo, this leaves m_sVideoRewardId unchanged, so a failed load
        // here is only logged unless its placement matches the recorded one.
        m_pMainAdActivity = activity;

        Log.d("MOPUB_TAG", ":loadRV  - begin to load " + placementName);

        boolean bSuccess = false;

        if (m_bInitialised) {
            bSuccess = true;
            if(NMALib.getMainActivity() != null) {
                NMALib.getMainActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Skips the request when the SDK already holds a video for this placement.
                        if (!MoPubRewardedVideos.hasRewardedVideo(placementName)) {
                            MoPubRewardedVideos.loadRewardedVideo(placementName);
                        } else {
                            NMALib.postDebugToast(NMALib.getMainActivity(), ":LOAD RV: " + placementName);

                            Log.d("MOPUB_TAG", ":loadRV - NOT loading; Ad alreay loaded");
                        }
                    }
                });
            }
        }
        return bSuccess;
    }

    @Override
    public boolean hasRewardedVideo(final String placementName) {
        // Reset first, so the method returns false when there is no main activity or the check
        // throws.
        m_bHasRewardedVideo = false;
        if(NMALib.getMainActivity() != null) {
            // Off the UI thread, the caller waits for the check to run there.
            FutureTask<Boolean> check = new FutureTask<Boolean>(new Callable<Boolean>() {
                public Boolean call() {
                    return MoPubRewardedVideos.hasRewardedVideo(placementName);
                }
            });
            NMALib.getMainActivity().runOnUiThread(check);
            try {
                // Any exception from get(), such as an interruption or a failed check, is logged
                // and leaves the result false.
                m_bHasRewardedVideo = check.get();
            } catch (Exception e) {
                NMALib.Log.e(TAG, ":hasRewardedVideo check failed " + e);
            }
        }
        return m_bHasRewardedVideo;
    }

    @Override
    public boolean launchOfferWall(Activity activity, String placementName, String uid, boolean bClearCache) {
        NMALib.Log.d(TAG, "Offer wall is not supported by this provider");
        // Always false; no offer-wall ad is requested.
        return false;
    }

    @Override
    public boolean hasIntertitial(String placementName) {
        // Verify if any interstitial ad for the specified placement is ready
        boolean bReady = false;

        // True only for an element of this placement whose ad is ready; an element that is still
        // loading counts as not available.
        synchronized(m_aInterstitialAd) {
            Iterator<MopubInterstitialAdElement> itr = m_aInterstitialAd.iterator();
            while (itr.hasNext()) {
                MopubInterstitialAdElement currentElement = itr.next();

                if (currentElement.getInterstitial().getKeywords().equals(placementName) &&
                        currentElement.getInterstitial().isReady()) {
                    bReady = true;
                    break;
                }
            }
        }
        return bReady;
    }

    /**
     * Maps SDK codes onto NMALib statuses: NO_CONNECTION and all three NETWORK_* codes become
     * NETWORK_ERROR, NO_FILL and VIDEO_NOT_AVAILABLE both become NO_FILL, and any code not listed
     * becomes UNKNOWN_ERROR.
     */
    private static NMALib.NMAStatus getStatusFromMoPubErrorCode(MoPubErrorCode code) {
        switch(code) {
            case SERVER_ERROR:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_REQUEST_ERROR;

            case NO_FILL:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_NO_FILL;

            case CANCELLED:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_USER_CANCELLATION;

            case INTERNAL_ERROR:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_INTERNAL_ERROR;

            case NETWORK_NO_FILL:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_NETWORK_ERROR;

            case NETWORK_INVALID_STATE:
            case NETWORK_TIMEOUT:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_NETWORK_ERROR;

            case NO_CONNECTION:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_NETWORK_ERROR;

            case VIDEO_NOT_AVAILABLE:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_NO_FILL;

            default:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_UNKNOWN_ERROR;
        }
    }

    /**
     * Gives the text that accompanies the status above; the grouping matches
     * getStatusFromMoPubErrorCode case for case.
     */
    private static String getErrorMessageFromMoPubErrorCode(MoPubErrorCode code) {
        switch(code) {
            case SERVER_ERROR:
                return "The ad request was invalid; for instance, the ad unit ID was incorrect, server_error";
            case NO_CONNECTION:
            case NETWORK_NO_FILL:
            case NETWORK_INVALID_STATE:
            case NETWORK_TIMEOUT:
                return "The ad request was unsuccessful due to network connectivity.";
            case NO_FILL:
                // Same as VIDEO_NOT_AVAILABLE
                return "The ad request was successful, but no ad was returned due to lack of ad inventory";
            case INTERNAL_ERROR:
                return "Something happened internally; for instance, an invalid response was received from the ad server";
            case CANCELLED:
                return "The ad was cancelled";

            case VIDEO_NOT_AVAILABLE:
                return "The ad request was successful, but no ad was returned due to lack of ad inventory";

            default:
                return "Unknown status code received from provider";
        }
    }

    /**
     * The lifecycle calls forward NMALib's main activity to the SDK, not the activity stored in
     * m_pMainAdActivity.
     */
    @Override
    public void onStart() {
        MoPub.onStart(NMALib.getMainActivity());
    }

    @Override
    public void onStop() {
        MoPub.onStop(NMALib.getMainActivity());
    }

    @Override
    public void onPause() {
        MoPub.onPause(NMALib.getMainActivity());
    }

    @Override
    public void onResume() {
        MoPub.onResume(NMALib.getMainActivity());
    }

    /**
     * Destroys and forgets every tracked interstitial, whatever its state, before forwarding
     * onDestroy to the SDK; rewarded-video state is left unchanged.
     */
    @Override
    public void onDestroy() {
        // Destroy all existing ads
        synchronized (m_aInterstitialAd) {
            Iterator<MopubInterstitialAdElement> itr = m_aInterstitialAd.iterator();
            while (itr.hasNext()) {
                MopubInterstitialAdElement currentElement = itr.next();

                // Destroying inside the locked loop means no callback on another thread can find
                // these elements while they are being torn down.
                currentElement.getInterstitial().destroy();
            }

            // Clear the array
            m_aInterstitialAd.clear();
        }

        MoPub.onDestroy(NMALib.getMainActivity());
    }

    @Override
    public void onBackPressed() {
        MoPub.onBackPressed(NMALib.getMainActivity());
    }

    /**
     * Activity results are not used by this manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBannerVisibilityChange(boolean isVisible) {
        // Not implemented
    }

    @Override
    public void adBannerViewToAdLayout() {
        // Not implemented
    }
}
