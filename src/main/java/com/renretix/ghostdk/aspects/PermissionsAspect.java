/*
 * Wraps ContextCompat.checkSelfPermission so that a permission Blocker marks as blocked reports
 * PERMISSION_DENIED without the real check running. A null or unblocked permission goes through to
 * the original call. A second advice wraps requestPermission on PermissionTestActivity.
 */
package com.renretix.ghostdk.aspects;

import android.content.pm.PackageManager;

import com.renretix.ghostdk.utils.Blocker;
import com.renretix.ghostdk.utils.Logger;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class PermissionsAspect {
    private final String TAG = getClass().getCanonicalName();

    @Pointcut("execution(int androidx.core.content.ContextCompat.checkSelfPermission(..))")
    public void checkSelfPermissionCut() {
    }
    @Around("checkSelfPermissionCut()")
    public int checkSelfPermissionAdvice(ProceedingJoinPoint pjp) throws Throwable {

        Logger.d(TAG, pjp.getSignature().getName());

        // Index 1 is the permission name in checkSelfPermission(Context, String).
        String reqiestedPermission = (String) pjp.getArgs()[1];
        if (reqiestedPermission == null)
            return (int) pjp.proceed(pjp.getArgs());
        Logger.d(TAG, "Requested permission :: " + reqiestedPermission);

        int lastDotIndex = reqiestedPermission.lastIndexOf('.') + 1;

        String makePermissionLookGoodForHash = reqiestedPermission.substring(lastDotIndex);

        // Blocker gets the full name, e.g. android.permission.CAMERA, not the part after the last
        // dot.
        if (!Blocker.isPermissionBlocked((String) pjp.getArgs()[1])) {
            return (Integer) pjp.proceed(pjp.getArgs());
        } else {
            // Callers then take their no-permission path, as if the permission had been refused.
            return PackageManager.PERMISSION_DENIED;
        }

    }

    @Pointcut("execution(* com.ironsource.ironsourcesdkdemo.PermissionTestActivity.requestPermission(..))")
    public void requestPermissionCut() {
    }

    // Only logs; the intercepted request is never carried out
    @Around("requestPermissionCut()")
    public void requestPermissionAdvice(ProceedingJoinPoint pjp) throws Throwable {
        Logger.d(TAG, pjp.getSignature().getName());
    }
}
