/*
 * Wraps IronSource calls with AspectJ around-advice that lets them run only while isSdkEnabled is
 * true, which checks GhostDKConfiguration for this class's id. When blocked, integration
 * validation, init and every void IronSource method are skipped, and getAdvertiserId returns an
 * empty string. It also keeps the last Activity whose onCreate returned. After any two-string
 * Logger method, it shows the second string as a long toast on that activity.
 */
package com.renretix.ghostdk.aspects;

import android.app.Activity;
import android.widget.Toast;

import com.renretix.ghostdk.utils.Logger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class IronSourceAspect extends BaseAspect {
    private static String TAG = IronSourceAspect.class.getCanonicalName();
    private static String ID             = "b9b88d70c3d018bfbda46cd93ba3ddca";
    /**
     * Null until the first onCreate returns, which keeps injectToastAdvice from showing anything.
     */
    private Activity context;

    @Override
    public String getSDKID() {
        return ID;
    }

    /**
     * The single * matches exactly one argument of any type.
     */
    @Pointcut("execution(* com.ironsource.mediationsdk.integration.IntegrationHelper.validateIntegration(*))")
    void DisableISIntegrationValidation() {}
    @Around("DisableISIntegrationValidation()")
    public void DisableISIntegrationValidationAdvice(ProceedingJoinPoint pjp) throws Throwable {
        Logger.d(TAG, pjp.getSignature().getName());

        if (isSdkEnabled())
        pjp.proceed(pjp.getArgs());
    }

    @Pointcut("execution(String com.ironsource.mediationsdk.IronSource.getAdvertiserId(*))")
    public void getAdvertiserIdPointCut() {}

    @Around("getAdvertiserIdPointCut()")
    public String getAdvertiserIdAdvice(ProceedingJoinPoint pjp) throws Throwable {
        Logger.d(TAG, pjp.getSignature().getName());

        if(isSdkEnabled())
        return (String) pjp.proceed(pjp.getArgs());

        return "";
    }

    @Pointcut("execution(* com.ironsource.mediationsdk.IronSource.init(..))")
    public void initPointCut() {}

    @Around("initPointCut()")
    public void initAdvice(ProceedingJoinPoint pjp) throws Throwable {
        Logger.d(TAG, pjp.getSignature().getName());

        if (isSdkEnabled())
            pjp.proceed(pjp.getArgs());
    }

    /**
     * A void init also matches initPointCut, so both advices wrap it and each checks isSdkEnabled.
     */
    @Pointcut("execution(void com.ironsource.mediationsdk.IronSource.*(..))")
    public void cutAllIronsourceMethods() {}

    @Around("cutAllIronsourceMethods()")
    public void allIronsourceMethodsAdvice(ProceedingJoinPoint pjp) throws Throwable {
        Logger.d(TAG, pjp.getSignature().getName());

        if(isSdkEnabled())
        pjp.proceed(pjp.getArgs());
    }

    // Remembers the last created activity so toasts can be shown on it
    @AfterReturning("getContextCut()")
    public void getContextAdvice(JoinPoint joinPoint) {
       // The cast holds because getContextCut only matches Activity targets.
       context = (Activity) joinPoint.getTarget();
    }

    /**
     * Activity+ includes subclasses, so every activity's onCreate refreshes context.
     */
    @Pointcut("execution(* android.app.Activity+.onCreate(..)) && " +
              "target(android.app.Activity)")
    public void getContextCut() {}

    @Pointcut("execution(* com.renretix.ghostdk.utils.Logger.*(String, String))")
    public void injectToast() {}

    @After("injectToast()")
    public void injectToastAdvice(JoinPoint joinPoint) {
        if (context != null) {
            // runOnUiThread lets a Logger call from a background thread still post its toast on
            // the main thread.
            context.runOnUiThread(() -> Toast.makeText(context, joinPoint.getArgs()[1].toString(), Toast.LENGTH_LONG).show());
        }
    }
}
