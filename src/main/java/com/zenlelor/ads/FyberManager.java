/*
 * Connects an ad SDK to NMALib's ManagerBase contract for offer walls, interstitials and rewarded
 * videos. init reads credentials from NMALib settings and starts the SDK once. Each launch method
 * stores its placement in a shared static, then builds a request on the UI thread with one of
 * three static callback objects. A callback that receives an Intent starts it for result with a
 * per-format request code, and onActivityResult turns the returned extras into NMALib dismiss or
 * click reports. Rewards arrive through one shared currency callback, which tags them with whether
 * the last result came from the offer wall.
 */
package com.zenlelor.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fyber.ads.b_2;
import com.fyber.d.a_2;
import com.fyber.g.d;
import com.fyber.g.e;
import com.fyber.g.f;
import com.fyber.g.g;
import com.fyber.g.i;
import com.fyber.g.j;
import com.fyber.g.k;
import com.jirbo.adcolony.AdColony;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FyberManager extends ManagerBase {
    /**
     * The three codes are distinct so onActivityResult can tell which format closed. They share
     * the host activity's request-code space, so another activity started with 11, 12 or 13 would
     * be read as an ad result.
     */
    public static final int REQUEST_CODE_OFFER_WALL = 11;
    public static final int REQUEST_CODE_INTERSTITIAL = 12;
    public static final int REQUEST_CODE_REWARDED_VIDEO = 13;

    private static final String DEBUG_TAG = "FyberManager";

    /**
     * Must be set through initFyberUserId before init; init reads it once and returns early
     * afterwards, so later changes have no effect.
     */
    private static String m_fyberUserId = null;

    private static FyberManager sharedInstance = null;

    /**
     * Passed to onRewardReceived with every currency result. It becomes true after an offer wall
     * closes and false after a rewarded video closes, so it reflects the most recent of those two
     * results.
     */
    private static boolean isTokensRequestForOfferWall = false;

    /**
     * Shared by all three formats and by onActivityResult. A second launch before the first ad
     * reports back overwrites it, and the first ad's callbacks are then reported under the newer
     * placement.
     */
    private static String m_sLastLaunchedPlacement = null;

    /**
     * The callbacks run after the posted request completes and report back to NMALib. Errors go
     * out with a status from getNMAStatusFromFyberErrorCode; no fill goes out as
     * NMA_FAILED_STATUS_NO_FILL.
     */
    private static f m_offerWallListener = new f() {
        @Override
        public void onRequestError(g fyberErrorCode) {
            NMALib.Log.e(DEBUG_TAG, "Interstitial failed with error " + fyberErrorCode.a());
            NMALib.onAdFailure(
                    m_sLastLaunchedPlacement,
                    NMALib.ManagerType.FYBER,
                    getNMAStatusFromFyberErrorCode(fyberErrorCode),
                    NMALib.ADType.OFFER_WALL,
                    fyberErrorCode.a()
            );
        }

        @Override
        public void onAdNotAvailable(b_2 adFormat) {
            NMALib.Log.e(DEBUG_TAG, "No interstitials available");
            NMALib.onAdFailure(
                    m_sLastLaunchedPlacement,
                    NMALib.ManagerType.FYBER,
                    NMALib.NMAStatus.NMA_FAILED_STATUS_NO_FILL,
                    NMALib.ADType.OFFER_WALL,
                    "ad not available"
            );
        }

        // Unlike the other two formats, the offer wall ignores NMALib.getShowAd() and is always
        // displayed once available.
        @Override
        public void onAdAvailable(Intent intent) {
            NMALib.onAdDisplay(m_sLastLaunchedPlacement, NMALib.ManagerType.FYBER, NMALib.ADType.OFFER_WALL);
            NMALib.getMainActivity().startActivityForResult(intent, REQUEST_CODE_OFFER_WALL);
        }
    };

    private static f m_interstitialListener = new f() {
        @Override
        public void onRequestError(g fyberErrorCode) {
            NMALib.Log.e(DEBUG_TAG, "Interstitial did not load " + fyberErrorCode.a());
            NMALib.onAdFailure(
                    m_sLastLaunchedPlacement,
                    NMALib.ManagerType.FYBER,
                    getNMAStatusFromFyberErrorCode(fyberErrorCode),
                    NMALib.ADType.INTERSTITIAL,
                    fyberErrorCode.a()
            );
        }

        @Override
        public void onAdNotAvailable(b_2 adFormat) {
            NMALib.Log.e(DEBUG_TAG, "Interstitial not available");
            NMALib.onAdFailure(
                    m_sLastLaunchedPlacement,
                    NMALib.ManagerType.FYBER,
                    NMALib.NMAStatus.NMA_FAILED_STATUS_NO_FILL,
                    NMALib.ADType.INTERSTITIAL,
                    "ad not available"
            );
        }

        @Override
        public void onAdAvailable(Intent intent) {
            // If showing is not allowed, the Intent is dropped and nothing is reported, so NMALib
            // gets neither a display nor a failure for this request.
            if (NMALib.getShowAd()) {
                // Cleared before the activity starts, so a second available ad cannot pass the
                // getShowAd check while this one is on screen.
                NMALib.setCanSetShowAd(false);
                NMALib.onAdDisplay(m_sLastLaunchedPlacement, NMALib.ManagerType.FYBER, NMALib.ADType.INTERSTITIAL);
                NMALib.getMainActivity().startActivityForResult(intent, REQUEST_CODE_INTERSTITIAL);
            }
        }
    };

    /**
     * Same pattern as the interstitial callbacks, but its result returns under
     * REQUEST_CODE_REWARDED_VIDEO.
     */
    private static f m_RewardedVideoListener = new f() {
        @Override
        public void onRequestError(g fyberErrorCode) {
            NMALib.Log.e(DEBUG_TAG, "Rewarded video failed with error " + fyberErrorCode.a());
            NMALib.onAdFailure(
                    m_sLastLaunchedPlacement,
                    NMALib.ManagerType.FYBER,
                    getNMAStatusFromFyberErrorCode(fyberErrorCode),
                    NMALib.ADType.REWARDED_VIDEO,
                    fyberErrorCode.a()
            );
        }

        @Override
        public void onAdNotAvailable(b_2 adFormat) {
            NMALib.Log.e(DEBUG_TAG, "No ad available");
            NMALib.onAdFailure(
                    m_sLastLaunchedPlacement,
                    NMALib.ManagerType.FYBER,
                    NMALib.NMAStatus.NMA_FAILED_STATUS_NO_FILL,
                    NMALib.ADType.REWARDED_VIDEO,
                    "ad not available"
            );
        }

        @Override
        public void onAdAvailable(Intent intent) {
            if (NMALib.getShowAd()) {
                NMALib.setCanSetShowAd(false);
                NMALib.onAdDisplay(m_sLastLaunchedPlacement, NMALib.ManagerType.FYBER, NMALib.ADType.REWARDED_VIDEO);
                NMALib.getMainActivity().startActivityForResult(intent, REQUEST_CODE_REWARDED_VIDEO);
            }
        }
    };

    /**
     * Request and SDK errors are only logged at debug level; no failure is reported to NMALib for
     * a currency poll.
     */
    private static j m_currencyCallback = new j()
    {
        @Override
        public void onRequestError(g fyberErrorCode) {
            NMALib.Log.d(DEBUG_TAG, fyberErrorCode.a());
        }

        @Override
        public void onSuccess(com.fyber.d.b_2 virtualCurrencyResponse) {
            // A null response is ignored silently, so no reward is reported.
            if(virtualCurrencyResponse != null)
            {
                NMALib.Log.d(DEBUG_TAG, virtualCurrencyResponse.d() + ": " + virtualCurrencyResponse.a());
                NMALib.onRewardReceived(virtualCurrencyResponse.a(), isTokensRequestForOfferWall);
            }
        }

        @Override
        public void onError(a_2 error) {
            NMALib.Log.d(DEBUG_TAG, error.a());
        }
    };

    /**
     * Built once with m_currencyCallback and attached to every rewarded-video request, so video
     * rewards arrive through the same onSuccess as offer-wall polls.
     */
    private static k virtualCurrencyRequester = k.a(m_currencyCallback);

    private String m_fyberAppId;
    private String m_fyberSecurityToken;

    /**
     * Created lazily on the first call and reused after that.
     */
    public static FyberManager getInstance() {
        if(sharedInstance == null) {
            sharedInstance = new FyberManager();
        }
        return sharedInstance;
    }

    public static void initFyberUserId(String fyberUserId) {
        m_fyberUserId = fyberUserId;
    }

    /**
     * Returns early on every failure without setting m_bInitialised, so a later call can retry
     * after the missing setting or activity appears.
     */
    @Override
    public void init() {
        if(m_bInitialised) {
            return;
        }

        m_fyberAppId = NMALib.getSetting("ApplicationKey_fyber");
        m_fyberSecurityToken = NMALib.getSetting("SecurityToken");

        if(m_fyberAppId == null || m_fyberSecurityToken == null) {
            NMALib.Log.e(DEBUG_TAG, "No Credentials");
            return;
        }
        NMALib.Log.credentials(DEBUG_TAG, "Fyber app id: " + m_fyberAppId);

        Activity mainActivity = NMALib.getMainActivity();
        if(mainActivity == null) {
            NMALib.Log.e(DEBUG_TAG, "Fyber init: failed to get main activity");
            return;
        }

        // In debug builds the SDK log is routed through NMALib.Log.d; the level and exception are
        // dropped, so every SDK message becomes a debug line under the SDK's own tag.
        if(NMALib.isDebugEnabled()) {
            com.fyber.utils.a_2.a(true);

            // Forward Fyber SDK log output to our logger
            com.fyber.utils.a_2.a(new com.fyber.utils.b_2() {
                @Override
                public void log(com.fyber.utils.a_2.a_3 logLevel, String tag, String message, Exception ex) {
                    NMALib.Log.d(tag, message);
                }
            });
        }

        com.fyber.a_2.a_3 fyberStart;
        // Without a user id the SDK is still started, and an error asks the caller to set one
        // first. Only this branch checks the start result for null.
        if(m_fyberUserId == null) {
            NMALib.Log.e(
                    DEBUG_TAG,
                    "Fyber user id is null; Call NMALib.initFyberUserId() before calling NMALib.init()"
            );
            fyberStart = com.fyber.a_2
                    .a(m_fyberAppId, mainActivity)
                    .b(m_fyberSecurityToken)
                    .b();
            if(fyberStart == null) {
                NMALib.Log.e(DEBUG_TAG, "Fyber init failed!");
                return;
            }
        } else {
            fyberStart = com.fyber.a_2
                    .a(m_fyberAppId, mainActivity)
                    .b(m_fyberSecurityToken)
                    .a(m_fyberUserId)
                    .b();
        }

        fyberStart
                .a(false)
                .b(false);

        // Set only after the start chain finishes, so every launch method and requestNewCoins
        // return false until then.
        m_bInitialised = true;

        NMALib.Log.d(DEBUG_TAG, "FyberManager initialised with version: 8.0.0");

    }

    /**
     * Returns false only when not initialised. true means a request was issued through
     * m_currencyCallback with the main activity, and the result arrives later in onSuccess or
     * onError.
     */
    public boolean requestNewCoins(String vcsId, boolean showLoadingIndicator) {

        if(m_bInitialised) {
            k.a(m_currencyCallback).a(NMALib.getMainActivity());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns true once the request is posted to the UI thread, not once a video plays; later
     * outcomes come through m_RewardedVideoListener.
     */
    @Override
    public boolean launchRewardedVideo(final Activity activity, final String placementName, String vcsId, boolean showLoadingIndicator) {
        if(!m_bInitialised) {
            android.util.Log.e(DEBUG_TAG, "launchRewardedVideo: manager is not initialised");
            return false;
        }

        if(activity == null) {
            NMALib.Log.e(DEBUG_TAG, "Main activity is null! Cannot launch rewarded video");
            return false;
        }

        // Stored before posting, so the callbacks and onActivityResult report under this
        // placement.
        m_sLastLaunchedPlacement = placementName;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built inside the runnable, on the UI thread. virtualCurrencyRequester is chained
                // in so a completed video's reward reaches m_currencyCallback.
                i rewardedVideoRequester = (i) i.a(m_RewardedVideoListener).b(placementName);
                rewardedVideoRequester.a(virtualCurrencyRequester).a(activity);
            }
        });

        return true;
    }

    @Override
    public boolean launchMoreGames(Activity activity, String placementName) {
        return false;
    }

    @Override
    public void cacheInterstitial(String placementName) {
    }

    /**
     * Same checks and threading as launchRewardedVideo, but it fails silently when not initialised
     * and attaches no currency requester.
     */
    @Override
    public boolean launchInterstitial(final Activity activity, final String placementName) {
        if(!m_bInitialised) {
            return false;
        }

        if(activity == null) {
            NMALib.Log.e(DEBUG_TAG, "Main activity is null! Cannot launch interstitial");
            return false;
        }

        m_sLastLaunchedPlacement = placementName;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                d interstitialRequester = (d) d.a(m_interstitialListener).b(placementName);
                interstitialRequester.a(activity);
            }
        });
        return true;
    }

    @Override
    public void cacheRewardedVideo(String placementName) {
    }

    @Override
    public void cacheMoreGames(String placementName) {

    }

    /**
     * Posts the offer-wall request with m_offerWallListener; true means only that it was posted.
     */
    @Override
    public boolean launchOfferWall(final Activity activity, final String placementName, String vcsId, boolean showLoadingIndicator){

        if (!m_bInitialised) {
            android.util.Log.e(DEBUG_TAG, "launchOfferWall: manager is not initialised");
            return false;
        }

        if(activity == null) {
            NMALib.Log.e(DEBUG_TAG, "Main activity is null! Cannot launch offer wall");
            return false;
        }

        m_sLastLaunchedPlacement = placementName;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                e offerWallRequester = (e) e.a(m_offerWallListener).b(placementName);
                offerWallRequester.a(activity);
            }
        });

        return true;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * AdColony is paused and resumed with the host only once it is configured, so these calls do
     * nothing before AdColony is set up.
     */
    @Override
    public void onPause() {
        if (AdColony.isConfigured()) {
            AdColony.pause();
        }
    }

    @Override
    public void onResume() {
        if (AdColony.isConfigured()) {
            AdColony.resume(NMALib.getMainActivity());
        }
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Requests are dispatched by request code; codes this manager did not issue fall through every
     * branch and report nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Closing the offer wall reports a plain close, then polls for currency three seconds
        // later to pick up rewards earned inside the wall.
        if (requestCode == REQUEST_CODE_OFFER_WALL) {

                // Poll for new virtual currency a few seconds after the offer wall closes
                Runnable pollCoins = new Runnable() {
                    public void run() {
                        requestNewCoins(null, false);
                    }
                };
                // The poll runs three seconds later on the executor's own thread, not the UI
                // thread; after it the shut-down executor ends that thread. The dismiss below is
                // reported right away, before that poll completes.
                ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
                executor.schedule(pollCoins, 3, TimeUnit.SECONDS);
                executor.shutdown();

                NMALib.onAdDismiss(m_sLastLaunchedPlacement, NMALib.ManagerType.FYBER, NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED, NMALib.ADType.OFFER_WALL);
                // Set right after scheduling. The poll fires three seconds later, so onSuccess
                // normally sees true for this poll.
                isTokensRequestForOfferWall = true;
        }

        // Status mapping: CLOSE_FINISHED gives COMPLETED, CLOSE_ABORTED gives CLOSED, and ERROR
        // gives CLOSED_WITH_ERROR. A missing intent or status counts as CLOSED, and any other
        // non-null status reports nothing.
        if (requestCode == REQUEST_CODE_REWARDED_VIDEO) {
            if (data != null) {
                // The status is logged before the null check, so a null status is also passed to
                // the logger.
                String status = data.getStringExtra("ENGAGEMENT_STATUS");

                NMALib.Log.d(DEBUG_TAG, status);

                if (status != null) {
                    if (status.equals("CLOSE_FINISHED")) {
                        NMALib.onAdDismiss(m_sLastLaunchedPlacement, NMALib.ManagerType.FYBER, NMALib.NMAStatus.NMA_DISMISS_STATUS_COMPLETED, NMALib.ADType.REWARDED_VIDEO);
                    }
                    if (status.equals("CLOSE_ABORTED")) {
                        NMALib.onAdDismiss(m_sLastLaunchedPlacement, NMALib.ManagerType.FYBER, NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED, NMALib.ADType.REWARDED_VIDEO);
                    }
                    if (status.equals("ERROR")) {
                        NMALib.onAdDismiss(m_sLastLaunchedPlacement, NMALib.ManagerType.FYBER, NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED_WITH_ERROR, NMALib.ADType.REWARDED_VIDEO);
                    }
                } else {
                    NMALib.onAdDismiss(m_sLastLaunchedPlacement, NMALib.ManagerType.FYBER, NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED, NMALib.ADType.REWARDED_VIDEO);
                }
            } else {
                NMALib.onAdDismiss(m_sLastLaunchedPlacement, NMALib.ManagerType.FYBER, NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED, NMALib.ADType.REWARDED_VIDEO);
            }
            // Cleared after any rewarded-video result, whatever its status, so the next reward is
            // reported as not coming from the offer wall.
            isTokensRequestForOfferWall = false;
        }

        // A null result intent or one without its status is treated as a normal close. A click
        // reports only onAdClicked with no dismiss (the ad is gone, so NMALib is told it is off
        // screen), and any other status reports nothing.
        if (requestCode == REQUEST_CODE_INTERSTITIAL) {
            if (data != null && data.hasExtra("AD_STATUS")) {
                com.fyber.ads.interstitials.a_2 adStatus = (com.fyber.ads.interstitials.a_2) data.getSerializableExtra("AD_STATUS");
                NMALib.Log.d(DEBUG_TAG, "Interstitial dismiss status: " + adStatus.toString());
                // The three checks are independent ifs on one value, so at most one of them
                // matches.
                if (adStatus.equals(com.fyber.ads.interstitials.a_2.ReasonError)) {
                    NMALib.onAdDismiss(m_sLastLaunchedPlacement, NMALib.ManagerType.FYBER, NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED_WITH_ERROR, NMALib.ADType.INTERSTITIAL);
                }
                if (adStatus.equals(com.fyber.ads.interstitials.a_2.ReasonUserClickedOnAd)) {
                    NMALib.onAdClicked(m_sLastLaunchedPlacement, NMALib.ManagerType.FYBER, NMALib.ADType.INTERSTITIAL);
                    NMALib.setIsInterstitialOnScreen(false);
                }
                if (adStatus.equals(com.fyber.ads.interstitials.a_2.ReasonUserClosedAd)) {
                    NMALib.onAdDismiss(m_sLastLaunchedPlacement, NMALib.ManagerType.FYBER, NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED, NMALib.ADType.INTERSTITIAL);
                }
            } else {
                NMALib.onAdDismiss(m_sLastLaunchedPlacement, NMALib.ManagerType.FYBER, NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED, NMALib.ADType.INTERSTITIAL); // if ad closed normally
            }
        }

    }

    @Override
    public void onBannerVisibilityChange(boolean show) {
    }

    @Override
    public void adBannerViewToAdLayout() {
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * CONNECTION_ERROR becomes a network error, and SDK_NOT_STARTED and
     * SECURITY_TOKEN_NOT_PROVIDED become session-not-started. The other listed codes become
     * request errors, and any unlisted value becomes unknown. A null code would throw
     * NullPointerException at the switch.
     */
    private static NMALib.NMAStatus getNMAStatusFromFyberErrorCode(g fyberErrorCode) {
        switch (fyberErrorCode) {
            case DEVICE_NOT_SUPPORTED:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_REQUEST_ERROR;

            case CONNECTION_ERROR:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_NETWORK_ERROR;

            case ERROR_REQUESTING_ADS:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_REQUEST_ERROR;

            case MISMATCH_CALLBACK_TYPE:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_REQUEST_ERROR;

            case NULL_CONTEXT_REFERENCE:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_REQUEST_ERROR;

            case SDK_NOT_STARTED:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_SESSION_NOT_STARTED;

            case SECURITY_TOKEN_NOT_PROVIDED:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_SESSION_NOT_STARTED;

            case UNABLE_TO_REQUEST_ADS:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_REQUEST_ERROR;

            // New codes added to the SDK land here as NMA_FAILED_STATUS_UNKNOWN_ERROR until they
            // get their own case.
            default:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_UNKNOWN_ERROR;
        }
    }
}
