package com.vellafen.legal;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;

/**
 * The legal package's entry for the engine. It holds the game's activity, starts the downloads of
 * the legal config JSON and of the legal update zip, saves bundled assets and reports the display
 * metrics. Each download ends in one of the native callbacks below.
 */
public class NwLegal {
    private static final String TAG = "NwLegal";

    private static Activity sActivity = null;

    /** Call it on your Activity onCreate, before anything else of this package. */
    public static void initAppActivity(Activity activity) {
        sActivity = activity;
    }

    /** The JSON's text, or "" on failure, goes to nativeProcessLegalConfigJson. */
    public static void downloadLegalConfigJson(String url) {
        DownloadHelper.run(url);
    }

    /** The zip's path when its MD5 matches, or "", goes to nativeProcessLegalZip. */
    public static void downloadLegalZip(String url, String expectedMd5) {
        DownloadHelper.run(url, expectedMd5);
    }

    /** Copies a bundled asset into the files directory, extracting a zip; false on an I/O error. */
    public static boolean saveAsset(String assetName) {
        try {
            AndroidHelper.SaveAsset(sActivity, assetName);
            return true;
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return false;
        }
    }

    public static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        DisplayHelper.getMetrics(sActivity.getWindowManager().getDefaultDisplay(), metrics);
        return metrics;
    }

    public static String getFilesDirInternalPath() {
        return sActivity.getFilesDir().getAbsolutePath();
    }

    public static native void nativeProcessLegalConfigJson(String json);
    public static native void nativeProcessLegalZip(String path, String expectedMd5);
}
