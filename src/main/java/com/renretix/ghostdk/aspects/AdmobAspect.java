/*
 * Wraps selected Google Mobile Ads calls with AspectJ around-advice that lets each one run only
 * while Blocker reports this class's SDK id as unblocked. The builder setters,
 * AdRequest.Builder.setGender and setUserId and setCustomData on the server-side verification
 * builder, return their own builder untouched when blocked, so fluent chains keep going without
 * the value being set. MobileAds.initialize is instead skipped outright. Each advice logs the
 * intercepted method name before checking Blocker.
 */
package com.renretix.ghostdk.aspects;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.renretix.ghostdk.utils.Blocker;
import com.renretix.ghostdk.utils.Logger;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class AdmobAspect extends BaseAspect {
    public static final String TAG = AdmobAspect.class.getCanonicalName();
    /**
     * SDK id that every advice here hands to Blocker.isBlocked through getSDKID.
     */
    private static String ID             = "29015bbfcc182d80e7f75bd2c38e4521";

    public static final String InterstitialClassName = "com.google.unity.ads.Interstitial";
    public static final String BannerViewClassName = "com.google.unity.ads.Banner";
    public static final String NativeAdLoaderClassName = "com.google.unity.ads.NativeAdLoader";
    public static final String MobileAdsClassName = "com.google.android.gms.ads.MobileAds";

    public static final String AdRequestClassName = "com.google.android.gms.ads.AdRequest";
    public static final String AdRequestBuilderClassName = AdRequestClassName + "$Builder";
    public static final String AdMobExtrasClassName = "com.google.android.gms.ads.mediation.admob.AdMobExtras";
    public static final String UnityAdListenerClassName = "com.google.unity.ads.UnityAdListener";
    public static final String RewardBasedVideoClassName = "com.google.unity.ads.RewardBasedVideo";
    public static final String UnityRewardBasedVideoAdListenerClassName = "com.google.unity.ads.UnityRewardBasedVideoAdListener";
    public static final String PlayStorePurchaseListenerClassName = "com.google.android.gms.ads.purchase.PlayStorePurchaseListener";
    public static final String PluginUtilsClassName = "com.google.unity.ads.PluginUtils";
    public static final String UnityActivityClassName = "com.unity3d.player.UnityPlayer";
    public static final String AdSizeClassName = "com.google.android.gms.ads.AdSize";
    public static final String UnityAdLoaderListenerClassName = "com.google.unity.ads.UnityAdLoaderListener";
    public static final String OnInitializationCompleteListenerClassName = "com.google.android.gms.ads.initialization.OnInitializationCompleteListener";
    public static final String UnityAdapterStatusEnumName = "com.google.android.gms.ads.initialization.AdapterStatus$State";
    public static final String UnityRewardedAdClassName = "com.google.unity.ads.UnityRewardedAd";
    public static final String UnityRewardedAdCallbackClassName = "com.google.unity.ads.UnityRewardedAdCallback";
    public static final String ServerSideVerificationOptionsBuilderClassName = "com.google.android.gms.ads.rewarded.ServerSideVerificationOptions.Builder";

    /**
     * Overrides BaseAspect's empty id, though the advice here calls Blocker directly rather than
     * BaseAspect.isSdkEnabled.
     */
    @Override
    public String getSDKID() {
        return ID;
    }

    /**
     * Matches setGender with any arguments, and the target clause limits it to AdRequest.Builder
     * instances.
     */
    @Pointcut("execution(* com.google.android.gms.ads.AdRequest.Builder.setGender(..)) && " +
              "target(com.google.android.gms.ads.AdRequest.Builder)")
    public void setGenderCut() {}

    @Around("setGenderCut()")
    public AdRequest.Builder setGenderAdvice(ProceedingJoinPoint pjp) throws Throwable {
        // Logging comes first, so the call is recorded whether or not it is then blocked.
        Logger.d(TAG, pjp.getSignature().getName());

        // When unblocked, the original setter runs with the caller's own arguments and whatever it
        // returns is passed back.
        if (!Blocker.isBlocked(getSDKID())) {
            return (AdRequest.Builder) pjp.proceed(pjp.getArgs());
        } else {
            // return target
            return (AdRequest.Builder) pjp.getTarget();
        }
    }

    /**
     * Only void initialize overloads are matched; parameters are not constrained, so every such
     * overload is wrapped.
     */
    @Pointcut("execution(void com.google.android.gms.ads.MobileAds.initialize(..))")
    public void mobileAdsInitializeCut() {}
    @Around("mobileAdsInitializeCut()")
    public void  mobileAdsInitializeAdvice(ProceedingJoinPoint pjp) throws Throwable {
        // Logged before the check, so even a skipped initialization leaves a log line.
        Logger.d(TAG, pjp.getSignature().getName());

        // When blocked, proceed is never called, so the initialization body does not run and the
        // method returns normally.
        if (!Blocker.isBlocked(getSDKID())) {
            pjp.proceed(pjp.getArgs());
        }
    }

    /**
     * Matches setUserId with any arguments by its declaring builder and builder return type.
     */
    @Pointcut("execution(com.google.android.gms.ads.rewarded.ServerSideVerificationOptions.Builder " +
              "com.google.android.gms.ads.rewarded.ServerSideVerificationOptions.Builder.setUserId(..))")
    public void ServerSideVerificationOptionsSetUserIdPointCut() {}
    /**
     * As with setGender, a blocked call returns the builder unchanged, so chained setters keep
     * working and the user id is simply not set.
     */
    @Around("ServerSideVerificationOptionsSetUserIdPointCut()")
    public ServerSideVerificationOptions.Builder ServerSideVerificationOptionsSetUserIdAdvice(ProceedingJoinPoint pjp) throws Throwable {
        Logger.d(TAG, pjp.getSignature().getName());

        if (!Blocker.isBlocked(getSDKID())) {
            return (ServerSideVerificationOptions.Builder) pjp.proceed(pjp.getArgs());
        }

        // getTarget is the builder setUserId was called on, so the caller gets back the same
        // object it chained from.
        return (ServerSideVerificationOptions.Builder) pjp.getTarget();
    }

    /**
     * Same shape as the setUserId pointcut, for setCustomData.
     */
    @Pointcut("execution(com.google.android.gms.ads.rewarded.ServerSideVerificationOptions.Builder " +
              "com.google.android.gms.ads.rewarded.ServerSideVerificationOptions.Builder.setCustomData(..))")
    public void ServerSideVerificationOptionsSetCustomDataPointCut() {}
    /**
     * Same rule as setUserId: the original runs only when unblocked, otherwise the builder is
     * returned unchanged.
     */
    @Around("ServerSideVerificationOptionsSetCustomDataPointCut()")
    public ServerSideVerificationOptions.Builder ServerSideVerificationOptionsSetCustomDataAdvice(ProceedingJoinPoint pjp) throws Throwable {
        Logger.d(TAG, pjp.getSignature().getName());

        if (!Blocker.isBlocked(getSDKID())) {
            return (ServerSideVerificationOptions.Builder) pjp.proceed(pjp.getArgs());
        }

        return (ServerSideVerificationOptions.Builder) pjp.getTarget();
    }
}
