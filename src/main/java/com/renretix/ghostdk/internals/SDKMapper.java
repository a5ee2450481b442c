/*
 * Resolves a package name to an ad SDK label by trimming dotted segments off the end until a
 * registered prefix matches, and memoizes every result, misses included. The first static block
 * creates both maps and the second registers three of the package constants. GetSDKName reads the
 * cache first and walks the prefix table only on a cache miss.
 */
package com.renretix.ghostdk.internals;

import java.util.HashMap;

public class SDKMapper {
    public static final String ADCOLONY = "com.jirbo.adcolony";
    public static final String ADMOB = "com.google.android.gms.ads";
    public static final String APPLOVIN = "com.applovin";
    public static final String CHARTBOOST = "com.chartboost";
    public static final String FACEBOOK = "com.facebook.ads";
    public static final String FLURRY = "com.flurry";
    public static final String IMMOBI = "com.inmobi";
    public static final String IRONSOURCE = "com.supersonicads";
    public static final String MOPUB = "com.mopub";
    public static final String TAPJOY = "com.tapjoy";
    public static final String UNITYADS = "com.unity3d.ads";
    public static final String VUNGLE = "com.vungle";

    // The maps must exist before they are filled below.
    static {
        SDKMapper.packageToNameMap = new HashMap<String, String>();
        SDKMapper.packageToSDKCache = new HashMap<String, String>();
    }

    static {
        SDKMapper.packageToNameMap.put("com.supersonicads", "IRONSOURCE");
        SDKMapper.packageToNameMap.put("com.google.android.gms.ads", "ADMOB");
        SDKMapper.packageToNameMap.put("com.unity3d.ads", "UNITYADS");
    }

    /**
     * Declared without initializers, so the maps assigned in the earlier static blocks are kept.
     */
    private static HashMap<String, String> packageToNameMap;
    private static HashMap<String, String> packageToSDKCache;

    public static String GetSDKName(String packageName)
    {
        // Dereferences the argument, so a null name throws here before any map is touched.
        packageName.length();
        String bestMatch;

        // Uses containsKey rather than a null check on get, because cached misses are stored as
        // null.
        if (SDKMapper.packageToSDKCache.containsKey(packageName))
        {
            bestMatch = SDKMapper.packageToSDKCache.get(packageName);
        }
        else
        {
            String _packageName = packageName;

            // Strip trailing package segments until a known SDK prefix matches.
            while (true)
            {
                if (SDKMapper.packageToNameMap.containsKey(_packageName))
                {
                    bestMatch = SDKMapper.packageToNameMap.get(_packageName);
                    break;
                }

                // Example: "com.unity3d.ads.banner.View" drops "View", then "banner", then matches
                // "com.unity3d.ads" and gives "UNITYADS"; "com.example" shrinks to "com", finds no
                // period and yields null.
                int lastPeriod = _packageName.lastIndexOf('.');

                if (lastPeriod > 0)
                {
                    _packageName = _packageName.substring(0, lastPeriod);
                }

                if (lastPeriod <= 0)
                {
                    bestMatch = null;
                    break;
                }
            }

            // Keyed by the untrimmed name, so later lookups of that exact name skip the walk.
            SDKMapper.packageToSDKCache.put(packageName, bestMatch);
        }

        return bestMatch;
    }
}
