/*
 * Fills DisplayMetrics for a display, choosing between plain and real metrics from a device check
 * done once in the static initializer. When the build's brand or manufacturer matches, the
 * initializer loads SlookImpl through the system class loader and keeps its isFeatureEnabled(int)
 * method. It then probes feature ids 1 to 7 to set bIsSamsungEdge, and any failure during that
 * work leaves the flag false. getMetrics reads that flag on every call.
 */
package com.vellafen.legal;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class DisplayHelper 
{
    private static String strBrand = android.os.Build.BRAND;
    private static String strManufacturer = android.os.Build.MANUFACTURER;

    /**
     * Assigned only in the static block and left null on non-matching devices.
     * isSamsungSlookDevice is called only after it has been assigned.
     */
    private static Method mSlookImplIsFeatureEnabled = null;

    private static boolean bIsSamsungEdge = false;

    private static final int AIRBUTTON = 1;
    private static final int SMARTCLIP = 2;
    private static final int WRITINGBUDDY = 3;
    private static final int SPEN_HOVER_ICON = 4;
    private static final int COCKTAIL_BAR = 6;
    private static final int COCKTAIL_PANEL = 7;

    static
    {
        try
        {
            // Any exception from loading the class, finding the method or invoking it lands in the
            // catch. That leaves bIsSamsungEdge false, so such devices take the non-edge path.
            if( isSamsungDevice() )
            {
                //loading class from system loader
                Class<?> slookClass = ClassLoader.getSystemClassLoader()
                        .loadClass("com.samsung.android.sdk.look.SlookImpl");
                //getting isFeatureEnabled(int) method object so that can be invoked for checking feature
                mSlookImplIsFeatureEnabled = slookClass.getMethod( "isFeatureEnabled", int.class );
                //checking samsung device which has edge or not
                bIsSamsungEdge = isSamsungSlookDevice();
            }
            else
                bIsSamsungEdge = false;
        }
        catch( Exception ex )
        {
            bIsSamsungEdge = false;
        }
    }

    private static boolean isSamsungDevice()
    {
        //if brand or manufacturer is Samsung then that device could be lookable device
        return strBrand != null && strManufacturer != null
                && ( strBrand.compareToIgnoreCase( "Samsung" ) == 0 || strManufacturer.compareToIgnoreCase( "Samsung" ) == 0 );
    }

    private static boolean isSamsungSlookDevice()
            throws IllegalAccessException, InvocationTargetException
    {
        // Returns true on the first id reported as enabled, so later ids are not queried once one
        // matches. It returns false only after all seven have been checked.
        for( int i = 1; i <= 7; i++ )
        {
            switch( i )
            {
                // Ids 1 to 5 are queried only on API 17 (JELLY_BEAN_MR1) or later, COCKTAIL_BAR on
                // API 19 (KITKAT) or later, and COCKTAIL_PANEL on API 21 (LOLLIPOP) or later.
                case AIRBUTTON:
                case SMARTCLIP:
                case WRITINGBUDDY:
                case SPEN_HOVER_ICON:
                case 5:
                    // invoke gets a null receiver, so the method is called as a static. Any result
                    // other than Boolean.TRUE, including null, counts as disabled.
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Boolean.TRUE.equals( mSlookImplIsFeatureEnabled.invoke( null, i ) ) )
                        return true;
                    break;
                case COCKTAIL_BAR:
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Boolean.TRUE.equals( mSlookImplIsFeatureEnabled.invoke( null, i ) ) )
                        return true;
                    break;
                case COCKTAIL_PANEL:
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
                    {
                        if( Boolean.TRUE.equals( mSlookImplIsFeatureEnabled.invoke( null, i ) ) )
                            return true;
                    }
                    else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
                    {
                        // On releases from KitKat up to but not including Lollipop, the panel step
                        // queries COCKTAIL_BAR instead of COCKTAIL_PANEL.
                        if( Boolean.TRUE.equals( mSlookImplIsFeatureEnabled.invoke( null, COCKTAIL_BAR ) ) )
                            return true;
                    }
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    static void getMetrics( Display display, DisplayMetrics metrics )
    {
        //Samsung edge devices keep the plain metrics; others use the real metrics on KitKat and up
        display.getMetrics( metrics );
        // On older releases or edge devices the values from getMetrics are the result. Otherwise
        // getRealMetrics overwrites them with the full display size, without subtracting system
        // decorations.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !bIsSamsungEdge )
            display.getRealMetrics( metrics );
    }
}
