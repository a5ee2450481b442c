/*
 * Sets up the NMALib ad library for the main activity and forwards that activity's lifecycle calls
 * to it. onCreate stores the activity and records whether a network is active. It then loads
 * key-value pairs from an XML resource into a static dictionary and passes the "Ad_AppID" value
 * from it to NMALib.init. initNMA queues onCreate on the main looper. The pause, resume and
 * destroy forwarders do nothing until onCreate has finished. All state is static, so the bridge
 * serves one activity at a time.
 */
package com.zenlelor.namcoworks;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.RelativeLayout;

import com.zenlelor.ads.NMALib;

import java.io.IOException;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdManagerBridge {

    /**
     * Starts as true and is only updated in onCreate, so it reads true until then.
     */
    public static boolean bIsNetworkAvailable = true;

    private static final String DEBUG_TAG = "AdManagerBridge";
    /**
     * Set in onCreate; loadSettings reads resources through it, so onCreate must set it before
     * loading.
     */
    static main m_MainObject;

    private static long m_nlastDismissTime = 0L;
    private static long m_nlastFailTime = 0L;
    private static boolean m_bLoadingAd = false;
    private static boolean m_bDidDisplayContent = false;


    private static final String SETTINGS_FILE_NAME = "settings_ad";
    private static final String SETTINGS_FILE_TYPE = "xml";
    private static final String SETTINGS_ENTRY_TAG = "entry";
    private static final String SETTINGS_KEY_ATT = "key";
    private static final String SETTINGS_VALUE_ATT = "value";

    private static final String GAME_MODE = "Mode";
    private static final String AD_TYPE = "AdType";
    private static final String PLACEMENT = "Placement";
    private static final String REWARDS = "Rewards";
    private static final String PROVIDER = "Provider";

    private static final String STATUS = "Status";
    private static final String MESSAGE = "Message";
    private static final String NA = "-";

    private static String APP_ID = "";

    /////////////////////////////////// Dictionary for the key-value pairs////////////////////////////
    private static Hashtable<String, String> dictionary = new Hashtable<String, String>();
    /////////////////////////////////// Dictionary for the key-value pairs////////////////////////////

    private static void loadSettings() {
        // Walks the pull events until END_DOCUMENT. For each "entry" tag it takes the "key" and
        // "value" attributes, for example <entry key="Ad_AppID" value="abc"/> stores Ad_AppID
        // mapped to abc.
        Log.d(DEBUG_TAG, "Loading Settings");
        if (m_MainObject == null) {
            Log.e(DEBUG_TAG, "Main Activity wasn;t set up");
        }

        // The resource is looked up by name at runtime, so it must exist as xml/settings_ad in the
        // app's own package.
        XmlResourceParser parser = m_MainObject.getResources().getXml(
                m_MainObject.getResources().getIdentifier(SETTINGS_FILE_NAME, SETTINGS_FILE_TYPE, m_MainObject.getPackageName()));

        if (parser == null) {
            Log.e(DEBUG_TAG, SETTINGS_FILE_NAME + "." + SETTINGS_FILE_TYPE + " not found");
        } else {

            try {
                while (true) {
                    int eventType = parser.next();

                    if (eventType == XmlPullParser.END_DOCUMENT) {
                        break;
                    }

                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                        case XmlPullParser.END_TAG:
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.START_TAG:
                            // The tag name is matched ignoring case, but the attribute names below
                            // must match exactly.
                            if (parser.getName().equalsIgnoreCase(SETTINGS_ENTRY_TAG)) {
                                String key = null;
                                String value = null;
                                for (int idx = 0; idx < parser.getAttributeCount(); idx++) {
                                    String attributeName = parser.getAttributeName(idx);
                                    String attributeValue = parser.getAttributeValue(idx);

                                    if (attributeName.equals(SETTINGS_KEY_ATT)) {
                                        key = attributeValue;
                                    } else if (attributeName.equals(SETTINGS_VALUE_ATT)) {
                                        value = attributeValue;
                                    }
                                }

                                // Entries missing either attribute are skipped. A repeated key
                                // replaces the earlier value, so the last entry wins.
                                if (key != null && value != null) {
                                    dictionary.put(key, value);
                                }
                                break;
                            }
                            break;
                    }
                }

            } catch (XmlPullParserException ex) {
                // A parse error ends the loop. Entries stored before the error stay in the
                // dictionary.
                Log.e(DEBUG_TAG, "XmlPullParserException" + (ex.getMessage() != null ? "Message: " + ex.getMessage() : ""));
            } catch (IOException ex) {
                Log.e(DEBUG_TAG, "IOException" + (ex.getMessage() != null ? "Message: " + ex.getMessage() : ""));
            } catch (Exception ex) {
                Log.e(DEBUG_TAG, "Exception" + (ex.getMessage() != null ? "Message: " + ex.getMessage() : ""));
            }
            // Reached after both a normal end and any caught exception, so the parser is closed
            // either way.
            parser.close();

            Log.d(DEBUG_TAG, "Finished Loading Settings");
        }
    }

    /**
     * Returns null for any key that was not loaded, including every key before onCreate has run.
     */
    public static String getSetting(String key) {
        if (dictionary.containsKey(key)) {
            return dictionary.get(key);
        } else {
            return null;
        }
    }

    /**
     * Set only as the last step of onCreate. The lifecycle forwarders check it so NMALib is never
     * called before init.
     */
    private static boolean m_bIsInitialized = false;
    public static boolean isInitialized() { return m_bIsInitialized; }

    public static void initNMA() {
        // onCreate runs later on the UI thread, so isInitialized can still be false right after
        // initNMA returns.
        final Handler handler = new Handler(main.instance.getApplicationContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                onCreate(main.instance, main.instance.rl);
            }
        });
    }

    public static void onCreate(main mainActivity, RelativeLayout relativeLayout)
    {
        m_MainObject = mainActivity;

        ConnectivityManager connectivityManager = (ConnectivityManager) m_MainObject.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Any active network info counts as available; a null result means no network.
        bIsNetworkAvailable = activeNetworkInfo != null;

        loadSettings();

        // initialize the NMALib
        APP_ID = getSetting("Ad_AppID");

        // Debug builds switch NMALib to its CREDENTIALS development level before init.
        if (BuildConfig.m_bDebugBuild)
            NMALib.setDevelopement(NMALib.DevelopementLevel.CREDENTIALS);

        // The Google market type selects the Google Play store; any other MarketType passes
        // Store.NONE.
        if (BuildConfig.m_MarketType == BuildConfig.MarketType.MARKET_TYPE_GOOGLE)
            NMALib.init(APP_ID, NMALib.Store.GOOGLE_PLAY, m_MainObject, relativeLayout, true, false);
        else
            NMALib.init(APP_ID, NMALib.Store.NONE, m_MainObject, relativeLayout, true, false);

        NMALib.setMinTimeChecksDisabled(true);

        m_bIsInitialized = true;
    }


    public static void onStart()
    {

    }


    public static void onRestart()
    {

    }


    public static void onPause()
    {
        if (isInitialized()) {
            NMALib.onPause();
        }
    }


    public static void onResume()
    {
        if (isInitialized()) {
            NMALib.onResume();
        }
    }


    public static void onDestroy()
    {
        if (isInitialized()) {
            NMALib.onDestroy();
        }
    }

    /**
     * Always returns false.
     */
    public static boolean didResumeFromPlayHaven()
    {
        return false;
    }

    /**
     * Reads the device's Settings.Secure.ANDROID_ID through main.instance, so that instance must
     * already exist.
     */
    public static  String GetDeviceId()
    {
        return Settings.Secure.getString(main.instance.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
